/*
 * Holds an original photo and a downscaled preview copy, and redraws the preview whenever the
 * effect or an adjustment changes. Each change goes through refreshPreview, which runs render on
 * previewBase on the calling thread. render applies the ImageFilters effect, then makes one draw
 * through a colour matrix for brightness, contrast and saturation and a transform matrix for flip
 * and rotation. MakeThumbnail and setNeedSave copy the state they need, run the work on a new
 * thread, and post the result to mainHandler, so the fields are only written on the main thread.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.ImageFilters;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Photo editor canvas. It shows the loaded bitmap with one filter effect and the adjustments on
 * top (each tap on an adjustment steps it to its next level; rotate turns a quarter, flip
 * mirrors). MakeThumbnail and setNeedSave work in the background and report with the
 * General.THUMBNAIL_SAVED and General.BITMAP_SAVED local broadcasts (General.GL_ERROR when saving
 * fails).
 */
public class CustomEffectView extends View {

    private static final String EFFECT_ORIGINAL = "Original";
    private static final String EFFECT_MONO = "Mono";
    private static final String EFFECT_SEPIA = "Sepia";
    private static final String EFFECT_BRIGHT = "Bright";
    private static final String EFFECT_VIVID = "Vivid";
    private static final String EFFECT_SOFT = "Soft";
    private static final String EFFECT_WARM = "Warm";
    private static final String EFFECT_COOL = "Cool";
    private static final String EFFECT_SHARP = "Sharp";
    private static final String[] EFFECTS = {EFFECT_ORIGINAL, EFFECT_MONO, EFFECT_SEPIA, EFFECT_BRIGHT,
            EFFECT_VIVID, EFFECT_SOFT, EFFECT_WARM, EFFECT_COOL, EFFECT_SHARP};

    private static final String ADJUST_BRIGHTNESS = "Brightness";
    private static final String ADJUST_CONTRAST = "Contrast";
    private static final String ADJUST_SATURATION = "Saturation";
    private static final String ADJUST_ROTATE = "Rotate";
    private static final String ADJUST_FLIP = "Flip";
    private static final String[] ADJUSTMENTS = {ADJUST_BRIGHTNESS, ADJUST_CONTRAST, ADJUST_SATURATION, ADJUST_ROTATE, ADJUST_FLIP};
    private static final Integer[] ADJUSTMENT_ICONS = {android.R.drawable.ic_menu_day, android.R.drawable.ic_menu_view,
            android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_rotate, android.R.drawable.ic_menu_revert};

    /**
     * Index 0 of each level table is the neutral value. Brightness is added to each channel out of
     * 255, contrast scales around 128, and a saturation of 0 gives grey.
     */
    private static final float[] BRIGHTNESS_LEVELS = {0f, 30f, 60f, -30f};
    private static final float[] CONTRAST_LEVELS = {1f, 1.2f, 1.4f, 0.8f};
    private static final float[] SATURATION_LEVELS = {1f, 1.4f, 0.6f, 0f};

