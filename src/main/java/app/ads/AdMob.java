/*
 * Reads the AdMob flags from the ad settings last stored from the web service, parsing the stored
 * JSON again on each call. A missing key gives false for the flag and null for either id.
 */
package app.ads;

import android.content.Context;

import app.utils.AppSettings;

import haibison.android.underdogs.Nullable;

// As the web service last sent them.
public final class AdMob
{

    public static boolean isSupported(Context context)
    {
        return AppSettings.Ads.getServerSettings(context).optBoolean("admob_supported");
    }

    @Nullable
    public static String getAppId(Context context)
    {
        return AppSettings.Ads.getServerSettings(context).optString("admob_app_id", null);
    }

    @Nullable
    public static String getPublisherId(Context context)
    {
        return AppSettings.Ads.getServerSettings(context).optString("admob_publisher_id", null);
    }

}
