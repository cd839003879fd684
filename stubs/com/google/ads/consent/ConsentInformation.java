// Stand-in for the ad-consent SDK (an ad service, not served here): answers with the consent that
// the user chose in the form, UNKNOWN until then.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation
{

    private final SharedPreferences prefs;

    private ConsentInformation(Context context)
    {
        prefs = context.getSharedPreferences("ad_consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context)
    {
        return new ConsentInformation(context);
    }

    public void addTestDevice(String deviceId)
    {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener)
    {
        final ConsentStatus status = ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    void setConsentStatus(ConsentStatus status)
    {
        prefs.edit().putString("status", status.name()).apply();
    }

}
