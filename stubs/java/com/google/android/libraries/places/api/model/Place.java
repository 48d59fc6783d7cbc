// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place with the fields asked for. */
public final class Place {
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String mId;
    private final LatLng mLatLng;

    public Place(String id, LatLng latLng) {
        mId = id;
        mLatLng = latLng;
    }

    public String getId() {
        return mId;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
