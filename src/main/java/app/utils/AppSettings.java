/*
 * Stores app-wide counters, the channel sort choice and ad data in one private preferences file.
 * The ad settings arrive as raw JSON text from the web service and are parsed again on each read,
 * and the ad flag classes read them through getServerSettings.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

import haibison.android.underdogs.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, kept in its own shared preferences.
 */
public final class AppSettings
{

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static synchronized int incrementAppStartCount(Context context)
    {
        // Synchronized, so two callers in one process never read the same old count. apply updates
        // the in-memory values at once, so the next read sees the new count. The first call
        // returns 1.
        final int count = prefs(context).getInt("app_start_count", 0) + 1;
        prefs(context).edit().putInt("app_start_count", count).apply();
        return count;
    }

    /**
     * @return 0 by name, 1 by most listened.
     */
    public static int getRadioChannelsSortBy(Context context)
    {
        return prefs(context).getInt("radio_channels_sort_by", 0);
    }

    public static void setRadioChannelsSortBy(Context context, int sortBy)
    {
        prefs(context).edit().putInt("radio_channels_sort_by", sortBy).apply();
    }

    public static final class Ads
    {

        public static long getLastServerSynced(Context context)
        {
            return prefs(context).getLong("ads__last_server_synced", 0);
        }

        /**
         * Stores the web service's ad settings with the time of this sync.
         */
        public static void setServerSettings(Context context, @NonNull String settings)
        {
            prefs(context).edit().putString("ads__server_settings", settings)
                    .putLong("ads__last_server_synced", System.currentTimeMillis()).apply();
        }

        @NonNull
        public static JSONObject getServerSettings(Context context)
        {
            try
            {
                // With nothing stored, the default {} gives an empty object, and unparseable text
                // also gives one. Callers therefore never get null, and their optBoolean calls
                // read false.
                return new JSONObject(prefs(context).getString("ads__server_settings", "{}"));
            }
            catch (JSONException e)
            {
                return new JSONObject();
            }
        }

        public static void setAdMobConsentStatus(Context context, ConsentStatus status)
        {
            // Kept as the enum constant's name, for example NON_PERSONALIZED.
            prefs(context).edit().putString("ads__admob_consent_status", status.name()).apply();
        }

    }

}
