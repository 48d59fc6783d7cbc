// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.poisearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * A keyword search. The stand-in holds no place data: it answers with the place the query names,
 * the keyword in the query's city, standing at the phone's last known position (none when the
 * phone has no position yet). Results come on the main thread with code 1000.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String mKeyword;
        final String mType;
        final String mCity;

        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mType = type;
            mCity = city;
        }
    }

    private final Context mContext;
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mContext = context.getApplicationContext();
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        Location here = lastKnown();
        if (here != null && mQuery.mKeyword != null && !mQuery.mKeyword.isEmpty()) {
            LatLng p = CoordinateConverter.wgsToGcj(new LatLng(here.getLatitude(), here.getLongitude()));
            pois.add(new PoiItem(mQuery.mKeyword, mQuery.mCity == null ? "" : mQuery.mCity, "",
                    new LatLonPoint(p.latitude, p.longitude)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onPoiSearched(new PoiResult(pois), 1000);
            }
        });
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
