/*
 * Handles each intent in turn on the IntentService worker thread. A URI of the form event:NAME
 * sends that analytics event, and an intent with no data fetches the ad settings JSON and stores
 * it with its sync time. Failures of either job are logged and dropped.
 */
package app.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.App;
import app.utils.AppSettings;
import app.utils.FirebaseAnalytics;

import haibison.android.go.Go;

/**
 * Runs the app's background jobs off the UI thread. An intent whose data is an event sends it; one
 * with no data syncs the ad settings. Two events' senders are so two pending intents.
 */
public final class JobService extends IntentService
{

    private final Go go = App.newGo("JobService");

    public JobService()
    {
        super("JobService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // The scheme-specific part is the enum constant's name. An unknown name makes valueOf
            // throw, and the catch below logs it.
            if (intent.getData() != null)
                FirebaseAnalytics.Event.valueOf(intent.getData().getSchemeSpecificPart()).send(this, null, null);
            else
                AppSettings.Ads.setServerSettings(this, RadioWebService.fetch(
                        RadioWebService.ServerFactory.getServer(this).getUrlOfAdSettings()));
        }
        catch (Throwable t)
        {
            go.e(t);
        }
    }

    public static final class IntentBuilder
    {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context, Uri data)
        {
            this.context = context;
            intent = new Intent(null, data, context, JobService.class);
        }

        public static IntentBuilder newAnalyticsEventSender(Context context, FirebaseAnalytics.Event event)
        {
            // For USER_OPENS_APP_AT_3RD_TIME this builds event:USER_OPENS_APP_AT_3RD_TIME, with no
            // fragment.
            return new IntentBuilder(context, Uri.fromParts("event", event.name(), null));
        }

        public static IntentBuilder newAdSettingsUpdater(Context context)
        {
            return new IntentBuilder(context, null);
        }

        public void start()
        {
            context.startService(intent);
        }

        public PendingIntent buildPendingIntent(int requestCode, int flags)
        {
            // FLAG_IMMUTABLE is always added to the caller's flags, so whoever fires the pending
            // intent can't fill in or change the wrapped intent.
            return PendingIntent.getService(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }

    }

}
