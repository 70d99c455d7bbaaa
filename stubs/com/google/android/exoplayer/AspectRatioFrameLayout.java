package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for com.google.android.exoplayer.AspectRatioFrameLayout from ExoPlayer v1, which is not
 * served (only the 2.x line is, under com.google.android.exoplayer2). It is a FrameLayout that, once
 * it has an aspect ratio, shrinks one side of its measured size to keep that width/height ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /** Differences below this fraction are left alone, so the frame does not jitter. */
    private static final float TOLERANCE = 0.01f;

    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width divided by height; 0 means no constraint. */
    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        float difference = aspectRatio / ((float) width / height) - 1;
        if (Math.abs(difference) <= TOLERANCE) {
            return;
        }
        if (difference > 0) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
