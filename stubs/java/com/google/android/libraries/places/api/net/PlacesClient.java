// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.net;

import android.content.Context;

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
import java.util.Locale;

/**
 * Answers place questions. The stand-in holds a few named places (the stand-in server's geocoder
 * places, WGS-84), each with its name as its id: it predicts those whose name holds the query,
 * case aside (none matching gives an empty list), and a place fetched by id is the one held under
 * that id; an unknown id fails with ERROR.
 */
public class PlacesClient {
    private static final String[] NAMES = {"Central Station", "Harbour Gate", "North Park"};
    private static final double[][] POINTS = {{22.5431, 113.9432}, {22.5012, 113.9012}, {22.61, 113.99}};

    /**
     * The SDK's PlacesClient is an interface obtained from Places.createClient, whereas this stub
     * is a class built directly that ignores the context.
     */
    public PlacesClient(Context context) {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> list = new ArrayList<>();
        String query = request.mQuery == null ? "" : request.mQuery.toLowerCase(Locale.ROOT);
        for (String name : NAMES) {
            if (!query.isEmpty() && name.toLowerCase(Locale.ROOT).contains(query)) {
                list.add(new AutocompletePrediction(name, name, ""));
            }
        }
        // Tasks.forResult gives an already completed task, whereas the SDK completes it only after
        // a network request.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(list));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(request.mPlaceId)) {
                return Tasks.forResult(new FetchPlaceResponse(
                        new Place(request.mPlaceId, new LatLng(POINTS[i][0], POINTS[i][1]))));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR)));
    }
}
