package cn.solbetix.mapbase.google;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a marker smoothly along a list of points at an even speed over a total time, turning it
 * to the heading of each segment when rotation is on. Each frame reports the index of the segment
 * being run (0 = from the first point to the second) and the marker's position.
 */
class MovingPointOverlay {

    interface MoveListener {
        void move(int index, LatLng position);
    }

    private final Marker mMarker;
    private final List<LatLng> mPoints = new ArrayList<>();
    private final List<Double> mDistances = new ArrayList<>();
    private boolean mRotate;
    private long mTotalDuration = 1;
    private MoveListener mMoveListener;
    private ValueAnimator mAnimator;

    MovingPointOverlay(MapView mapView, Marker marker, Context context) {
        mMarker = marker;
    }

    void enableRotate(boolean rotate) {
        mRotate = rotate;
    }

    /**
     * The path, with the running distance to each point.
     */
    void setPoints(List<LatLng> points) {
        mPoints.clear();
        mDistances.clear();
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) {
                sum += distance(points.get(i - 1), points.get(i));
            }
            mPoints.add(points.get(i));
            mDistances.add(sum);
        }
    }

    /**
     * The time of the whole run in ms.
     */
    void setTotalDuration(long duration) {
        mTotalDuration = Math.max(1, duration);
    }

    void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }

    void startSmoothMove() {
        stopMove();
        if (mPoints.size() < 2) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(mTotalDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    /**
     * Places the marker at the given share of the path's length and reports it.
     */
    private void moveTo(float fraction) {
        double total = mDistances.get(mDistances.size() - 1);
        double d = total * fraction;
        int i = 0;
        while (i < mPoints.size() - 2 && mDistances.get(i + 1) <= d) {
            i++;
        }
        LatLng a = mPoints.get(i);
        LatLng b = mPoints.get(i + 1);
        double length = mDistances.get(i + 1) - mDistances.get(i);
        double t = length > 0 ? Math.min(1, (d - mDistances.get(i)) / length) : 1;
        LatLng p = new LatLng(a.latitude + (b.latitude - a.latitude) * t,
                a.longitude + (b.longitude - a.longitude) * t);
        mMarker.setPosition(p);
        if (mRotate && (a.latitude != b.latitude || a.longitude != b.longitude)) {
            double heading = Math.toDegrees(Math.atan2(b.longitude - a.longitude, b.latitude - a.latitude));
            // Google turns markers clockwise.
            mMarker.setRotation((float) heading);
        }
        if (mMoveListener != null) {
            mMoveListener.move(i, p);
        }
    }

    void stopMove() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    void destroy() {
        stopMove();
        mMoveListener = null;
    }

    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
