/*
 * Adapts MovingPoint to a Google marker. setPoints splits the LatLng list into parallel latitude
 * and longitude arrays for setPath. Each place callback from the base class moves the marker,
 * turns it by the heading when one is given, and then tells the move listener the step index and
 * position.
 */
package cn.solbetix.mapbase.google;

import android.content.Context;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import cn.solbetix.mapbase.MovingPoint;

import java.util.List;

/**
 * Moves a marker smoothly along a list of points on the Google map (see MovingPoint) and reports
 * each step.
 */
class MovingPointOverlay extends MovingPoint {

    interface MoveListener {
        void move(int index, LatLng position);
    }

    private final Marker mMarker;
    private MoveListener mMoveListener;

    MovingPointOverlay(MapView mapView, Marker marker, Context context) {
        mMarker = marker;
    }

    void setPoints(List<LatLng> points) {
        double[] lat = new double[points.size()];
        double[] lng = new double[points.size()];
        // Both arrays share index i, so each point's latitude and longitude stay paired.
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
            // Google turns markers clockwise.
            mMarker.setRotation(heading.floatValue());
        }
        if (mMoveListener != null) {
            // Runs after setPosition, so the listener sees the marker already at position.
            mMoveListener.move(index, position);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops the listener once the base class has been torn down.
        mMoveListener = null;
    }
}
