// Stand-in for the ad-consent SDK (an ad service, not served here): a dialog with the privacy
// policy's link and the two ad choices.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm
{

    private final Builder builder;

    private ConsentForm(Builder builder)
    {
        this.builder = builder;
    }

    public void load()
    {
        new Handler(Looper.getMainLooper()).post(builder.listener::onConsentFormLoaded);
    }

    public void show()
    {
        new AlertDialog.Builder(builder.context).setMessage("Privacy policy: " + builder.privacyUrl).setCancelable(false)
                .setPositiveButton("Personalized ads", (d, w) -> close(ConsentStatus.PERSONALIZED))
                .setNegativeButton("Non-personalized ads", (d, w) -> close(ConsentStatus.NON_PERSONALIZED)).show();
        builder.listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status)
    {
        ConsentInformation.getInstance(builder.context).setConsentStatus(status);
        builder.listener.onConsentFormClosed(status, false);
    }

    public static final class Builder
    {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl)
        {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Sets nothing in this stub, and show() offers both choices whatever was asked, unlike the
         * SDK, where only the options requested on the builder appear.
         */
        public Builder withPersonalizedAdsOption()
        {
            return this;
        }

        public Builder withNonPersonalizedAdsOption()
        {
            return this;
        }

        public ConsentForm build()
        {
            return new ConsentForm(this);
        }

    }

}
