package com.brirovan.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Takes one still picture with the camera held by CameraManager, at the capture size it chose.
 * The JPEG bytes go to the given PictureCallback, which rotates and saves them.
 */
@SuppressWarnings("deprecation")
public class PhotographerManager {

    private final CameraManager cameraManager;
    private final MySurfaceView surfaceView;
    private final Camera.ShutterCallback shutterCallback;
    private final Camera.PictureCallback pictureCallback;
    private final SkyzCamera activity;
    private boolean taking = false;

    public PhotographerManager(CameraManager cameraManager, MySurfaceView surfaceView, Camera.ShutterCallback shutterCallback,
                               Camera.PictureCallback pictureCallback, SkyzCamera activity) {
        this.cameraManager = cameraManager;
        this.surfaceView = surfaceView;
        this.shutterCallback = shutterCallback;
        this.pictureCallback = pictureCallback;
        this.activity = activity;
    }

    /**
     * A second press while a capture is running is ignored. The preview stops after the capture,
     * and the callback finishes the screen.
     */
    public void takePicture() {
        Camera camera = cameraManager.getCamera();
        if (camera == null || taking || activity.isFinishing() || surfaceView.getHolder().getSurface() == null)
            return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = cameraManager.getDefaultSize();
            if (size != null && containsSize(parameters.getSupportedPictureSizes(), size))
                parameters.setPictureSize(size.width, size.height);
            parameters.setJpegQuality(100);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        taking = true;
        try {
            camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    taking = false;
                    pictureCallback.onPictureTaken(data, camera);
                }
            });
        } catch (RuntimeException e) {
            taking = false;
            e.printStackTrace();
        }
    }

    private boolean containsSize(List<Camera.Size> sizes, Camera.Size size) {
        if (sizes == null)
            return false;
        for (Camera.Size s : sizes) {
            if (s.width == size.width && s.height == size.height)
                return true;
        }
        return false;
    }
}
