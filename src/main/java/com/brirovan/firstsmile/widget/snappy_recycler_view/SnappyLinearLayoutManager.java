package com.brirovan.firstsmile.widget.snappy_recycler_view;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.SensorManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A LinearLayoutManager that lands on item positions instead of flinging freely.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager implements
        ISnappyLayoutManager {
    private static final float MILLISECONDS_PER_INCH = 130f;
    private static final float INFLEXION = 0.9f;
    /**
     * With 0.01 the exponent factor is 0.01 / (0.01 - 1) ≈ -0.0101.
     */
    private static float DECELERATION_RATE = 0.01f;
    private static double FRICTION = 0.5;
    private double deceleration;



    public SnappyLinearLayoutManager(Context context) {
        super(context);
        calculateDeceleration(context);
    }

    public SnappyLinearLayoutManager(Context context, int orientation,
                                     boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        calculateDeceleration(context);
    }



    /**
     * Calculates the expected deceleration value for the device once the initial
     * scrolling starts
     *
     * @param context The Android Context for the application
     */
    private void calculateDeceleration(Context context) {
        // At density 2.0 this gives 9.80665 * 39.37 * 2 * 160 * 0.5 ≈ 61,774 pixels per second
        // squared.
        deceleration = SensorManager.GRAVITY_EARTH // g (m/s^2)
                * 39.3700787 // inches per meter
                // pixels per inch. 160 is the "default" dpi, i.e. one dip is one pixel on a 160 dpi
                // screen
                * context.getResources().getDisplayMetrics().density
                * DisplayMetrics.DENSITY_DEFAULT
                * FRICTION;
    }

    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        if (getChildCount() == 0) {
            return 0;
        }

        // The first attached child is the reference. Orientation picks left and width, or top and
        // height.
        return getOrientation() == HORIZONTAL ? calcPosForVelocity(velocityX,
                getChildAt(0).getLeft(), getChildAt(0).getWidth(),
                getPosition(getChildAt(0))) : calcPosForVelocity(
                velocityY, getChildAt(0).getTop(), getChildAt(0)
                        .getHeight(), getPosition(getChildAt(0)));
    }

    private int calcPosForVelocity(int velocity, int scrollPos, int childSize,
                                   int currPos) {

        double splineFlingDistanceInPixels = getSplineFlingDistance(Math.sqrt(velocity
                * velocity));

        if (velocity <= 0) {
            splineFlingDistanceInPixels = -splineFlingDistanceInPixels;
        }

        double finalPos = scrollPos + splineFlingDistanceInPixels;

        // A negative velocity lands on the current item, never below 0. Zero or positive moves one
        // item forward, capped at the last item. For example, currPos 4 with velocity 1200 gives 5.
        return (velocity < 0) ? Math.max(currPos, 0)
                : Math.min(getItemCount() - 1, currPos + 1);
    }


    // smooth scroll with a fixed speed of MILLISECONDS_PER_INCH
    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView,
                                       final RecyclerView.State state, final int position) {
        final LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_ANY;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_ANY;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 130 ms per inch. At 480 dpi that is about 0.27 ms per pixel, so 1000 px takes
                // roughly 271 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * Given a velocity this calculates the distance in pixels that will be
     * scrolled as a result of a fling with this initial velocity
     *
     * @param velocity The initial velocity
     * @return The distance this fling will scroll in pixels
     */
    private double getSplineFlingDistance(double velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return ViewConfiguration.getScrollFriction() * deceleration
                * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    private double getSplineDeceleration(double velocity) {
        // A zero velocity gives Math.log(0), which is negative infinity.
        return Math.log(INFLEXION * Math.abs(velocity)
                / (ViewConfiguration.getScrollFriction() * deceleration));
    }

    @Override
    public int getFixScrollPos() {
        if (this.getChildCount() == 0) {
            return 0;
        }
        final View child = getChildAt(0);
        final int childPos = getPosition(child);
        // Integer halving: for width 301 the limit is 150, so left -160 advances to the next item.
        if (this.getOrientation() == HORIZONTAL && Math.abs(child.getLeft()) > child.getMeasuredWidth() / 2) {
            // view is mostly off-screen to the left
            return childPos + 1;
        } else if (this.getOrientation() == VERTICAL && Math.abs(child.getTop()) > child.getMeasuredHeight() / 2) {
            // view is mostly off-screen to the top
            return childPos + 1;
        }
        return childPos;
    }

}
