package com.brirovan.stickercamera.customview.drawable;

import android.graphics.drawable.Drawable;

/**
 * Content of a sticker frame: a Drawable with a current size and a minimum size that scaling
 * must keep.
 */
public abstract class FeatherDrawable extends Drawable {

    private float minWidth = 0;
    private float minHeight = 0;

    public void setMinSize(float width, float height) {
        minWidth = width;
        minHeight = height;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public abstract float getCurrentWidth();

    public abstract float getCurrentHeight();
}
