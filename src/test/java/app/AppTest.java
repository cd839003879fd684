/*
 * Robolectric tests of app start and the main screen. They cover ad SDK start-up from stored ad
 * settings, toolbar and orientation, analytics events by start count and install age, resuming the
 * last channel, the ad settings sync, the ad consent dialog, sorting the channel list, car mode,
 * and back handling by fragments. Events are detected through the debug log line each event's send
 * writes, and install age is faked through the shadow package info. Tests that need the channel
 * list or the ad settings from the web service call serveWebService first.
 */
package app;

import static app.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import app.activities.*;
import app.ads.*;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;

import haibison.android.fad7.Fad7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// The app's start and its main screen.
@RunWith(RobolectricTestRunner.class)
public class AppTest
{

    private static final long DAY = 24 * 60 * 60 * 1000;
    private static final String STREAM = "http://localhost:8790/streams/";
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity startMain() throws Exception
    {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices();
        return activity;
    }

    private static boolean sent(String event)
    {
        // Event.send logs "FirebaseAnalytics -> NAME", so a matching suffix means that event was
        // sent.
        return ShadowLog.getLogsForTag(BuildConfig.TAG).stream().anyMatch(l -> l.msg.endsWith("-> " + event));
    }

    private void installedDaysAgo(long days)
    {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID)
                .firstInstallTime = System.currentTimeMillis() - days * DAY;
    }

    private void play(String stream) throws Exception
    {
        RadioChannelPlayerService.IntentBuilder.newPlayer(app, Uri.parse(STREAM + stream)).start();
        runServices();
    }

    @Test
    public void appStartsTheAdSdksAsTheStoredAdSettingsSay() throws Exception
    {
        assertTrue(Fresco.hasBeenInitialized());
        assertFalse(FacebookSdk.isInitialized());
        assertThrows(IllegalStateException.class, MobileAds::getInitializationStatus);
        // org.json's lenient parser accepts keys without quotes and single-quoted values.
        AppSettings.Ads.setServerSettings(app, "{admob_supported: true, admob_app_id: 'ca-app-pub-1~2', facebook_an_supported: true}");
        // Running onCreate again makes the app read the settings just stored.
        app.onCreate();
        assertNotNull(MobileAds.getInitializationStatus());
        assertTrue(idleUntil(() -> !ShadowLog.getLogsForTag("FBAudienceNetwork").isEmpty()));
    }

    @Test
    public void screensHaveAToolbarAsAskedAndSmallOnesArePortrait()
    {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(main.getActionBar());
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(1, main.getRequestedOrientation());
        assertNull(Robolectric.setupActivity(AlarmActivity.class).getActionBar());
    }

    @Test
    public void startsSendTheirEventsByStartCountAndInstallAge() throws Exception
    {
        final long now = System.currentTimeMillis();
        installedDaysAgo(4);
        startMain();
        // Each scheduled alarm's operation is fired and must send the event that matches its
        // delay. Adding one minute before the integer division by DAY absorbs a trigger a little
        // short of whole days: 7 days minus 30 s gives 7, and so the 7PLUS event.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
        {
            alarm.operation.send();
            runServices();
            assertTrue(sent("USER_KEPT_APP_FOR_" + (alarm.triggerAtTime - now + 60_000) / DAY + "PLUS_DAYS"));
        }
        assertTrue(sent("USER_KEPT_APP_FOR_3PLUS_DAYS") && sent("USER_KEPT_APP_FOR_7PLUS_DAYS"));

        ShadowLog.clear();
        // This second start still sees 4 days of install age, so only the 3-day event repeats.
        startMain();
        assertTrue(sent("USER_KEPT_APP_FOR_3PLUS_DAYS"));
        assertFalse(sent("USER_KEPT_APP_FOR_7PLUS_DAYS") || sent("USER_OPENS_APP_AT_3RD_TIME"));
        installedDaysAgo(8);
        // The third start, at 8 days installed, sends both the third-open and the 7-day events.
        startMain();
        assertTrue(sent("USER_OPENS_APP_AT_3RD_TIME") && sent("USER_KEPT_APP_FOR_7PLUS_DAYS"));
    }

    @Test
    public void startResumesTheLastChannelAndSyncsTheAdSettingsEvery30Minutes() throws Exception
    {
        serveWebService();
        play("jazz.mp3");
        startMain();
        // One explicit play plus the resume on start gives a count of 2.
        assertEquals(2, RadioChannelPlayerService.getPlayCount(app, STREAM + "jazz.mp3"));
        final long synced = AppSettings.Ads.getLastServerSynced(app);
        assertEquals(System.currentTimeMillis(), synced, 5_000);
        assertTrue(AdMob.isSupported(app) && FacebookAn.isSupported(app));
        assertEquals("pub-0000000000000000", AdMob.getPublisherId(app));
        // The second start comes moments later, well within 30 minutes, so the sync time must not
        // change.
        Thread.sleep(10);
        startMain();
        assertEquals(synced, AppSettings.Ads.getLastServerSynced(app));
    }

    private String consent()
    {
        return app.getSharedPreferences("app_settings", 0).getString("ads__admob_consent_status", null);
    }

    private String choose(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return consent();
    }

    @Test
    public void consentFormOpensWhenEnabledAndNoChoiceIsHeld() throws Exception
    {
        AppSettings.Ads.setServerSettings(app, "{}");
        shadowOf(startMain()).clickMenuItem(R.id.action__ad_consent);
        ShadowLooper.idleMainLooper();
        // With the form not enabled, the menu item opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppSettings.Ads.setServerSettings(app, "{user_consent_form_enabled: true}");
        final MainActivity main = startMain();
        // The dialog shows on start because no choice is stored, and its negative button stores
        // NON_PERSONALIZED.
        assertEquals("NON_PERSONALIZED", choose(AlertDialog.BUTTON_NEGATIVE));

        ShadowAlertDialog.reset();
        // After the stored status is cleared, starting again restores NON_PERSONALIZED without
        // showing any dialog.
        app.getSharedPreferences("app_settings", 0).edit().remove("ads__admob_consent_status").commit();
        startMain();
        assertEquals("NON_PERSONALIZED", consent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The menu item reopens the dialog even though a choice is already held.
        shadowOf(main).clickMenuItem(R.id.action__ad_consent);
        ShadowLooper.idleMainLooper();
        assertEquals("PERSONALIZED", choose(AlertDialog.BUTTON_POSITIVE));
    }

    private static ListView list(Activity activity) throws Exception
    {
        final ListView list = activity.findViewById(R.id.fragment__channels);
        // Loading runs on a background thread, so this waits until the three served channels
        // appear.
        assertTrue(idleUntil(() -> list.getCount() == 3));
        return list;
    }

    private static boolean first(ListView list, String name) throws Exception
    {
        return idleUntil(() -> list.getItemAtPosition(0).toString().equals(name));
    }

    @Test
    public void menuSortsTheListAndOpensCarModeWhereATapPlays() throws Exception
    {
        serveWebService();
        play("news.mp3");
        final MainActivity main = startMain();
        final ListView list = list(main);
        // The toolbar is taken as the first child of the list's parent, so the test can read the
        // checked state of the sort items.
        final Menu menu = ((Toolbar) ((ViewGroup) list.getParent()).getChildAt(0)).getMenu();
        shadowOf(main).clickMenuItem(R.id.action__sort_by__most_listened);
        assertEquals(1, AppSettings.getRadioChannelsSortBy(app));
        // news.mp3 has the only play, so News 24 leads by most listened, while by name Classic
        // Radio leads.
        assertTrue(first(list, "News 24") && menu.findItem(R.id.action__sort_by__most_listened).isChecked());
        shadowOf(main).clickMenuItem(R.id.action__sort_by__name);
        assertTrue(first(list, "Classic Radio") && menu.findItem(R.id.action__sort_by__name).isChecked());

        shadowOf(main).clickMenuItem(R.id.action__car_mode);
        final Activity carMode = Robolectric.buildActivity(CarModeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotEquals(0, carMode.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Car mode lists by name, where row 1 is the jazz channel, which is now played once.
        shadowOf(list(carMode)).performItemClick(1);
        runServices();
        assertEquals(1, RadioChannelPlayerService.getPlayCount(app, STREAM + "jazz.mp3"));
    }

    /**
     * A child fragment that consumes every back press.
     */
    public static final class BackHandler extends Fad7
    {

        @Override
        public boolean onBackPressed()
        {
            return true;
        }

    }

    @Test
    public void backGoesToFragmentsFirst() throws Exception
    {
        final MainActivity main = startMain();
        final Fragment channels = main.getSupportFragmentManager().findFragmentById(R.id.fragment__channels);
        final Fragment handler = new BackHandler();
        channels.getChildFragmentManager().beginTransaction().add(handler, "h").commitNow();
        // While the child fragment consumes back, the activity stays open; once the fragment is
        // removed, back finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        channels.getChildFragmentManager().beginTransaction().remove(handler).commitNow();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

}
