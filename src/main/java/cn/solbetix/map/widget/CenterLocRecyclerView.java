/*
 * A RecyclerView whose horizontal flings stop on item boundaries, with each item taken to be one
 * seventh of the screen wide. fling turns the touch velocity into the distance a spline fling
 * would cover, rounds that distance so the final scroll offset is a multiple of the item width,
 * turns it back into a velocity and lets RecyclerView run the fling. The two spline formulas are
 * inverses, so the chosen velocity reproduces the rounded distance.
 */
package cn.solbetix.map.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public class CenterLocRecyclerView extends RecyclerView {

    private int width;    //每个item的宽度
    private LinearLayoutManager layoutManager;

    private static final float INFLEXION = 0.35f; // Tension lines cross at (INFLEXION, 1)
    private float mFlingFriction = ViewConfiguration.getScrollFriction();
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private float mPhysicalCoeff;

    public CenterLocRecyclerView(Context context) {
        super(context);
        init();
    }

    public CenterLocRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterLocRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPhysicalCoeff = 0;

        // Uses the whole display width, so a 1080 px screen gives 154 px per item.
        width = Resources.getSystem().getDisplayMetrics().widthPixels / 7;

        layoutManager = (LinearLayoutManager) getLayoutManager();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only 60% of the horizontal velocity counts. This call also sets mPhysicalCoeff, which
        // getVelocity reads directly, so it must run first.
        double distance = getSplineFlingDistance((int) (velocityX * 0.6f));

        double splineFolingDistance = calculateDistance(velocityX, distance);

        int splineFolingVelocity = getVelocity(splineFolingDistance);
        // getVelocity returns a magnitude, so the sign of velocityX is restored here.
        if (velocityX <= 0) {
            splineFolingVelocity = -splineFolingVelocity;
        }

        return super.fling(splineFolingVelocity, velocityY);
    }

    /**
     * 计算滑动的距离，然后除去之前已滑动的距离，才算出真正要滑动的距离
     */
    public double calculateDistance(int vx, double distance) {
        // Example with width 154 and offset 500 (remainder 38), distance 400: positive vx gives
        // 308 - 38 = 270 and ends at 770, which is 5 x 154; negative vx gives 308 + 38 = 346 and
        // ends at 154. A distance under one width snaps to the adjacent boundary.
        int alreadyScrollDistance = computeHorizontalScrollOffset();
        int remainder = alreadyScrollDistance % width; // 取余数，计算出item已滑出去的距离
        double splineFolingDistance;

        if (vx > 0) {
            if (distance < width) {
                splineFolingDistance = width - remainder;
            } else {
                splineFolingDistance = distance - distance % width - remainder;
            }
        } else {
            if (distance < width) {
                splineFolingDistance = remainder;
            } else {
                splineFolingDistance = distance - distance % width + remainder;
            }
        }
        return splineFolingDistance;
    }

    private double getSplineFlingDistance(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return mFlingFriction * getPhysicalCoeff() * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    private int getVelocity(double distance) {
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // Inverse of getSplineFlingDistance: it solves that exponential for the spline term, then
        // undoes the logarithm taken in getSplineDeceleration.
        double l = decelMinusOne * Math.log(distance / (mFlingFriction * mPhysicalCoeff)) / DECELERATION_RATE;
        return Math.abs((int) (Math.exp(l) * (mFlingFriction * mPhysicalCoeff) / INFLEXION));
    }

    private double getSplineDeceleration(int velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (mFlingFriction * getPhysicalCoeff()));
    }

    private float getPhysicalCoeff() {
        // Computed lazily from screen density on first use, because init resets it to 0.
        if (mPhysicalCoeff == 0) {
            float mPpi = getResources().getDisplayMetrics().density * 160.0f;
            mPhysicalCoeff = mPpi   // pixels per inch
                    * 386.0878f      // gravity in inch/s^2
                    * 0.84f; // look and feel tuning
        }
        return mPhysicalCoeff;
    }

}
