/*
 * Binds the camera it is given to this view's surface through holder callbacks. Creation attaches
 * the display. Each size or format change stops the preview, reapplies rotation, display and frame
 * callback, restarts it and asks for one focus pass. A null camera turns both callbacks into
 * no-ops.
 */
package com.brirovan.firstsmile;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows a camera's preview in portrait. Every preview frame goes to the preview callback, and
 * autofocus starts once the preview runs.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera mCamera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        // Registering here means the camera is touched only from the holder callbacks, once a
        // surface exists.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stopping first lets display and callback be reset while no frames flow; on the first
            // change nothing runs yet, so the exception is ignored.
            mCamera.stopPreview();
        } catch (Exception e) {
            // no preview was running
        }
        try {
            // 90 degrees turns the sensor's landscape frames upright; autoFocus comes after
            // startPreview because focusing needs an active preview.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
