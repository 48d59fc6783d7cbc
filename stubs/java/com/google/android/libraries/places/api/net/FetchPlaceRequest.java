// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

/** Asks for the details of a place by its id. */
public final class FetchPlaceRequest {
    final String mPlaceId;

    private FetchPlaceRequest(String placeId) {
        mPlaceId = placeId;
    }

    /**
     * Ignores fields, unlike the SDK, which returns only the listed place fields.
     */
    public static Builder builder(String placeId, List<Place.Field> fields) {
        return new Builder(placeId);
    }

    public static final class Builder {
        private final String mPlaceId;

        Builder(String placeId) {
            mPlaceId = placeId;
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest(mPlaceId);
        }
    }
}
