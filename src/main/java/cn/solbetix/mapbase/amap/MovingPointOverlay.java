/*
 * Adapts MovingPoint to an AMap marker. setPoints copies a LatLng list into the two coordinate
 * arrays the base class animates. Each frame's place moves the marker, turns it when a heading
 * came, and tells the listener the segment index and position.
 */
package cn.solbetix.mapbase.amap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import cn.solbetix.mapbase.MovingPoint;

import java.util.List;

/**
 * Moves a marker smoothly along a list of points on the AMap map (see MovingPoint) and reports
 * each step.
 */
class MovingPointOverlay extends MovingPoint {

    interface MoveListener {
        void move(int index, LatLng position);
    }

    private final Marker mMarker;
    private MoveListener mMoveListener;

    MovingPointOverlay(AMap map, Marker marker) {
        mMarker = marker;
    }

    void setPoints(List<LatLng> points) {
        // The list is read once here, so changing it later does not change the path.
        double[] lat = new double[points.size()];
        double[] lng = new double[points.size()];
        for (int i = 0; i < lat.length; i++) {
            lat[i] = points.get(i).latitude;
            lng[i] = points.get(i).longitude;
        }
        setPath(lat, lng);
    }

    void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }

    @Override
    protected void place(int index, double lat, double lng, Double heading) {
        LatLng position = new LatLng(lat, lng);
        mMarker.setPosition(position);
        if (heading != null) {
            // AMap turns markers counter-clockwise.
            mMarker.setRotateAngle(-heading.floatValue());
        }
        if (mMoveListener != null) {
            mMoveListener.move(index, position);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The run is stopped first, then the listener is dropped, so no later frame reaches it.
        mMoveListener = null;
    }
}
