// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/** Entry point: initialise with the API key, then make clients. */
public final class Places {
    private static String sApiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (sApiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(context);
    }
}
