/*
 * Records video in parts, each on the camera that CameraManager holds. startRecord unlocks that
 * camera and hands it to a new MediaRecorder, which writes to a timestamped file in a cache
 * subdirectory. stopRecord stops the recorder, relocks the camera through releaseRecorder and
 * appends the part's path to videoTempFiles. The recording flag keeps starts and stops paired.
 * reset discards the running part and every stored part, and deleteTempVideo removes one part by
 * index. getVideoTempFiles returns the live list, so callers see later changes.
 */
package com.brirovan.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the video in parts: each press of the capture button records one mp4 part, and
 * SkyzCamera joins the parts when the user is done. The list index of a part is the index of its
 * segment in the progress bar.
 */
@SuppressWarnings("deprecation")
public class RecorderManager {

    /**
     * Each callback fires only after a part really started or a running part stopped; a failed
     * start reports nothing.
     */
    public interface RecorderCallBack {
        void onStartVideo();

        void onStopVideo();
    }

    private final CameraManager cameraManager;
    private final MySurfaceView surfaceView;
    private final Activity activity;
    private final RecorderCallBack callBack;

    /**
     * Non-null only from a start until releaseRecorder.
     */
    private MediaRecorder mediaRecorder = null;
    /**
     * Set only once a start succeeds; cleared when the part is listed or discarded.
     */
    private String currentFile = null;
    private boolean recording = false;
    private final List<String> videoTempFiles = new ArrayList<String>();

    public RecorderManager(CameraManager cameraManager, MySurfaceView surfaceView, Activity activity, RecorderCallBack callBack) {
        this.cameraManager = cameraManager;
        this.surfaceView = surfaceView;
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * Starts one part. withAudio adds the microphone track. Nothing happens while a part is
     * recording or when the camera or the recorder cannot start.
     */
    public void startRecord(boolean withAudio) {
        if (recording)
            return;
        Camera camera = cameraManager.getCamera();
        if (camera == null)
            return;

        // The millisecond timestamp makes part names sort in start order.
        File file = new File(getTempDir(), "part_" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder can only take the camera once it is unlocked; releaseRecorder locks it
            // again, on the failure path too.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format, and encoders and sizes
            // after it, so this order must be kept.
            if (withAudio)
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // About 3 Mbit/s of H.264 at 30 frames per second; the audio track below is 96 kbit/s
            // mono AAC at 44.1 kHz.
            mediaRecorder.setVideoEncodingBitRate(3000000);
            mediaRecorder.setVideoFrameRate(30);
            Camera.Size size = cameraManager.getDefaultSize();
            // With no default size, the recorder keeps its own default video size.
            if (size != null)
                mediaRecorder.setVideoSize(size.width, size.height);
            if (withAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(96000);
                mediaRecorder.setAudioSamplingRate(44100);
                mediaRecorder.setAudioChannels(1);
            }
            mediaRecorder.setOrientationHint(getOrientationHint());
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            // Any failure from unlock to start lands in the catch. It releases the recorder,
            // relocks the camera and deletes the file, leaving recording false and the list
            // unchanged.
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            file.delete();
            return;
        }
        // State is set only after start succeeds, so stopRecord never stops a recorder that did
        // not start.
        currentFile = file.getAbsolutePath();
        recording = true;
        callBack.onStartVideo();
    }

    /**
     * Ends the running part. A part too short to hold a frame still takes its place in the list,
     * so the indexes stay in step with the progress bar; joining skips it.
     */
    public void stopRecord() {
        if (!recording)
            return;
        // Cleared before stopping, so a repeated call returns at the guard above.
        recording = false;
        try {
            // The exception stop throws for a part with no frame is only printed, so the part is
            // still listed below.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        videoTempFiles.add(currentFile);
        currentFile = null;
        callBack.onStopVideo();
    }

    /**
     * A running part is stopped and its file deleted instead of being listed. Every finished
     * part's file is then deleted and the list emptied.
     */
    public void reset() {
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
            if (currentFile != null)
                new File(currentFile).delete();
            currentFile = null;
        }
        for (String path : videoTempFiles)
            new File(path).delete();
        videoTempFiles.clear();
    }

    public void deleteTempVideo(int index) {
        // Out-of-range indexes are ignored. A removal shifts every later part down by one index.
        if (index < 0 || index >= videoTempFiles.size())
            return;
        new File(videoTempFiles.remove(index)).delete();
    }

    public List<String> getVideoTempFiles() {
        return videoTempFiles;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // The recorder is reset before release; the null marks that there is nothing left to
            // release.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // The camera is relocked after each release, so CameraManager can preview on it again; a
        // lock failure is only printed.
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sensor angle corrected by the display rotation: 90 for the usual back camera and 270
     * for the usual front camera in portrait.
     */
    private int getOrientationHint() {
        Camera.CameraInfo info = null;
        // Takes the first camera whose facing matches CameraManager's facing type. With no match,
        // a fixed 90 or 270 is returned.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo candidate = new Camera.CameraInfo();
            Camera.getCameraInfo(i, candidate);
            if (candidate.facing == cameraManager.cameraFacingType) {
                info = candidate;
                break;
            }
        }
        if (info == null)
            return cameraManager.isUseBackCamera() ? 90 : 270;

        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Worked examples: a front camera at 270 with the display at 90 gives (270+90)%360 = 0; a
        // back camera at 90 in portrait gives 90. Adding 360 keeps the back result non-negative,
        // e.g. 0 at rotation 270 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (info.orientation + degrees) % 360;
        return (info.orientation - degrees + 360) % 360;
    }

    private File getTempDir() {
        // The external cache is preferred; the internal cache is used when the external one is
        // unavailable.
        File base = activity.getExternalCacheDir();
        if (base == null)
            base = activity.getCacheDir();
        File dir = new File(base, "video_parts");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
