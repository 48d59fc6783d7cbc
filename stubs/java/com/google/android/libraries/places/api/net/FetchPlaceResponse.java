// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/** The place asked for. */
public final class FetchPlaceResponse {
    private final Place mPlace;

    FetchPlaceResponse(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
