// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers place questions. The stand-in holds no place data: it predicts the place the query
 * names, with the query as its id, and a place fetched by id stands at the phone's last known
 * position; with no position the fetch fails with NETWORK_ERROR.
 */
public class PlacesClient {
    private final Context mContext;

    public PlacesClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> list = new ArrayList<>();
        if (request.mQuery != null && !request.mQuery.isEmpty()) {
            list.add(new AutocompletePrediction(request.mQuery, request.mQuery, ""));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(list));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Location here = lastKnown();
        if (here == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
        }
        return Tasks.forResult(new FetchPlaceResponse(
                new Place(request.mPlaceId, new LatLng(here.getLatitude(), here.getLongitude()))));
    }

    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
