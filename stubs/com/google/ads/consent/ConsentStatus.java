// Stand-in for the ad-consent SDK (an ad service, not served here).
package com.google.ads.consent;

public enum ConsentStatus
{
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
