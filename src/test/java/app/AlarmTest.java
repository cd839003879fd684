/*
 * Robolectric tests of the ringing alarm. The ring helper starts AlarmService with a fully built
 * alarm intent, runs the services, checks the foreground notification and builds AlarmActivity
 * from the activity the service started. Each button acts only on a second tap of that same
 * button, which the tap helper sends in sequence. Every action is expected to stop the service and
 * finish the activity.
 */
package app;

import static app.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.activities.AlarmActivity;
import app.services.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest
{

    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent player = new Intent(app, RadioChannelPlayerService.class).setData(Uri.parse("http://localhost/s"));
    /**
     * The alarm intent last started, which is compared with what a reminder schedules.
     */
    private Intent fired;

    private AlarmActivity ring(Intent player) throws Exception
    {
        app.startService(fired = AlarmService.IntentBuilder.newAlarm(app).setId("a1").setTitle("Wake up")
                .setIconUri(Uri.parse("http://localhost/logo.png")).setPlayerServiceIntent(player).build());
        runServices();
        assertNotNull(shadowOf(running(AlarmService.class)).getLastForegroundNotification());
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void tap(Activity activity, int... ids)
    {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertStopped(Activity activity) throws Exception
    {
        runServices();
        assertNull(running(AlarmService.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsMessageReminderAndClock() throws Exception
    {
        final AlarmActivity activity = ring(player);
        assertEquals("Wake up", text(activity, R.id.text__title));
        assertEquals("Remind in 10 minutes", text(activity, R.id.text__remind));
        // The clock may fill in after setup, so the test waits for an HH:MM text.
        assertTrue(idleUntil(() -> text(activity, R.id.text__time).matches("\\d\\d:\\d\\d")));
        assertFalse(text(activity, R.id.text__am_pm).isEmpty() || text(activity, R.id.text__date).isEmpty());
    }

    @Test
    public void remindSchedulesTheSameAlarm10MinutesOn() throws Exception
    {
        final AlarmActivity activity = ring(player);
        tap(activity, R.id.cmd__remind, R.id.cmd__remind);
        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 600_000 ms is the 10 minutes, with 5 s allowed for the test's own running time.
        assertEquals(System.currentTimeMillis() + 600_000, alarm.triggerAtTime, 5_000);
        assertTrue(shadowOf(alarm.operation).isForegroundService());
        final Intent again = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(fired.filterEquals(again));
        // Extras are compared by their string forms, since values such as the nested Intent don't
        // compare by content with equals.
        for (String key : fired.getExtras().keySet())
            assertEquals(String.valueOf(fired.getExtras().get(key)), String.valueOf(again.getExtras().get(key)));
        assertStopped(activity);
    }

    @Test
    public void playStartsThePlayerOrToastsItsFailure() throws Exception
    {
        AlarmActivity activity = ring(player);
        tap(activity, R.id.cmd__play, R.id.cmd__play);
        assertTrue(player.filterEquals(shadowOf(app).getNextStartedService()));
        assertStopped(activity);

        // Without a player intent, playing fails and shows the generic error toast, yet it still
        // stops the alarm.
        tap(activity = ring(null), R.id.cmd__play, R.id.cmd__play);
        assertEquals(app.getString(R.string.msg__unknown_error_try_again), ShadowToast.getTextOfLatestToast());
        assertStopped(activity);
    }

    @Test
    public void onlyADoubleTapOnOneButtonRunsIt() throws Exception
    {
        AlarmActivity activity = ring(player);
        // Play then cancel hit two different buttons, so neither runs. After a 300 ms pause a lone
        // cancel still doesn't run, but the cancel right after it does.
        tap(activity, R.id.cmd__play, R.id.cmd__cancel);
        Thread.sleep(300);
        tap(activity, R.id.cmd__cancel);
        runServices();
        assertFalse(activity.isFinishing());
        tap(activity, R.id.cmd__cancel);
        assertStopped(activity);

        (activity = ring(player)).onBackPressed();
        assertStopped(activity);
    }

}
