/*
 * Draws the picture itself instead of calling ImageView's drawing. It first draws a filled disc in
 * the border paint, then the image as a shader-filled circle inset by the border width. The radius
 * is reduced by the shadow's blur plus its largest offset so the shadow fits inside the view.
 * Non-bitmap drawables are rendered once into a bitmap, held in cachedDrawable and cachedBitmap
 * until a different drawable object appears. Because of this, scaleType and the image matrix have
 * no effect.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image centre-cropped into a circle, with an optional border ring and
 * drop shadow.
 */
public class CircularImageView extends ImageView {

    private int borderWidth = 0;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float shadowRadius, shadowDx, shadowDy;
    /**
     * A colour of 0 means no shadow. onDraw then skips the disc unless the border width is above
     * 0.
     */
    private int shadowColor;
    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(0xFFFFFFFF);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void addShadow(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        // shadow layers on shapes draw only in software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The shadow is set on the border paint only, so the outer disc casts it, not the image.
        borderPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, radius 4 with dx 2 and dy 3 reserves 4 + 3 = 7 px.
        float shadowSpace = shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
        // For a 100×80 content area with that shadow, outer = 40 − 7 = 33.
        float outer = Math.min(width, height) / 2f - shadowSpace;
        if (outer <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The disc is drawn beneath the image, so only a ring of borderWidth stays visible around
        // it.
        if (borderWidth > 0 || shadowColor != 0) {
            canvas.drawCircle(cx, cy, outer, borderPaint);
        }
        float inner = outer - borderWidth;
        Bitmap bitmap = bitmapOf(getDrawable());
        if (bitmap == null || inner <= 0) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Fits the shorter side to the diameter. A 200×100 bitmap with inner 25 scales by 0.5 to
        // 100×50, and equal amounts are cropped from both ends of the long side.
        float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle. The circle never reaches past the bitmap's
        // edges, so CLAMP tiling is never seen.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        canvas.drawCircle(cx, cy, inner, imagePaint);
    }

    private Bitmap bitmapOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly, without a copy or the cache.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // An identity check: the same drawable object with changed content keeps its old render.
        if (drawable == cachedDrawable) {
            return cachedBitmap;
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, are rendered at the view's
        // size. Before layout that size is 0, and null is returned.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
