// Stand-in for the ad-consent SDK (an ad service, not served here).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener
{

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);

}
