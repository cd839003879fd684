/*
 * Shared base for the app's activities: it sets toolbar and orientation defaults, helps subclasses
 * with the common options menu and passes back presses down through nested fragments. When the
 * running class is exactly MainActivity, onCreate() also counts app starts, sends or schedules
 * retention analytics events, resumes the last playback and refreshes ad settings at most every 30
 * minutes. On a fresh start it also asks AdMob's consent SDK for the user's ad consent. A known
 * status is saved in AppSettings, while an unknown one loads and shows a consent form whose result
 * is saved when it closes.
 */
package app.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.App;
import app.BuildConfig;
import app.R;
import app.ads.Ads;
import app.fragments.RadioChannelsFragment;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.services.RadioWebService;
import app.utils.AppSettings;
import app.utils.FirebaseAnalytics;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import haibison.android.ads.AdMob;
import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;
import haibison.android.go.Go;
import haibison.android.underdogs.CallSuper;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;
import haibison.android.wls.CommandReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class BaseActivity extends ActivityWithFragments
{

    private static final String ID = "ed429a9d-2e0db6e8-47303bba-30ace740.BaseActivity";

    private final Go go = App.newGo("BaseActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The toolbar default is applied only when the intent does not already carry a choice, so
        // subclasses that set it before super.onCreate() keep theirs.
        if (!getIntent().hasExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR))
            assignIntentBuilder().setUseToolbarAsActionBar();
        super.onCreate(savedInstanceState);

        // Devices without the large_screen flag are locked to portrait.
        if (!getResources().getBoolean(R.bool.large_screen))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Exact class comparison, so a subclass of MainActivity does not run this start-up work.
        if (MainActivity.class == getClass())/* Only check for main activity */
        {
            // Only start counts 1 and 3 trigger work in this switch; any other count does nothing
            // here.
            final int appStartCount = AppSettings.incrementAppStartCount(this);
            switch (appStartCount)
            {
                case 1:
                    /* Schedule analytics events for checking whether user kept
                     * the app for more than 3(7) days */
                    PendingIntent analyticEvtPendingIntent = JobService.IntentBuilder
                            .newAnalyticsEventSender(
                                    this, FirebaseAnalytics.Event.USER_KEPT_APP_FOR_3PLUS_DAYS)
                            .buildPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
                    // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms from now; the 7-day one below is
                    // 604,800,000 ms.
                    CommandReceiver.scheduleCommand(this,
                                                    analyticEvtPendingIntent,
                                                    UUID.randomUUID(),
                                                    System.currentTimeMillis() + 3l * 24 * 60 * 60 * 1_000,
                                                    30_000);
                    analyticEvtPendingIntent = JobService.IntentBuilder.newAnalyticsEventSender(
                            this, FirebaseAnalytics.Event.USER_KEPT_APP_FOR_7PLUS_DAYS)
                            .buildPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
                    CommandReceiver.scheduleCommand(this,
                                                    analyticEvtPendingIntent,
                                                    UUID.randomUUID(),
                                                    System.currentTimeMillis() + 7l * 24 * 60 * 60 * 1_000,
                                                    30_000);
                    break;

                case 3:
                    /* Firebase event for user opening app at 3rd time. */
                    FirebaseAnalytics.Event.USER_OPENS_APP_AT_3RD_TIME.send(this, null, null);
                    break;
            }

            // On later starts the install age decides which event is sent, at most one per start.
            // Example: installed 5 days ago, the 7-day test fails and the 3-day test passes, so
            // only the 3+ day event is sent; installed under 3 days ago, neither is sent.
            if (appStartCount > 1)
            {
                try
                {
                    final PackageInfo pi = getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0);

                    if (System.currentTimeMillis() - pi.firstInstallTime > 7l * 24 * 60 * 60 * 1_000)
                    {// User installed the app more than 7 days ago
                        JobService.IntentBuilder.newAnalyticsEventSender(
                                this, FirebaseAnalytics.Event.USER_KEPT_APP_FOR_7PLUS_DAYS).start();
                    }
                    else if (System.currentTimeMillis() - pi.firstInstallTime > 3l * 24 * 60 * 60 * 1_000)
                    {// User installed the app more than 3 days ago, but not more than 7 days
                        JobService.IntentBuilder.newAnalyticsEventSender(
                                this, FirebaseAnalytics.Event.USER_KEPT_APP_FOR_3PLUS_DAYS).start();
                    }
                }
                catch (Throwable t)
                {
                    // A lookup failure only skips these events; start-up continues.
                    go.e(t);
                }
            }

            /* Resume last play when user opens the app. */
            RadioChannelPlayerService.IntentBuilder.newLastPlayResumer(this).start();

            /* This task helps us updating all required ad settings from server
             * when user
             *   + launch the app.
             *   + last sync is above 30 minutes ago. */
            if ((System.currentTimeMillis() - AppSettings.Ads.getLastServerSynced(this)) >= 30 * 60 * 1_000)
            {
                // 30 × 60 × 1000 = 1,800,000 ms; when the last sync is at least that old, ad
                // settings are fetched again on this start.
                JobService.IntentBuilder.newAdSettingsUpdater(this).start();
            }
        }

        // Only a fresh creation checks consent, so recreation after a rotation does not ask again.
        if (savedInstanceState == null) checkToUpdateAdConsentStatuses();
    }

    @Override
    public void onBackPressed()
    {
        // The default back action runs only when no fragment at any depth reported handling the
        // press.
        if (!checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager()))
            super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs on each menu preparation so the checked sort item follows the saved setting,
        // including after supportInvalidateOptionsMenu().
        updateSortByMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Subclasses must call this method in {@link #onCreateOptionsMenu(android.view.Menu)}.
     * The default implementation of this method updates the items in "Sort by" group.
     * See {@link #handleCommonMenuItemClicks(int)}.
     */
    @CallSuper
    protected void setupCommonOptionMenu(@NonNull final Menu menu)
    {
        updateSortByMenuItems(menu);
    }

    private void updateSortByMenuItems(final Menu menu)
    {
        // Saved values 0 and 1 map to the two sort items; any other value leaves the menu
        // untouched, and a menu lacking the item is skipped.
        int sortBy = AppSettings.getRadioChannelsSortBy(this);

        MenuItem item;
        switch (sortBy)
        {
            case 0:// by name
                item = menu.findItem(R.id.action__sort_by__name);
                break;
            case 1:// by most listened
                item = menu.findItem(R.id.action__sort_by__most_listened);
                break;
            default:
                return;
        }

        if (item != null) item.setChecked(true);

    }

    /**
     * Subclasses must call this method in {@link #onOptionsItemSelected(android.view.MenuItem)}.
     * The default implementation of this method will handle any click on the items in "Sort by" group,
     * and on the car mode item.
     *
     * @param itemId {@link MenuItem#getItemId()}.
     * @return {@code true} if the given item is handled,
     * {@code false} otherwise.
     */
    @CallSuper
    protected boolean handleCommonMenuItemClicks(int itemId)
    {
        switch (itemId)
        {
            // Each sort choice saves the setting, rebuilds the menu so the new item is checked,
            // and reloads the channel list.
            case R.id.action__sort_by__name:
                AppSettings.setRadioChannelsSortBy(this, 0);
                supportInvalidateOptionsMenu();
                RadioChannelsFragment.reloadData(this);
                return true;
            case R.id.action__sort_by__most_listened:
                AppSettings.setRadioChannelsSortBy(this, 1);
                supportInvalidateOptionsMenu();
                RadioChannelsFragment.reloadData(this);
                return true;

            case R.id.action__car_mode:
                startActivity(new Intent(this, CarModeActivity.class));
                return true;

            default:
                return false;
        }
    }

    /**
     * Assume that sub-fragments were added to {@code fm}, this method uses
     * {@link Fad7#onBackPressed()} of those sub-fragments to check if one of
     * them handled the back-pressed event.
     *
     * @param fm The fragment manager.
     * @return {@code true} if any of sub-fragment of {@code fm} handled back-pressed
     * event.
     */
    protected boolean checkIfSubFragmentsHandledBackPressEvent(@Nullable FragmentManager fm)
    {
        // Every fragment is visited even after one handles the press, so more than one may react
        // to the same back event; the result is true if any did. A null manager or fragment list
        // yields false.
        boolean result = false;

        final List<Fragment> fragments = fm != null ? fm.getFragments() : null;
        if (fragments != null)
        {
            for (final Fragment frm : fragments)
            {// Let sub-fragment handle the back pressed event
                if (frm instanceof Fad7 && ((Fad7) frm).onBackPressed()) result = true;

                final FragmentManager subFM;
                try
                {
                    // If the child manager cannot be obtained, the error is logged and that
                    // fragment's children are skipped.
                    subFM = frm.getChildFragmentManager();
                }
                catch (Throwable t)
                {
                    go.e(t);
                    continue;
                }

                // Recursion walks the whole child fragment tree depth first.
                if (checkIfSubFragmentsHandledBackPressEvent(subFM)) result = true;

            }
        }

        return result;
    }

    private void checkToUpdateAdConsentStatuses()
    {
        // Consent is checked only from MainActivity and only when the consent form is enabled.
        if (!Ads.isUserConsentFormEnabled(this) || MainActivity.class != getClass()) return;
        updateAdConsentStatusesForAdMob();
    }

    private void updateAdConsentStatusesForAdMob()
    {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        // Add test devices if any
        for (int i = 0; i < AdMob.TEST_DEVICE_IDS.length; ++i)
            consentInformation.addTestDevice(AdMob.TEST_DEVICE_IDS[i]);

        // Consent is requested for a single publisher ID taken from the app's AdMob settings.
        final String[] publisherIds = new String[]{app.ads.AdMob.getPublisherId(this)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
        {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentInfoUpdated() -> " + consentStatus);
                // Personalized and non-personalized answers are saved as is; unknown means no
                // decision yet, so the form is shown. A failed update below is only logged and
                // nothing is saved.
                switch (consentStatus)
                {
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
                        break;
                    case UNKNOWN:/* No consent status found. Collect user's consent. */
                        collectUserAdConsentForAdMob();
                        break;
                }/* switch (consentStatus) */

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription)
            {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onFailedToUpdateConsentInfo() -> " + errorDescription);
            }
        });
    }

    /**
     * Lets subclasses show the consent form on demand; unlike the start-up check it does not
     * require MainActivity, only that the form is enabled.
     */
    protected final void collectUserAdConsent()
    {
        if (!Ads.isUserConsentFormEnabled(this)) return;
        collectUserAdConsentForAdMob();
    }

    private void collectUserAdConsentForAdMob()
    {
        final URL privacyUrl;
        try
        {
            // The server's privacy policy address is turned into a URL for the form; if it is
            // malformed the error is logged and no form is shown.
            privacyUrl = new URL(RadioWebService.ServerFactory.getServer(this).getUrlOfPrivacyPolicies(this).toString());
        }
        catch (MalformedURLException e)
        {
            Log.e(BuildConfig.TAG, e.getMessage(), e);// Just log, don't crash the app
            return;
        }

        // The listener is built before the form exists, so it reads the form through this holder,
        // which is filled before load() is called.
        final AtomicReference<ConsentForm> form = new AtomicReference<>();
        final ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        form.set(builder.withListener(new ConsentFormListener()
        {
            @Override
            public void onConsentFormLoaded()
            {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentFormLoaded()");
                // The form is not shown on a finishing activity.
                if (!BaseActivity.this.isFinishing()) form.get().show();
            }

            @Override
            public void onConsentFormOpened()
            {
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
            {
                // Whatever status the user picked when closing the form is saved.
                AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
            }

            @Override
            public void onConsentFormError(String errorDescription)
            {
                Log.e(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentFormError() -> " + errorDescription);
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build());

        form.get().load();
    }

}
