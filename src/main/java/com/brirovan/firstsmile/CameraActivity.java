/*
 * Scans a barcode from the camera preview and passes the decoded result back through the static
 * finalResult, finishing with RESULT_OK. initCamera opens the camera and places a CameraPreview,
 * given the frame and autofocus callbacks, into the preview layout. Each preview frame is decoded
 * with ZXing, and the first frame that yields a result stops the preview, plays the click sound
 * and ends the activity. Each autofocus completion schedules doAutoFocus again through
 * autoFocusHandler, first after 1000 ms and afterwards every 5000 ms. The camera is released in
 * onPause and reopened in onResume; the sound player is released in onDestroy.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CameraActivity extends BaseActivity {
    /**
     * Static so the caller can read the decoded result after this activity finishes; onCreate
     * clears it, so a result from an earlier scan is not seen.
     */
    public static Result finalResult;
    private Camera mCamera;
    private MediaPlayer mp;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    FrameLayout preview;

    private boolean barcodeScanned = false;
    /**
     * False while the camera is stopped or released, which keeps doAutoFocus from calling
     * autoFocus.
     */
    private boolean previewing = true;

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Exceptions from a released or null camera are swallowed, so a focus run still
            // pending after onPause does nothing.
            try {
                if (previewing)
                    mCamera.autoFocus(autoFocusCB);
            } catch (Exception e) {
            }
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // getParameters on a camera that is no longer usable throws IllegalStateException,
            // which is ignored here so that frame is skipped.
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();

                Result r = decode(data, size.width, size.height);
                // On the first decoded frame, the preview and frame callback are stopped before
                // finishing, so no further frames are decoded.
                if (r != null) {
                    previewing = false;
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);

                    mp.start();
                    finalResult = r;
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();

                    barcodeScanned = true;
                }
            } catch (IllegalStateException e) {

            }
        }
    };

    /**
     * Delays in milliseconds between autofocus runs: refreshRateFirst applies to the first
     * rescheduling after initCamera, refreshRate to all later ones.
     */
    int refreshRate = 5000;
    int refreshRateFirst = 1000;
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // The first completion waits 1000 ms and then sets refreshRateFirst to 5000; later
                // completions therefore take the else branch, until initCamera resets it to 1000.
                if (refreshRateFirst != refreshRate) {
                    autoFocusHandler.postDelayed(doAutoFocus, refreshRateFirst);
                    refreshRateFirst = refreshRate;
                } else {
                    autoFocusHandler.postDelayed(doAutoFocus, refreshRate);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // A menu item with id 1 releases the camera, reopens it and restarts the preview.
            case 1:
                releaseCamera();
                initCamera();
                mCamera.startPreview();
                returnValue = true;
                break;
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            finalResult = null;

            mp = MediaPlayer.create(this, R.raw.camera_click);
            mp.setVolume(5.0f, 5.0f);
            //Change actionbar

            ActionBar ab = getActionBar();

            ab.setTitle(getResources().getString(R.string.ActionBarTitle_QRScanner));
            ab.setSubtitle(getResources().getString(R.string.QRScanner_Msg));
            ab.setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.scan);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            preview = (FrameLayout) findViewById(R.id.cameraPreview);
            initCamera();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera freed in onPause.
        if (mCamera == null && preview != null) {
            // Right after onCreate the camera is already open, so nothing is reopened; a null
            // preview means onCreate stopped before finding the layout.
            initCamera();
            previewing = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    public static Camera getCameraInstance() {
        Camera cam = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera; any failure
            // leaves null.
            cam = Camera.open();
        } catch (Exception e) {
        }
        return cam;
    }

    private void initCamera() {
        // Resets the first delay so each newly opened camera starts with the 1000 ms autofocus
        // interval.
        refreshRateFirst = 1000;
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);

        // Removes the preview of an earlier camera before adding the new one, so the layout holds
        // a single preview.
        if (preview.getChildCount() > 0)
            preview.removeAllViews();
        preview.addView(mPreview);
    }

    private void releaseCamera() {
        try {

            if (mCamera != null) {
                // previewing is cleared first so a pending doAutoFocus leaves this camera alone,
                // and mCamera is nulled so onResume knows to reopen it.
                previewing = false;
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses a fresh reader for each frame and returns null when the frame holds no code or decoding
     * throws.
     */
    private Result decode(byte[] data, int width, int height) {
        MultiFormatReader reader = new MultiFormatReader();
        Result result = null;
        try {
            // The whole frame is used, starting at 0,0 and spanning the preview width and height.
            PlanarYUVLuminanceSource source =
                    buildLuminanceSource(data, 0, 0, width, height);

            if (source != null) {


                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                try {
                    result =
                            reader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // no code found in this frame
                    return result;
                } finally {
                    // reset runs on every path after decodeWithState, including the early return
                    // when no code is found.
                    reader.reset();
                }
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Builds a luminance source for the given region of a camera frame.
     *
     * @param data   Full camera frame data
     * @param left   Left coordinate of desired intersection
     * @param top    Top coordinate of desired intersection
     * @param width  The width of desired intersection
     * @param height The height of desired intersection
     * @return the luminance source for the region
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int left, int top, int width, int height) {
        // The rectangle spans left to left+width and top to top+height; false turns off horizontal
        // mirroring of the luminance data.
        Rect rect = new Rect(left, top, left + width, top + height);
        return rect == null ? null : new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
