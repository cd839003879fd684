/*
 * Keeps one MediaPlayer per service instance. Each start command resolves a stream URL, either
 * from the intent's data or, for the resume action, from the last stored URL. It records that URL
 * as the last one, bumps its play count, then replaces any current player with one that prepares
 * the stream asynchronously and starts once prepared. Counts and the last URL live in the
 * service's own shared preferences, which the static getPlayCount reads for other classes.
 */
package app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import app.App;

import haibison.android.go.Go;

/**
 * Plays a radio channel's stream, remembers the last one and counts each one's plays.
 */
public final class RadioChannelPlayerService extends Service
{

    private static final String ACTION_RESUME_LAST_PLAY = "app.services.RadioChannelPlayerService.RESUME_LAST_PLAY";

    private final Go go = App.newGo("RadioChannelPlayerService");
    private MediaPlayer player;

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("radio_channel_player", Context.MODE_PRIVATE);
    }

    public static int getPlayCount(Context context, String streamUrl)
    {
        // Gives zero for a stream never played. The key is the stream URL after a fixed prefix.
        return prefs(context).getInt("play_count:" + streamUrl, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String url = ACTION_RESUME_LAST_PLAY.equals(intent.getAction())
                ? prefs(this).getString("last_url", null) : intent.getDataString();
        // A resume with nothing stored, or a play intent without data, does nothing and records
        // nothing.
        if (url == null) return START_NOT_STICKY;

        // Resuming counts as a play too: playing jazz once and then resuming leaves its count at
        // 2.
        prefs(this).edit().putString("last_url", url)
                .putInt("play_count:" + url, getPlayCount(this, url) + 1).apply();
        // The old player is released first, so only one stream plays at a time.
        if (player != null) player.release();
        player = new MediaPlayer();
        try
        {
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        }
        catch (Throwable t)
        {
            go.e(t);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static final class IntentBuilder
    {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context, Intent intent)
        {
            this.context = context;
            this.intent = intent;
        }

        public static IntentBuilder newPlayer(Context context, Uri streamUrl)
        {
            return new IntentBuilder(context, new Intent(null, streamUrl, context, RadioChannelPlayerService.class));
        }

        /**
         * Plays the last channel again; does nothing when there is none.
         */
        public static IntentBuilder newLastPlayResumer(Context context)
        {
            return new IntentBuilder(context, new Intent(ACTION_RESUME_LAST_PLAY, null, context, RadioChannelPlayerService.class));
        }

        public void start()
        {
            context.startService(intent);
        }

    }

}
