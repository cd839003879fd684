/*
 * Runs as a foreground service while an alarm rings. An ALARM intent posts a high-importance
 * notification whose full-screen intent opens AlarmActivity with the same extras, plays the
 * default alarm ringtone and also starts that activity directly. Any other action, such as the
 * terminator's, stops the service, and onDestroy stops the ringtone. IntentBuilder fills the
 * extras AlarmActivity reads: id, message, logo URI and a player service intent.
 */
package app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import app.R;
import app.activities.AlarmActivity;

/**
 * Rings an alarm in the foreground and opens {@link AlarmActivity}, until a terminator stops it.
 */
public final class AlarmService extends Service
{

    private static final String ACTION_ALARM = "app.services.AlarmService.ALARM";
    private static final String ACTION_TERMINATE = "app.services.AlarmService.TERMINATE";

    private Ringtone ringtone;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Stopping here, before any foreground start, means a terminator posts no notification and
        // plays no sound.
        if (!ACTION_ALARM.equals(intent.getAction()))
        {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Carries every extra of the incoming intent. NEW_TASK is needed to start an activity from
        // a service context.
        final Intent activity = new Intent(this, AlarmActivity.class).putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Creating the channel again with the same id on each alarm is allowed, and it makes sure
        // the channel exists before the notification is posted.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("alarm", getString(R.string.alarm), NotificationManager.IMPORTANCE_HIGH));
        startForeground(1, new Notification.Builder(this, "alarm")
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(intent.getCharSequenceExtra(AlarmActivity.EXTRA_ALARM_MESSAGE))
                .setFullScreenIntent(PendingIntent.getActivity(this, 0, activity,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true)
                .build());
        // A second alarm while one rings keeps the ringtone already playing instead of starting
        // another. A device with no alarm ringtone plays nothing.
        if (ringtone == null)
        {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (ringtone != null) ringtone.play();
        }
        startActivity(activity);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (ringtone != null) ringtone.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Holds one intent and fills it in place. build returns that same intent, which a caller may
     * start or wrap, for instance in a PendingIntent.
     */
    public static final class IntentBuilder
    {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context, String action)
        {
            this.context = context;
            intent = new Intent(action, null, context, AlarmService.class);
        }

        public static IntentBuilder newAlarm(Context context)
        {
            return new IntentBuilder(context, ACTION_ALARM);
        }

        /**
         * Stops the ringing alarm and the service.
         */
        public static IntentBuilder newAlarmTerminator(Context context)
        {
            return new IntentBuilder(context, ACTION_TERMINATE);
        }

        public IntentBuilder setId(String id)
        {
            intent.putExtra(AlarmActivity.EXTRA_ID, id);
            return this;
        }

        public IntentBuilder setTitle(CharSequence title)
        {
            intent.putExtra(AlarmActivity.EXTRA_ALARM_MESSAGE, title);
            return this;
        }

        public IntentBuilder setIconUri(Uri iconUri)
        {
            intent.putExtra(AlarmActivity.EXTRA_LOGO_URI, iconUri);
            return this;
        }

        /**
         * Stored as a nested Intent extra; the alarm screen's play button starts this service
         * intent.
         */
        public IntentBuilder setPlayerServiceIntent(Intent playerServiceIntent)
        {
            intent.putExtra(AlarmActivity.EXTRA_PLAYER_SERVICE_INTENT, playerServiceIntent);
            return this;
        }

        public Intent build()
        {
            return intent;
        }

        public void start()
        {
            context.startService(intent);
        }

    }

}
