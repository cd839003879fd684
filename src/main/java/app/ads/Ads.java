package app.ads;

import android.content.Context;

import app.utils.AppSettings;

// As the web service last sent them.
public final class Ads
{

    public static boolean isUserConsentFormEnabled(Context context)
    {
        return AppSettings.Ads.getServerSettings(context).optBoolean("user_consent_form_enabled");
    }

}
