// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A keyword search. The stand-in holds a few named places (the stand-in server's geocoder places,
 * WGS-84) and answers those whose name holds the keyword, case aside, in GCJ-02 with the query's
 * city as their city; none matching gives an empty list. Results come on the main thread with code
 * 1000.
 */
public class PoiSearch {
    private static final String[] NAMES = {"Central Station", "Harbour Gate", "North Park"};
    private static final double[][] POINTS = {{22.5431, 113.9432}, {22.5012, 113.9012}, {22.61, 113.99}};

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String mKeyword;
        /**
         * The type is kept but never used to filter results in this stub, unlike the AMap SDK,
         * which limits the search to that category.
         */
        final String mType;
        final String mCity;

        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mType = type;
            mCity = city;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        String keyword = mQuery.mKeyword == null ? "" : mQuery.mKeyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < NAMES.length; i++) {
            if (!keyword.isEmpty() && NAMES[i].toLowerCase(Locale.ROOT).contains(keyword)) {
                LatLng p = CoordinateConverter.wgsToGcj(new LatLng(POINTS[i][0], POINTS[i][1]));
                pois.add(new PoiItem(NAMES[i], mQuery.mCity == null ? "" : mQuery.mCity, "",
                        new LatLonPoint(p.latitude, p.longitude)));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onPoiSearched(new PoiResult(pois), 1000);
            }
        });
    }
}
