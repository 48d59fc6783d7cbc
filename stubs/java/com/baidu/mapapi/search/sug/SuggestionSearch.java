// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Place suggestions. The stand-in holds a few named places (the stand-in server's geocoder places,
 * WGS-84) and suggests those whose name holds the keyword, case aside, in BD-09 with the
 * question's city as their city; none matching gives no list (null), as the SDK reports no result.
 * The answer comes on the main thread.
 */
public class SuggestionSearch {
    private static final String[] NAMES = {"Central Station", "Harbour Gate", "North Park"};
    private static final double[][] POINTS = {{22.5431, 113.9432}, {22.5012, 113.9012}, {22.61, 113.99}};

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
        String keyword = option.mKeyword == null ? "" : option.mKeyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < NAMES.length; i++) {
            if (!keyword.isEmpty() && NAMES[i].toLowerCase(Locale.ROOT).contains(keyword)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = NAMES[i];
                info.city = option.mCity;
                // Always empty here, where the SDK fills in the district the service reports.
                info.district = "";
                info.pt = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(POINTS[i][0], POINTS[i][1])).convert();
                list.add(info);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onGetSuggestionResult(new SuggestionResult(list.isEmpty() ? null : list));
            }
        });
        return true;
    }
}
