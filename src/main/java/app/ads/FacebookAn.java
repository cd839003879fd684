package app.ads;

import android.content.Context;

import app.utils.AppSettings;

// As the web service last sent them.
public final class FacebookAn
{

    public static boolean isSupported(Context context)
    {
        return AppSettings.Ads.getServerSettings(context).optBoolean("facebook_an_supported");
    }

}
