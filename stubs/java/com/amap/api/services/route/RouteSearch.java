// Stand-in for the AMap (Gaode) search SDK, written for this app: only the members the app calls.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Route planning. The stand-in holds no road data: a driving route goes straight from start to
 * end in ten even steps, as long as the distance between them and with no toll part. The result
 * comes on the main thread with code 1000.
 */
public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);
    }

    public static class FromAndTo {
        final LatLonPoint mFrom;
        final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo mFromAndTo;

        /**
         * Only the start and end are kept: the mode, passing points, avoid areas and avoid road
         * are ignored in this stub, while the AMap SDK plans around them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint a = query.mFromAndTo.mFrom;
        LatLonPoint b = query.mFromAndTo.mTo;
        List<LatLonPoint> points = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            points.add(new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * i / 10,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * i / 10));
        }
        float distance = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
        DrivePath path = new DrivePath(distance, 0, Collections.singletonList(new DriveStep(points)));
        DriveRouteResult result = new DriveRouteResult(Collections.singletonList(path));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onDriveRouteSearched(result, 1000);
            }
        });
    }
}
