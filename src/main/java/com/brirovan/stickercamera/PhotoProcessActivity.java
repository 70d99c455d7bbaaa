/*
 * The screen keeps one loaded bitmap and one chosen FilterType: the preview shows the filter as a
 * color filter on ivPhoto, and savePhoto redraws the same bitmap through the same ColorMatrix
 * before EffectUtil draws the stickers on top. Photo and stickers both load through loadImage,
 * told apart by whether a sticker Intent is given. EffectUtil's sticker list is cleared when the
 * screen starts and again after a successful save.
 */
package com.brirovan.stickercamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imagezoom.ImageViewTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brirovan.firstsmile.BaseFragmentActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;
import com.brirovan.stickercamera.customview.MyHighlightView;
import com.brirovan.stickercamera.effect.FilterEffect;
import com.brirovan.stickercamera.util.EffectUtil;
import com.brirovan.stickercamera.util.GPUImageFilterTools.FilterType;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Filters and stickers on one photo: FILEURL (a local path when ISLOCALFILE, else an image link)
 * is shown with the filters of EffectService below it; stickers come from
 * SkrBrowseCategoryActivity. Next writes the result to FILEDEST. A public post (ISPUBLICPOST, from
 * PhotoAddActivity) gets RESULT_OK back; every other source goes on to the share screen,
 * PhotoEditCompleteActivity.
 */
public class PhotoProcessActivity extends BaseFragmentActivity {

    /**
     * Matched in onActivityResult to pick out the sticker browser's answer.
     */
    private static final int REQUEST_CODE_STICKER = 3001;

    /**
     * The filters' tone curves (.acv files) are not part of the app, so each filter is
     * approximated by a saturation and a red, green and blue gain, in FilterType order.
     */
    private static final float[][] FILTER_TONES = {
            {1f, 1f, 1f, 1f},            // ORIGINAL
            {1.1f, 1.1f, 1f, 0.95f},     // 1977
            {0.85f, 1.05f, 1f, 1.05f},   // Aden
            {0f, 1f, 1f, 1f},            // B & W
            {1.1f, 1.1f, 0.95f, 1.1f},   // Bubblegum
            {1.2f, 1.1f, 1f, 0.95f},     // Charmes
            {1.35f, 1f, 1.05f, 1.1f},    // Clarendon
            {0.9f, 1.15f, 1.05f, 0.85f}, // Earlybird
            {0.9f, 1.05f, 1f, 1f},       // Grace
            {1.3f, 1.1f, 1f, 0.9f},      // HeFe
            {1.1f, 0.95f, 1f, 1.15f},    // Hudson
            {1.5f, 1f, 1f, 1f},          // Lo-fi
            {1.1f, 1.08f, 1f, 0.98f},    // Mayfair
            {1.2f, 1.15f, 1f, 0.85f},    // Nashville
            {0.75f, 1.05f, 1.05f, 1f},   // Reyes
            {0.9f, 1f, 1f, 1.05f},       // Soothe
            {1.1f, 1.08f, 1.02f, 0.95f}, // Valencia
            {0.7f, 1.1f, 1f, 0.85f},     // Vintage
            {1.15f, 1.05f, 1.05f, 0.85f}, // Walden
            {1.3f, 1.05f, 1f, 0.9f},     // X-ProII
    };

