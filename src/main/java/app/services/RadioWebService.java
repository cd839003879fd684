/*
 * Builds the web service's file URLs under a base URL read from a string resource, and downloads a
 * URL's whole body as text.
 */
package app.services;

import android.content.Context;
import android.net.Uri;

import app.R;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

/**
 * The app's web service. Its URLs stand under the base URL of {@code R.string.web_service__base_url}.
 */
public final class RadioWebService
{

    private final Uri baseUrl;

    private RadioWebService(Uri baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public Uri getUrlOfPrivacyPolicies(Context context)
    {
        return Uri.withAppendedPath(baseUrl, "privacy-policies.html");
    }

    public Uri getUrlOfAdSettings()
    {
        return Uri.withAppendedPath(baseUrl, "ad-settings.json");
    }

    public Uri getUrlOfRadioChannels()
    {
        return Uri.withAppendedPath(baseUrl, "radio-channels.json");
    }

    // It blocks: not for the UI thread.
    public static String fetch(Uri url) throws IOException
    {
        // The \A delimiter matches only at the start of input, so next returns the entire body as
        // one token. An empty body makes next throw NoSuchElementException. Closing the scanner
        // also closes the stream.
        try (Scanner in = new Scanner(new URL(url.toString()).openStream(), "UTF-8"))
        {
            return in.useDelimiter("\\A").next();
        }
    }

    public static final class ServerFactory
    {

        public static RadioWebService getServer(Context context)
        {
            // Builds a new instance on each call, reading the resource again.
            return new RadioWebService(Uri.parse(context.getString(R.string.web_service__base_url)));
        }

    }

}
