/*
 * Application entry point that runs once per process. onCreate() copies the build's debug flag
 * into several libraries, then starts the Facebook SDK, Fresco and the ad SDKs, while
 * attachBaseContext() installs MultiDex. newGo() gives other classes a logger tagged with the
 * build tag.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import app.ads.FacebookAn;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;

import dik.arch.Da;

import dlessa.android.ad_mob.AdMob;
import dlessa.android.facebook_ads.Fa;
import dlessa.android.start_app_ads.Saa;
import dlessa.android.start_app_ads.StartAppAds;

import haibison.android.fad7.F7;
import haibison.android.go.Go;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

public final class App extends Application
{

    @NonNull
    public static Go newGo(@Nullable String subTag)
    {
        // Every logger shares BuildConfig.TAG; subTag, which may be null, tells callers apart, as
        // BaseActivity does with "BaseActivity".
        return new Go(BuildConfig.TAG, subTag);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Da.DEBUG = BuildConfig.DEBUG;
        AdMob.DEBUG = BuildConfig.DEBUG;
        Fa.DEBUG = BuildConfig.DEBUG;
        Saa.DEBUG = BuildConfig.DEBUG;
        F7.DEBUG = BuildConfig.DEBUG;

        // The Facebook SDK starts only when the resource flag is true and the device runs API 15
        // or newer; otherwise no app events are logged.
        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            FacebookSdk.setApplicationId(getString(R.string.facebook_sdk__app_id));
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }

        Fresco.initialize(getApplicationContext());

        // Initialize SDK of ads
        if (app.ads.AdMob.isSupported(this))
        {
            final String appId = app.ads.AdMob.getAppId(this);
            // A null app ID skips MobileAds initialization without any error.
            if (appId != null) MobileAds.initialize(getApplicationContext(), appId);
        }
        if (FacebookAn.isSupported(this))
        {
            AudienceNetworkAds.initialize(getApplicationContext());
        }
        StartAppAds.setup(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
