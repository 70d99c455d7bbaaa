/*
 * Applies per-pixel colour filters and 3x3 convolutions to bitmaps. Each point filter reads every
 * pixel into an int array with pixelsOf, rewrites each pixel's channels through grey and clamp,
 * and wraps the array in a new bitmap of the source size with bitmapOf. convolute reads from one
 * array and writes into a second, so no neighbour it samples has already been changed. The
 * watermark alone draws on a Canvas instead of working on pixels.
 */
package com.brirovan.firstsmile.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Pixel filters for the photo editor. Each method returns a new ARGB_8888 bitmap and leaves the
 * source untouched; alpha is kept.
 */
public class ImageFilters {

    public ImageFilters() {
    }

    public Bitmap applyGreyscaleEffect(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luma weights: pure red (255, 0, 0) gives 0.299 × 255 = 76.
            int grey = grey(p);
            pixels[i] = Color.argb(Color.alpha(p), grey, grey, grey);
        }
        return bitmapOf(pixels, src);
    }

    /**
     * Greyscale, then each channel raised by depth times its weight: red, green and blue are
     * fractions, for example (130, 0.7, 0.3, 0.12) gives a warm brown tone.
     */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = grey(p);
            // Mid grey 128 with (130, 0.7, 0.3, 0.12) becomes red 128+91 = 219, green 128+39 = 167
            // and blue 128+15.6, truncated to 143.
            pixels[i] = Color.argb(Color.alpha(p),
                    clamp(grey + depth * red),
                    clamp(grey + depth * green),
                    clamp(grey + depth * blue));
        }
        return bitmapOf(pixels, src);
    }

    /**
     * Adds value (-255 to 255) to every colour channel.
     */
    public Bitmap applyBrightnessEffect(Bitmap src, int value) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // With value 80, (200, 100, 0) becomes (255, 180, 80); clamp caps red at 255.
            pixels[i] = Color.argb(Color.alpha(p),
                    clamp(Color.red(p) + value),
                    clamp(Color.green(p) + value),
                    clamp(Color.blue(p) + value));
        }
        return bitmapOf(pixels, src);
    }

    /**
     * Stretches each channel around mid grey; value is a percentage, 0 keeps the image and
     * positive values raise the contrast.
     */
    public Bitmap applyContrastEffect(Bitmap src, double value) {
        // The percentage is squared as a factor: 30 gives 1.3² = 1.69, −50 gives 0.25, and −100
        // gives 0, so every channel collapses to mid grey.
        double contrast = Math.pow((100 + value) / 100, 2);
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p),
                    clamp(((Color.red(p) / 255.0 - 0.5) * contrast + 0.5) * 255.0),
                    clamp(((Color.green(p) / 255.0 - 0.5) * contrast + 0.5) * 255.0),
                    clamp(((Color.blue(p) / 255.0 - 0.5) * contrast + 0.5) * 255.0));
        }
        return bitmapOf(pixels, src);
    }

    public Bitmap applyGaussianBlurEffect(Bitmap src) {
        // The weights sum to 16, so dividing by 16 keeps the overall brightness.
        return convolute(src, new int[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}}, 16);
    }

    /**
     * Mean removal: a 3x3 sharpening kernel.
     */
    public Bitmap applyMeanRemovalEffect(Bitmap src) {
        // The weights sum to 1 (9 − 8), so flat areas stay the same while edges are exaggerated.
        return convolute(src, new int[][]{{-1, -1, -1}, {-1, 9, -1}, {-1, -1, -1}}, 1);
    }

    /**
     * Draws watermark with its baseline at (x, y), in color with the given alpha (0-255) and
     * text size in pixels.
     */
    public Bitmap applyWaterMarkEffect(Bitmap src, String watermark, int x, int y, int color, int alpha, int size, boolean underline) {
        // Drawing onto a new bitmap leaves src untouched, and the result is ARGB_8888 whatever
        // src's config.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTextSize(size);
        paint.setUnderlineText(underline);
        canvas.drawText(watermark, x, y, paint);
        return result;
    }

    private static Bitmap convolute(Bitmap src, int[][] kernel, int factor) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = pixelsOf(src);
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0;
                for (int ky = -1; ky <= 1; ky++) {
                    // Coordinates are clamped into the image, so border pixels reuse their nearest
                    // row or column in place of missing neighbours.
                    int yy = Math.min(height - 1, Math.max(0, y + ky));
                    for (int kx = -1; kx <= 1; kx++) {
                        int xx = Math.min(width - 1, Math.max(0, x + kx));
                        int p = in[yy * width + xx];
                        int k = kernel[ky + 1][kx + 1];
                        r += Color.red(p) * k;
                        g += Color.green(p) * k;
                        b += Color.blue(p) * k;
                    }
                }
                // Integer division truncates toward zero before clamping, so negative sums from
                // the sharpening kernel become 0. Alpha comes from the centre pixel.
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]),
                        clamp(r / factor), clamp(g / factor), clamp(b / factor));
            }
        }
        return bitmapOf(out, src);
    }

    private static int[] pixelsOf(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        // A stride equal to the width packs the rows tightly, so pixel (x, y) sits at y × width +
        // x, as convolute indexes it.
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap bitmapOf(int[] pixels, Bitmap src) {
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static int grey(int p) {
        // The weights sum to 1, so the result stays within 0 to 255; the cast truncates.
        return (int) (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
    }

    private static int clamp(double value) {
        // Clamps, then truncates: 255.9 becomes 255 and −3 becomes 0.
        return (int) Math.max(0, Math.min(255, value));
    }
}
