/*
 * Reads image sizes, decodes image files upright and within a size limit, and writes bitmaps to
 * disk. decodeBitmapWithOrientationMax works in two passes: it reads the bounds, turns them
 * upright with getExifDegree, and picks a power-of-two sample size. It then decodes the pixels and
 * uses one Matrix to rotate the image and finish the downscale. Each stream opened here is closed
 * through IOUtil.closeStream in a finally block, so the streams close on failure too.
 */
package com.brirovan.stickercamera.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Long side over short side of the image, so always at least 1 (1.333 for 4:3). Returns 1
     * when the image cannot be read.
     */
    public static double getImageRadio(ContentResolver resolver, Uri fileUri) {
        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(fileUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels, so even a large photo is cheap to measure.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // BitmapFactory reports -1 for a size it could not read, and this check also keeps the
            // division below away from zero.
            if (width <= 0 || height <= 0)
                return 1;
            // A 4000 x 3000 photo gives 4000 / 3000 = 1.333, and so does 3000 x 4000, because the
            // orientation is ignored.
            return (double) Math.max(width, height) / Math.min(width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            // If openInputStream threw, inputStream is still null here, and closeStream returns at
            // once for null.
            IOUtil.closeStream(inputStream);
        }
    }

    /**
     * Decodes the file turned upright by its EXIF orientation and no larger than maxWidth x
     * maxHeight (scaled down keeping the ratio). Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapWithOrientationMax(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int degree = getExifDegree(path);
        int width = options.outWidth;
        int height = options.outHeight;
        // The bounds are swapped so the limits are compared against the upright image: a 4000 x
        // 3000 file tagged 90 degrees is 3000 wide and 4000 high.
        if (degree == 90 || degree == 270) {
            width = options.outHeight;
            height = options.outWidth;
        }
        // A zero or negative limit means that side is not limited.
        if (maxWidth <= 0)
            maxWidth = width;
        if (maxHeight <= 0)
            maxHeight = height;

        int sampleSize = 1;
        // The sample size doubles only while the halved size still reaches the limit on some side.
        // For 4000 x 3000 with a 1000 x 1000 limit: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, and
        // 500 and 375 stop the loop. The decode at 1000 x 750 is therefore never below the limit,
        // and the matrix scale does the rest.
        while (width / (sampleSize * 2) >= maxWidth || height / (sampleSize * 2) >= maxHeight)
            sampleSize *= 2;

        // New options clear inJustDecodeBounds so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();
        if (degree != 0)
            matrix.postRotate(degree);
        // The decoded bitmap's own size is used rather than the bounds, because sampling can round
        // the size.
        int rotatedWidth = (degree == 90 || degree == 270) ? bitmap.getHeight() : bitmap.getWidth();
        int rotatedHeight = (degree == 90 || degree == 270) ? bitmap.getWidth() : bitmap.getHeight();
        // The scale is capped at 1, so an image under the limit is never enlarged. For 1000 x 750
        // against 1000 x 1000 it is min(1, 1, 1.333) = 1.
        float scale = Math.min(1f, Math.min((float) maxWidth / rotatedWidth, (float) maxHeight / rotatedHeight));
        if (scale < 1f)
            matrix.postScale(scale, scale);
        if (matrix.isIdentity())
            return bitmap;

        // createBitmap can hand back the source itself when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap)
            bitmap.recycle();
        return result;
    }

    /**
     * Writes the bitmap to path as PNG when isPng, otherwise as JPEG at quality 100, creating the
     * folders on the way.
     */
    public static String saveToFile(String path, boolean isPng, Bitmap bitmap) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 affects only JPEG.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            IOUtil.closeStream(out);
        }
        return path;
    }

    /**
     * Maps the EXIF orientation to a clockwise turn in degrees. Normal, missing and mirrored
     * orientations give 0, as does any error while reading the EXIF data, so such images decode
     * without rotation.
     */
    private static int getExifDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
