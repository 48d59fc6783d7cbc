// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

/** Groups the queries of one search session. */
public final class AutocompleteSessionToken {
    private final String mId;

    private AutocompleteSessionToken(String id) {
        mId = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return mId;
    }
}
