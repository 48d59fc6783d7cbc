/*
 * Turns a path of latitude and longitude arrays into a timed run. setPath stores the running
 * great-circle distance to each point. startSmoothMove drives a linear ValueAnimator from the
 * current share of the path to 1. Each frame maps the share to a distance, finds the segment
 * holding it, interpolates within it and hands the point to the subclass's place. The share
 * survives a stop, so a later start resumes there; a new path resets it to 0.
 */
package cn.solbetix.mapbase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves a point smoothly along a path at an even speed over a total time. Each frame places it
 * with the index of the segment being run (0 = from the first point to the second) and, when
 * rotation is on, the segment's heading; each map's MovingPointOverlay moves its marker there.
 */
public abstract class MovingPoint {

    private double[] mLat = new double[0];
    private double[] mLng = new double[0];
    /**
     * mDistances[i] is the distance along the path to point i, so it never falls and its last
     * entry is the total length.
     */
    private double[] mDistances = new double[0];
    private boolean mRotate;
    private long mTotalDuration = 1;
    private ValueAnimator mAnimator;
    private float mFraction;

    /**
     * @param heading degrees clockwise from north, or null when rotation is off or the segment
     *                has no length
     */
    protected abstract void place(int index, double lat, double lng, Double heading);

    public void enableRotate(boolean rotate) {
        mRotate = rotate;
    }

    /**
     * The path, with the running distance to each point.
     */
    protected void setPath(double[] lat, double[] lng) {
        mFraction = 0;
        mLat = lat;
        mLng = lng;
        mDistances = new double[lat.length];
        for (int i = 1; i < lat.length; i++) {
            mDistances[i] = mDistances[i - 1] + distance(lat[i - 1], lng[i - 1], lat[i], lng[i]);
        }
    }

    /**
     * The time of the whole run in ms.
     */
    public void setTotalDuration(long duration) {
        // Zero or negative durations become 1 ms.
        mTotalDuration = Math.max(1, duration);
    }

    /**
     * Runs on from where the last run stopped, or from the start of a new path.
     */
    public void startSmoothMove() {
        stopMove();
        if (mLat.length < 2) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Only the remaining share of the time is used: a total of 10000 ms resumed at 0.4 runs
        // for 6000 ms.
        mAnimator.setDuration((long) (mTotalDuration * (1 - mFraction)));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                moveTo(mFraction);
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
     * Places the point at the given share of the path's length.
     */
    private void moveTo(float fraction) {
        double d = mDistances[mDistances.length - 1] * fraction;
        int i = 0;
        // Take distances 0, 100 and 300 at share 0.5, so d is 150. The loop passes point 1 and
        // stops at i 1, the last segment, giving t = (150 - 100) / 200 = 0.25.
        while (i < mLat.length - 2 && mDistances[i + 1] <= d) {
            i++;
        }
        double length = mDistances[i + 1] - mDistances[i];
        // A zero-length segment gets t 1, placing the point at its end instead of dividing by
        // zero.
        double t = length > 0 ? Math.min(1, (d - mDistances[i]) / length) : 1;
        double dLat = mLat[i + 1] - mLat[i];
        double dLng = mLng[i + 1] - mLng[i];
        // atan2 of the longitude step over the latitude step gives degrees clockwise from north in
        // plain degree space: east is 90 and west is -90.
        Double heading = mRotate && (dLat != 0 || dLng != 0) ? Math.toDegrees(Math.atan2(dLng, dLat)) : null;
        place(i, mLat[i] + dLat * t, mLng[i] + dLng * t, heading);
    }

    public void stopMove() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // The field is cleared first, so the end callback that cancel fires finds it already
            // null.
            mAnimator = null;
            animator.cancel();
        }
    }

    public void destroy() {
        stopMove();
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1);
        double b = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        // Haversine on a sphere of radius 6378137. Only ratios of these distances are used, so the
        // unit does not change where the point goes. The min keeps rounding from pushing asin past
        // 1.
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
