package com.facebook.fresco.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for com.facebook.fresco.utils.CircleBarDrawable, from Fresco's sample code, which is not a
 * served library. It is a progress drawable: a faint ring in the middle of its bounds, with an arc
 * over it that grows clockwise from 12 o'clock with the level (0 to 10000, as Fresco's progress bar
 * image and ProgressBar set it). The ring's diameter is the shorter side of the bounds divided by the
 * scale factor (4 by default).
 */
public class CircleBarDrawable extends Drawable {

    private static final int DEFAULT_SCALE_FACTOR = 4;

    private final int scaleFactor;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleBarDrawable() {
        this(DEFAULT_SCALE_FACTOR);
    }

    public CircleBarDrawable(int scaleFactor) {
        this.scaleFactor = Math.max(1, scaleFactor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF68C2CE);
    }

    /** The arc's colour, e.g. "#FFFFFF". */
    public void setMyCustomColor(String color) {
        arcPaint.setColor(Color.parseColor(color));
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float diameter = Math.min(bounds.width(), bounds.height()) / (float) scaleFactor;
        if (diameter <= 0) {
            return;
        }
        float stroke = Math.max(1f, diameter / 10f);
        float radius = (diameter - stroke) / 2f;
        oval.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, -90f, 360f * getLevel() / 10000f, false, arcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        trackPaint.setAlpha(alpha / 5);
        arcPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
