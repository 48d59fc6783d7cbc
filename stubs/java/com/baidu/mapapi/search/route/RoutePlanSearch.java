// Stand-in for the Baidu search SDK, written for this app: only the members the app calls.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Route planning. The stand-in holds no road data: a driving route goes straight from start to
 * end in ten even steps, as long as the distance between them. The result comes on the main
 * thread; nothing comes after destroy().
 */
public class RoutePlanSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option.mFrom == null || option.mTo == null) {
            return false;
        }
        LatLng a = option.mFrom.mLocation;
        LatLng b = option.mTo.mLocation;
        List<LatLng> points = new ArrayList<>();
        // Eleven points spaced evenly in degrees, both ends included, form the only step, where
        // the SDK returns several steps that follow roads.
        for (int i = 0; i <= 10; i++) {
            points.add(new LatLng(a.latitude + (b.latitude - a.latitude) * i / 10,
                    a.longitude + (b.longitude - a.longitude) * i / 10));
        }
        DrivingRouteLine line = new DrivingRouteLine((int) Math.round(DistanceUtil.getDistance(a, b)),
                Collections.singletonList(new DrivingRouteLine.DrivingStep(points)));
        DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(line));
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
