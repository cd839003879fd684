// Stand-in for the ad-consent SDK (an ad service, not served here).
package com.google.ads.consent;

public interface ConsentFormListener
{

    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);

}
