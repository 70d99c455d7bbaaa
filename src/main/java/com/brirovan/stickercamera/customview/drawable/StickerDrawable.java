/*
 * Draws the bitmap into the bounds, or at its own size at the origin when no bounds are set. When
 * dropShadow is on, it first draws a blurred, offset copy of the bitmap's alpha as a shadow. That
 * alpha mask is extracted on the first draw and reused.
 */
package com.brirovan.stickercamera.customview.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Draws a sticker bitmap stretched over its bounds, with an optional soft drop shadow under it.
 */
public class StickerDrawable extends FeatherDrawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float shadowOffset;
    private Bitmap shadowBitmap;
    private boolean dropShadow = true;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public StickerDrawable(Resources resources, Bitmap bitmap) {
        this.bitmap = bitmap;
        // The shadow is offset 2 dp right and down, and the same value, at least 1, is the blur
        // radius.
        shadowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());
        shadowPaint.setColor(0x66000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(Math.max(1f, shadowOffset), BlurMaskFilter.Blur.NORMAL));
        // The whole bitmap is always the source, so the sticker is stretched to the bounds, not
        // cropped.
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
        shadowPaint.setAntiAlias(antiAlias);
        invalidateSelf();
    }

    public void setDropShadow(boolean dropShadow) {
        this.dropShadow = dropShadow;
        invalidateSelf();
    }

    /**
     * The drawn size: the bounds once they are set, before that the bitmap size.
     */
    @Override
    public float getCurrentWidth() {
        Rect bounds = getBounds();
        return bounds.width() > 0 ? bounds.width() : bitmap.getWidth();
    }

    @Override
    public float getCurrentHeight() {
        Rect bounds = getBounds();
        return bounds.height() > 0 ? bounds.height() : bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so nothing is drawn at all.
        if (bitmap.isRecycled())
            return;
        Rect bounds = getBounds();
        if (bounds.isEmpty())
            dst.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        else
            dst.set(bounds);
        if (dropShadow) {
            if (shadowBitmap == null)
                shadowBitmap = bitmap.extractAlpha();
            int save = canvas.save();
            canvas.translate(shadowOffset, shadowOffset);
            canvas.drawBitmap(shadowBitmap, src, dst, shadowPaint);
            canvas.restoreToCount(save);
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the main paint takes the alpha; the shadow keeps its own.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds, since the shadow and transparent
        // pixels let what lies below show through.
        return PixelFormat.TRANSLUCENT;
    }
}