    /**
     * The longest preview side in pixels: a 3000×2000 photo previews at 720×480.
     */
    private static final int PREVIEW_MAX_SIZE = 720;
    private static final int THUMBNAIL_SIZE = 80;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The full-size photo, read only by the thread renders in MakeThumbnail and setNeedSave.
     * previewBase is the same object when the photo is already small enough.
     */
    private Bitmap original;
    private Bitmap previewBase;
    /**
     * The result of the last refreshPreview, and the only bitmap onDraw shows.
     */
    private Bitmap preview;
    private Bitmap savedBitmap;
    /**
     * Replaced whole on the main thread; getAllThumbnail hands out a copy of the list.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();

    private String currentEffect = EFFECT_ORIGINAL;
    private int brightnessLevel, contrastLevel, saturationLevel;
    private int rotation;
    private boolean flipped;

    public CustomEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBitmap(Bitmap bitmap) {
        original = bitmap;
        // The min with 1 keeps small photos at their own size, and Math.max(1, …) stops a very
        // thin side from rounding to 0.
        float scale = Math.min(1f, (float) PREVIEW_MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        previewBase = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                : bitmap;
        currentEffect = EFFECT_ORIGINAL;
        // Loading resets every setting, so a new photo starts unedited.
        brightnessLevel = contrastLevel = saturationLevel = 0;
        rotation = 0;
        flipped = false;
        refreshPreview();
    }

    /**
     * Builds one square thumbnail per effect, then broadcasts General.THUMBNAIL_SAVED.
     */
    public void MakeThumbnail() {
        // Read before the thread starts, so a later loadBitmap cannot change the source mid-run.
        // Called before any load, it throws inside the try and broadcasts an empty list.
        final Bitmap source = original;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> result = new ArrayList<Bitmap>();
                try {
                    int side = Math.min(source.getWidth(), source.getHeight());
                    // A centre crop: a 400×300 photo gives the 300×300 square starting at x = 50.
                    Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
                    Bitmap mini = Bitmap.createScaledBitmap(square, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
                    for (String effect : EFFECTS) {
                        result.add(applyEffect(mini, effect));
                    }
                } catch (Exception ex) {
                    // The broadcast is still posted after a failure, so the list can be shorter
                    // than EFFECTS, though it keeps EFFECTS order as far as it goes.
                    ex.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnails = result;
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(General.THUMBNAIL_SAVED));
                    }
                });
            }
        }).start();
    }

    public ArrayList<Bitmap> getAllThumbnail() {
        return new ArrayList<Bitmap>(thumbnails);
    }

    public ArrayList<String> getAvailableEffects() {
        return new ArrayList<String>(Arrays.asList(EFFECTS));
    }

    public ArrayList<String> getAvailableAdjustment() {
        return new ArrayList<String>(Arrays.asList(ADJUSTMENTS));
    }

    public ArrayList<Integer> getAvailableAdjustmentIcon() {
        return new ArrayList<Integer>(Arrays.asList(ADJUSTMENT_ICONS));
    }

    public void setCurrentEffect(String effect) {
        currentEffect = effect;
        refreshPreview();
    }

    /**
     * Steps the named adjustment: brightness, contrast and saturation to their next level (back
     * to normal after the last), rotate by 90 degrees clockwise, flip mirrors left to right.
     */
    public void setCurrentAdjust(String adjust) {
        if (ADJUST_BRIGHTNESS.equals(adjust)) {
            // Levels cycle 0, 1, 2, 3 and back to 0; brightness therefore goes 0, +30, +60, −30,
            // then 0.
            brightnessLevel = (brightnessLevel + 1) % BRIGHTNESS_LEVELS.length;
        } else if (ADJUST_CONTRAST.equals(adjust)) {
            contrastLevel = (contrastLevel + 1) % CONTRAST_LEVELS.length;
        } else if (ADJUST_SATURATION.equals(adjust)) {
            saturationLevel = (saturationLevel + 1) % SATURATION_LEVELS.length;
        } else if (ADJUST_ROTATE.equals(adjust)) {
            // Cycles 0, 90, 180, 270, then back to 0.
            rotation = (rotation + 90) % 360;
        } else if (ADJUST_FLIP.equals(adjust)) {
            flipped = !flipped;
        }
        // An unknown name changes nothing but still re-renders the preview.
        refreshPreview();
    }

    /**
     * With true, renders the full-size photo with the current effect and adjustments, then
     * broadcasts General.BITMAP_SAVED (or General.GL_ERROR). getSavedBitmap returns the result.
     */
    public void setNeedSave(boolean needSave) {
        if (!needSave || original == null) {
            return;
        }
        // A snapshot of the state, so taps made during the save do not leak into this render.
        final Bitmap source = original;
        final String effect = currentEffect;
        final int brightness = brightnessLevel, contrast = contrastLevel, saturation = saturationLevel;
        final int turn = rotation;
        final boolean mirror = flipped;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    result = render(source, effect, brightness, contrast, saturation, turn, mirror);
                    // With no effect and no adjustment, render returns the original object itself.
                    // The copy gives the receiver its own immutable ARGB_8888 bitmap.
                    if (result == source) {
                        result = source.copy(Bitmap.Config.ARGB_8888, false);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                final Bitmap saved = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        savedBitmap = saved;
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(saved != null ? General.BITMAP_SAVED : General.GL_ERROR));
                    }
                });
            }
        }).start();
    }

    public Bitmap getSavedBitmap() {
        return savedBitmap;
    }

    private void refreshPreview() {
        // The whole filter pass runs synchronously on the caller's thread for every change.
        preview = previewBase == null ? null : render(previewBase);
        invalidate();
    }

    private Bitmap render(Bitmap source) {
        return render(source, currentEffect, brightnessLevel, contrastLevel, saturationLevel, rotation, flipped);
    }

    /**
     * The parameters shadow the fields, so a background thread renders from its snapshot, not the
     * live values.
     */
    private Bitmap render(Bitmap source, String currentEffect, int brightnessLevel, int contrastLevel,
                          int saturationLevel, int rotation, boolean flipped) {
        Bitmap effected = applyEffect(source, currentEffect);
        boolean neutral = brightnessLevel == 0 && contrastLevel == 0 && saturationLevel == 0 && rotation == 0 && !flipped;
        // In the neutral state the effect result is returned directly; for Original that is the
        // source bitmap itself.
        if (neutral) {
            return effected;
        }
        int w = effected.getWidth();
        int h = effected.getHeight();
        boolean turned = rotation == 90 || rotation == 270;
        // A quarter turn swaps the output's width and height.
        Bitmap out = Bitmap.createBitmap(turned ? h : w, turned ? w : h, Bitmap.Config.ARGB_8888);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(SATURATION_LEVELS[saturationLevel]);
        float contrast = CONTRAST_LEVELS[contrastLevel];
        // postConcat applies saturation first, then contrast around 128 plus brightness. Contrast
        // 1.2 with +30 gives shift −25.6 + 30 = 4.4, so channel 200 becomes 244.4.
        float shift = (1f - contrast) * 128f + BRIGHTNESS_LEVELS[brightnessLevel];
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0}));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        Matrix matrix = new Matrix();
        // Moves the image centre to the origin so the flip and rotation turn about it. The last
        // translate then centres it in out, whose size already allows for the turn.
        matrix.postTranslate(-w / 2f, -h / 2f);
        if (flipped) {
            // The mirror comes before the rotation, so it runs along the image's own horizontal
            // axis.
            matrix.postScale(-1f, 1f);
        }
        matrix.postRotate(rotation);
        matrix.postTranslate(out.getWidth() / 2f, out.getHeight() / 2f);
        new Canvas(out).drawBitmap(effected, matrix, paint);
        return out;
    }

    private static Bitmap applyEffect(Bitmap src, String effect) {
        // Each filter returns a new bitmap; only Original and unknown names return src itself.
        ImageFilters filters = new ImageFilters();
        if (EFFECT_MONO.equals(effect)) {
            return filters.applyGreyscaleEffect(src);
        } else if (EFFECT_SEPIA.equals(effect)) {
            return filters.applySepiaToningEffect(src, 130, 0.7, 0.3, 0.12);
        } else if (EFFECT_BRIGHT.equals(effect)) {
            return filters.applyBrightnessEffect(src, 80);
        } else if (EFFECT_VIVID.equals(effect)) {
            return filters.applyContrastEffect(src, 30.0D);
        } else if (EFFECT_SOFT.equals(effect)) {
            return filters.applyGaussianBlurEffect(src);
        } else if (EFFECT_WARM.equals(effect)) {
            // Warm and Cool reuse the sepia toning with different channel weights. Warm leaves
            // blue at plain grey, and Cool does the same for red.
            return filters.applySepiaToningEffect(src, 150, 0.8, 0.2, 0.0D);
        } else if (EFFECT_COOL.equals(effect)) {
            return filters.applySepiaToningEffect(src, 150, 0.0, 0.2, 0.8);
        } else if (EFFECT_SHARP.equals(effect)) {
            return filters.applyMeanRemovalEffect(src);
        }
        return src;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preview == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fit-centre: a 720×480 preview in a 360×360 area scales by 0.5 to 360×240, with 60 px
        // left above and below.
        float scale = Math.min((float) width / preview.getWidth(), (float) height / preview.getHeight());
        float w = preview.getWidth() * scale;
        float h = preview.getHeight() * scale;
        float left = getPaddingLeft() + (width - w) / 2f;
        float top = getPaddingTop() + (height - h) / 2f;
        canvas.drawBitmap(preview, null, new RectF(left, top, left + w, top + h), drawPaint);
    }
}
