// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.sug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions. The stand-in holds no place data: it suggests the place the question names,
 * the keyword in the question's city, standing at the phone's last known position (no position
 * when the phone has none yet). The answer comes on the main thread.
 */
public class SuggestionSearch {
    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        if (option.mKeyword != null && !option.mKeyword.isEmpty()) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = option.mKeyword;
            info.city = option.mCity;
            info.district = "";
            Location here = lastKnown();
            if (here != null) {
                info.pt = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(here.getLatitude(), here.getLongitude())).convert();
            }
            list.add(info);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onGetSuggestionResult(new SuggestionResult(list));
            }
        });
        return true;
    }

    @SuppressLint("MissingPermission")
    private static Location lastKnown() {
        Context context = SDKInitializer.getContext();
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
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
