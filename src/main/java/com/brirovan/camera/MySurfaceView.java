/*
 * Ties the camera's lifetime to this preview surface through the holder callbacks it registers.
 * When the surface appears, CameraManager opens the camera on the holder and preview starts. A
 * size change restarts preview through rePreview. When the surface goes, CameraManager closes the
 * camera. All three callbacks catch and print exceptions, so a camera failure never leaves a
 * callback by throwing.
 */
package com.brirovan.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * Preview surface for SkyzCamera. The camera preview starts when the surface is created and the
 * camera is released when it is destroyed, so leaving the screen frees the camera.
 */
@SuppressWarnings("deprecation")
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final CameraManager cameraManager;

    public MySurfaceView(SkyzCamera activity, CameraManager cameraManager, RelativeLayout.LayoutParams layoutParams) {
        super(activity);
        this.cameraManager = cameraManager;
        setLayoutParams(layoutParams);
        // Registering this view is what drives the camera; without it none of the three callbacks
        // below would run.
        getHolder().addCallback(this);
        // Older platform levels need the push-buffers type for a camera preview surface; newer
        // ones ignore this call.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraManager.startCamera(holder);
            Camera camera = cameraManager.getCamera();
            // getCamera can still be null after startCamera, so preview is only started on a
            // camera that exists.
            if (camera != null)
                camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarting preview needs both a live surface and an open camera; without either, the
        // change is ignored.
        if (holder.getSurface() == null || cameraManager.getCamera() == null)
            return;
        try {
            cameraManager.rePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Closing is skipped when no camera is open, so a surface that never got a camera is torn
        // down quietly.
        if (cameraManager.getCamera() != null) {
            try {
                cameraManager.closeCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