    private ImageViewTouch ivPhoto;
    private LinearLayout llFilters;
    /**
     * Set when the photo finishes loading; until then savePhoto returns without doing anything.
     */
    private Bitmap photo;
    /**
     * Kept so the saved file gets the same filter as the preview.
     */
    private FilterType currentFilter = FilterType.ORIGINAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_process);
        getActionBar().setTitle(getResources().getString(R.string.Title_EditPhoto));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // The sticker list is static; stickers of an earlier photo must not be saved on this one.
        EffectUtil.clear();
        ivPhoto = (ImageViewTouch) findViewById(R.id.iv_photo);
        llFilters = (LinearLayout) findViewById(R.id.ll_filters);

        // Each entry's tag is its FilterType, which selectFilter compares to highlight the chosen
        // one.
        for (final FilterEffect effect : EffectService.getInst().getLocalFilters()) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_photo_filter, llFilters, false);
            item.setText(effect.getTitle());
            item.setTag(effect.getType());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(effect.getType());
                }
            });
            llFilters.addView(item);
        }
        findViewById(R.id.btnSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PhotoProcessActivity.this, SkrBrowseCategoryActivity.class), REQUEST_CODE_STICKER);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });

        String fileUrl = getIntent().getStringExtra("FILEURL");
        loadImage(getIntent().getBooleanExtra("ISLOCALFILE", false) ? "file://" + fileUrl : General.imageTransformation(fileUrl), null);
        // Starts with no color filter and the ORIGINAL entry highlighted.
        selectFilter(FilterType.ORIGINAL);
    }

    /**
     * Loads the photo (sticker == null) or a sticker picked in SkrBrowseCategoryActivity.
     */
    private void loadImage(String uri, final Intent sticker) {
        // DisplayParams.initDisplayParams is called first when ImageLoader has not been set up
        // yet.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayParams.initDisplayParams(getApplicationContext());
        }
        Progress_Show(getResources().getString(R.string.Processing));
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Progress_Hide();
                // A photo load replaces the shown bitmap; a sticker load adds a sticker over it,
                // with the id, name and category name the browser put in its result.
                if (sticker == null) {
                    photo = bitmap;
                    ivPhoto.setImageBitmap(bitmap);
                } else {
                    EffectUtil.addStickerImage(ivPhoto, PhotoProcessActivity.this, bitmap, sticker.getStringExtra("skrID"),
                            sticker.getStringExtra("skrName"), sticker.getStringExtra("skrCatName"), stickerCallback);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Progress_Hide();
                // The last argument is true when the photo itself failed to load and false for a
                // sticker.
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert), sticker == null);
            }
        });
    }

    private void selectFilter(FilterType type) {
        currentFilter = type;
        ColorMatrix matrix = colorMatrixFor(type);
        // ORIGINAL gives a null matrix, which removes any color filter.
        ivPhoto.setColorFilter(matrix == null ? null : new ColorMatrixColorFilter(matrix));
        for (int i = 0; i < llFilters.getChildCount(); i++) {
            TextView item = (TextView) llFilters.getChildAt(i);
            // Enum identity comparison: an entry is green when its tag is the chosen type, white
            // otherwise.
            item.setTextColor(getResources().getColor(item.getTag() == type ? R.color.GreenMedium : R.color.White));
        }
    }

    private static ColorMatrix colorMatrixFor(FilterType type) {
        if (type == FilterType.ORIGINAL) {
            return null;
        }
        // FILTER_TONES is indexed by ordinal, so it needs one row for each FilterType in
        // declaration order.
        float[] tone = FILTER_TONES[type.ordinal()];
        ColorMatrix matrix = new ColorMatrix();
        // Saturation first, then postConcat applies the channel gains to its output. Clarendon's
        // row 1.35, 1, 1.05, 1.1 raises saturation by 35%, leaves red and scales green by 1.05 and
        // blue by 1.1; B & W's 0 removes all color and its gains of 1 change nothing.
        matrix.setSaturation(tone[0]);
        ColorMatrix gain = new ColorMatrix();
        gain.setScale(tone[1], tone[2], tone[3], 1f);
        matrix.postConcat(gain);
        return matrix;
    }

    /**
     * Draws the filtered photo and the stickers at the photo's own size and writes FILEDEST.
     */
    private void savePhoto() {
        if (photo == null) {
            return;
        }
        try {
            // The output has the loaded bitmap's pixel size, not the on-screen size.
            Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Bitmap filtering smooths the draw; the color filter is added only when the filter is
            // not ORIGINAL.
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            ColorMatrix matrix = colorMatrixFor(currentFilter);
            if (matrix != null) {
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
            canvas.drawBitmap(photo, 0, 0, paint);
            // Stickers are drawn after the photo, so they end up on top of it.
            EffectUtil.applyOnSave(this, canvas, ivPhoto);

            // A missing FILEDEST makes new File throw, which the catch below turns into an error
            // alert.
            File dest = new File(getIntent().getStringExtra("FILEDEST"));
            // Creates any missing parent folders; the result is not checked, so a failure shows up
            // when the stream opens.
            dest.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(dest);
            // JPEG at quality 95; JPEG keeps no alpha channel from the ARGB bitmap.
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            // Reached only after the file is written, so a failed save keeps the stickers for
            // another try.
            EffectUtil.clear();

            // A public post returns to its caller with RESULT_OK; other flows open the share
            // screen with the saved path. Both then finish this screen.
            if (getIntent().getBooleanExtra("ISPUBLICPOST", false)) {
                setResult(RESULT_OK);
            } else {
                startActivity(new Intent(this, PhotoEditCompleteActivity.class).putExtra("fileName", dest.getPath()));
            }
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result Intent carries the sticker's image link in result and its details for
        // loadImage, so a null one is ignored.
        if (requestCode == REQUEST_CODE_STICKER && resultCode == RESULT_OK && data != null) {
            loadImage(General.imageTransformation(data.getStringExtra("result")), data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every handler is empty; the callback is only handed to EffectUtil.addStickerImage with each
     * sticker.
     */
    private final EffectUtil.StickerCallback stickerCallback = new EffectUtil.StickerCallback() {
        @Override
        public void onRemoveSticker() {
        }

        @Override
        public void onSingleTapSticker(MyHighlightView newView) {
        }

        @Override
        public void onScroll(MotionEvent e, MyHighlightView srcView) {
        }

        @Override
        public void onDown() {
        }

        @Override
        public void onUp(MyHighlightView srcView) {
        }

        @Override
        public void onLongPress() {
        }
    };
}
