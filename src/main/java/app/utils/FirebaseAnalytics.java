package app.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.BuildConfig;

import haibison.android.underdogs.Nullable;

import java.util.Locale;

/**
 * The app's analytics events, logged through Firebase Analytics.
 */
public final class FirebaseAnalytics
{

    public enum Event
    {
        USER_KEPT_APP_FOR_3PLUS_DAYS, USER_KEPT_APP_FOR_7PLUS_DAYS, USER_OPENS_APP_AT_3RD_TIME;

        // Logs this event, with a parameter when a name is given.
        public void send(Context context, @Nullable String paramName, @Nullable String paramValue)
        {
            final Bundle params = new Bundle();
            if (paramName != null) params.putString(paramName, paramValue);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context)
                    .logEvent(name().toLowerCase(Locale.US), params);
            Log.d(BuildConfig.TAG, "FirebaseAnalytics -> " + this);
        }
    }

}
