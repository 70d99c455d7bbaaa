/*
 * Runs a full-screen camera screen that takes one photo or records several short video clips, then
 * hands the saved file paths back to the launching activity. onCreate binds the views and calls
 * initPreviewArea, which rebuilds the preview surface and the mode's capture manager, and then
 * initIconAndPanel, which rewires the shared buttons for the current MODE. In photo mode,
 * releasing the capture button fires picCallBack, which rotates the JPEG, writes it to mFileTemp
 * and finishes with RESULT_OK. In video mode, the RecorderCallBack hooks onStartVideo and
 * onStopVideo drive a CountDownTimer that adds recorded milliseconds into CURRENT_LENGTH up to
 * MAX_LENGTH, and Done merges the clips with mp4parser. Every exit passes through the overridden
 * finish, which reads the shared RESULT_CODE, resultIntent, resultType, currentMode and the static
 * temp files to build the reply.
 */
package com.brirovan.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.WindowOrientationListener;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

/**
 * Implements RecorderCallBack so the RecorderManager built in video mode can call onStartVideo and
 * onStopVideo on this activity when a clip starts and stops.
 */
@SuppressWarnings("deprecation")
public class SkyzCamera extends Activity implements RecorderManager.RecorderCallBack {

    OrientationEventListener orientationListener;

    public static String IMAGE = "IMAGE";
    public static String VIDEO = "VIDEO";
    /**
     * Static, so the value outlives a single instance; initIconAndPanel sets it for each mode and
     * finish always sends it back as the "resultType" extra.
     */
    private static String resultType = IMAGE;

    private MySurfaceView videoSurface = null;

    public enum MODE {VIDEO, PHOTOGRAPHY}

    private RecorderManager recorderManager = null;
    private PhotographerManager photoGraphyManager = null;

    CameraManager cameraManager;
    private RelativeLayout videoSurfaceContainer = null, pnlTop = null;
    private LinearLayout pnlControl = null, guideControl = null, pnlSubControl = null, pnlTimeline = null;
    private ProgressView progressView = null;

    private ImageButton btnMainCapture = null, btnLeft = null, btnRight = null, btnSound = null,
            btnSwitch = null, btnFlash = null,
            btnClose = null;

    private TextView btnDone = null, lblTitle = null, txtHold = null;

    private int deviceWidth = 0, deviceHeight = 0, previewSize = 0, previewTopMargin = 0;
    /**
     * Flipped only by setSoundLooping; onPause calls that method while this is true, so leaving
     * the screen turns the looping sound off and resets the icon.
     */
    private boolean SOUND_ON = false;

    private MODE currentMode = null;

    /**
     * Only the wanted flash state; it is applied to the camera through keepFlashing when the
     * capture button is pressed in photo mode.
     */
    private boolean flashing = false;

    /**
     * Read from the launching intent's "Selection" extra; getExtras() returns null when the intent
     * carries no extras, so the caller has to supply a bundle.
     */
    int SectionSelection = 0;
    WindowOrientationListener winListenner;

    /**
     * Degrees used to rotate a captured photo; starts at 90 and changes only if the orientation
     * listener is enabled and reports a rotation.
     */
    int currentRotation = 90;
    int height = 0;

    AppEventsLogger logger;

    /**
     * Camera guide
     */
    TextView lbltxt0, lbltxt1, lbltxt2, lbltxt3;
    ImageButton guide_btnSound, guide_btnFlash;
    private ImageView imgArrow, imgArrow1, imgArrowRight;
    /**
     * Set before the guide dialog is built; once true, refreshIconSize also gives guideControl the
     * control panel's layout, and guideControl is null until ShowCameraGuide runs.
     */
    private boolean showGuide = false;
    /**
     * Together with orientationForCertainDevices, records the display rotation at the first camera
     * switch; initPreviewArea reuses that value for device models listed in
     * cameraOrientationDevices, and it stays 0 if no switch has happened.
     */
    public boolean isRotationSet = false;
    public int orientationForCertainDevices;

    private TourGuide mTutorialHandler;


    @Override
    protected void onDestroy() {
        // The listener is created in every onCreate, so disabling it here needs no null check,
        // even when it was never enabled.
        winListenner.disable();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Progress_Hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calling the toggle while sound is on flips it to off, which stops PlayRing and restores
        // the muted icon.
        if (SOUND_ON)
            setSoundLooping();
        // Closes the non-cancelable "Processing" dialog so it cannot stay over the screen after
        // the activity leaves the foreground.
        Progress_Hide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen-view hit on every resume; the tracker is created in onCreate, which
        // always runs before the first onResume.
        tracker.setScreenName("Camera");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private Tracker tracker;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skyz_camera);

        // Analytics tracker used here for screen views and in finish for capture events.
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

        // Creates the CameraManager lazily; the rest of onCreate and every preview rebuild go
        // through this one instance.
        cameraManager = getCameraManager();

        // Bind UI.
        videoSurfaceContainer = (RelativeLayout) findViewById(R.id.videoSurfaceContainer);
        pnlTop = (RelativeLayout) findViewById(R.id.pnlTop);

        btnMainCapture = (ImageButton) findViewById(R.id.btnMainCapture);
        btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        btnRight = (ImageButton) findViewById(R.id.btnRight);

        btnSound = (ImageButton) findViewById(R.id.btnSound);
        btnSwitch = (ImageButton) findViewById(R.id.btnSwitch);
        btnFlash = (ImageButton) findViewById(R.id.btnFlash);

        btnDone = (TextView) findViewById(R.id.btnDone);
        btnClose = (ImageButton) findViewById(R.id.btnClose);

        pnlControl = (LinearLayout) findViewById(R.id.pnlControl);
        pnlSubControl = (LinearLayout) findViewById(R.id.pnlSubMenu);
        pnlTimeline = (LinearLayout) findViewById(R.id.pnlTimeline);
        progressView = (ProgressView) findViewById(R.id.progress);

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        txtHold = (TextView) findViewById(R.id.txtHold);

        // Configure UI.
        currentMode = MODE.PHOTOGRAPHY;

        // The launching intent must carry a bundle here, or getExtras() returns null and the
        // activity fails during creation.
        SectionSelection = getIntent().getExtras().getInt("Selection");

        // Sizes the camera for photo mode before any preview is laid out; initPreviewArea calls it
        // again for whichever mode is current.
        cameraManager.initSize(currentMode);

        // Must run before initPreviewArea, because calculatePreviewScale and refreshIconSize both
        // read deviceWidth and deviceHeight.
        initDeviceSize();
        initPreviewArea();

        winListenner = new WindowOrientationListener(getApplicationContext(), null) {
            @Override
            public void onProposedRotationChanged(int rotation) {
                // The display rotation maps to the degrees used to rotate the captured photo; for
                // example, ROTATION_0 gives 90. Any other value keeps the last rotation, which
                // starts at 90.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        currentRotation = 90;
                        break;
                    case Surface.ROTATION_90:
                        currentRotation = 0;
                        break;
                    case Surface.ROTATION_180:
                        currentRotation = 270;
                        break;
                    case Surface.ROTATION_270:
                        currentRotation = 180;
                        break;
                }
            }
        };

        // On devices without orientation sensing the listener stays off, so every photo is rotated
        // by the initial 90 degrees.
        if (winListenner.canDetectOrientation())
            winListenner.enable();

        // Waits for the first layout pass so btnSound has a real width, since ShowCameraGuide
        // sizes its overlay hole from that width.
        final ViewTreeObserver vto = btnSound.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once so the first-use check runs for one layout pass only, not
                // on every relayout.
                btnSound.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                // A missing settings row means the guide has never been shown; the row is written
                // before the guide opens, so it appears only on the first camera launch.
                General_Settings FirstUse = db.getSingleGenSettings(General.DBGenTblFirstTimeCamera);
                if (FirstUse == null) {
                    //show guide
                    db.updateGenSetings(General.DBGenTblFirstTimeCamera, "1", "");
                    showGuide = true;
                    ShowCameraGuide();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the system volume bar; the method returns
        // true for every key, so each one counts as handled even when it is passed on to super.
        AudioManager mAudioManager = null;
        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                super.onKeyDown(keyCode, event);
                break;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public void initDeviceSize() {
        // getSize fills the point with the display's usable width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        deviceWidth = size.x;
        deviceHeight = size.y;
    }

    public void initPreviewArea() {
        Camera.Size previewScreenSize, previewSizeScale;

        // Drops the previous preview surface before a mode or camera change, so only one surface
        // sits in the container.
        if (videoSurfaceContainer.getChildCount() > 0)
            videoSurfaceContainer.removeAllViews();

        cameraManager.initSize(currentMode);

        // Calculate preview size.
        previewScreenSize = cameraManager.getPreviewSize();

        // The preview's height goes in as the width argument and its width as the height, so the
        // camera size is fitted with its sides swapped.
        previewSizeScale = calculatePreviewScale(previewScreenSize.height, previewScreenSize.width);

        // The scaled height is kept because refreshIconSize subtracts it from deviceHeight to find
        // the room left for the controls.
        previewSize = previewSizeScale.height;

        // Has to run before the layout params below, because refreshIconSize, called at its end,
        // recomputes previewTopMargin, which setMargins then reads.
        initIconAndPanel();
        RelativeLayout.LayoutParams videoSurfaceLayoutParams = new RelativeLayout.LayoutParams(previewSizeScale.width, previewSizeScale.height);
        videoSurfaceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        videoSurfaceLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        videoSurfaceLayoutParams.setMargins(0, previewTopMargin, 0, 0);

        videoSurface = new MySurfaceView(this, cameraManager, videoSurfaceLayoutParams);

        videoSurfaceContainer.addView(videoSurface);

        // A finger-down on the preview asks for autofocus when the device has it; returning false
        // lets the touch continue, and any camera error is swallowed so a tap never crashes the
        // screen.
        videoSurface.setOnTouchListener(new OnTouchListener() {

            @SuppressLint({"InlinedApi", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                            cameraManager.getCamera().autoFocus(null);
                        }
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        // A new capture manager is built for the new surface on every rebuild, so the photo and
        // video managers never share a stale surface.
        if (currentMode == MODE.PHOTOGRAPHY) {
            photoGraphyManager = new PhotographerManager(cameraManager, videoSurface, shutterCallBack,
                    picCallBack, this);
            // Sets the media volume to half through PlayRing before the sound button can be used.
            PlayRing.setMediaVolumeToHalf(this);
        } else if (currentMode == MODE.VIDEO) {
            recorderManager = new RecorderManager(cameraManager, videoSurface, this, this);
            // Starts the progress bar's clip index again at zero for a fresh video session.
            progressView.setIndex(0);
        }

        // The model is framed by commas before the lookup, so a shorter name cannot match as part
        // of a longer listed name.
        String model = "," + Build.MODEL + ",";
        if (CameraManager.cameraOrientationDevices.contains(model)) {
            // Applies the rotation remembered at the first camera switch, or 0 if the camera was
            // never switched, and reinitialises the camera for these models.
            cameraManager.orientation = orientationForCertainDevices;
            cameraManager.reInitAllForCertainDevices(videoSurface.getHolder(), currentMode, orientationForCertainDevices);
        }
    }

    public void initIconAndPanel() {
        lblTitle.setText((""));
        // Close leaves through finish with the default RESULT_CANCELED unless a result has already
        // been set.
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (currentMode == MODE.PHOTOGRAPHY) {
            // Photo mode reports IMAGE; the video branch below switches it to VIDEO.
            resultType = IMAGE;

            btnMainCapture.setImageResource(R.drawable.capture_photo_button);
            btnLeft.setImageResource(R.drawable.gallery_ring);
            btnRight.setImageResource(R.drawable.video_ring);

            pnlSubControl.setVisibility(LinearLayout.VISIBLE);
            pnlTimeline.setVisibility(LinearLayout.INVISIBLE);

            btnDone.setVisibility(LinearLayout.INVISIBLE);

            // Hides the flash toggle entirely when the active camera has no flash.
            if (cameraManager.hasFlash())
                btnFlash.setVisibility(ImageButton.VISIBLE);
            else
                btnFlash.setVisibility(ImageButton.GONE);

            // Press applies the chosen flash state; release shows the progress dialog, turns flash
            // off and asks for a picture, which arrives later in picCallBack. Returning false
            // keeps the button's own pressed drawable working.
            btnMainCapture.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (currentMode == MODE.PHOTOGRAPHY) {
                            cameraManager.keepFlashing(flashing);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (currentMode == MODE.PHOTOGRAPHY) {
                            Progress_Show(getResources().getString(R.string.Processing));
                            cameraManager.keepFlashing(false);
                            photoGraphyManager.takePicture();
                        }
                    }

                    return false;
                }
            });

            btnFlash.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setFlashModeBySequence();
                }
            });

            btnSound.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSoundLooping();
                }
            });

            // The rotation is read before the switch so the first value can be stored for the
            // listed device models.
            btnSwitch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Remember the first display rotation for devices with camera orientation problems
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();

                    if (!isRotationSet) {
                        orientationForCertainDevices = rotation;
                        isRotationSet = true;
                    }

                    cameraManager.changeCamera(videoSurface.getHolder(), currentMode, rotation);
                }
            });

            // Switching to video shows the hold-to-record hint and rebuilds the preview, which
            // calls this method again with the video branch.
            btnRight.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtHold.setVisibility(TextView.VISIBLE);
                    currentMode = MODE.VIDEO;
                    initPreviewArea();
                }
            });

            btnLeft.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openGallery();
                }
            });
        } else {
            // In video mode the left button flips cameras and the right button goes back to photo
            // mode, the reverse of the photo layout.
            resultType = VIDEO;

            btnMainCapture.setImageResource(R.drawable.record_video_button);
            btnLeft.setImageResource(R.drawable.flip_camera_ring);
            btnRight.setImageResource(R.drawable.camera_ring);

            btnMainCapture.setVisibility(ImageButton.VISIBLE);
            btnLeft.setVisibility(ImageButton.VISIBLE);
            btnRight.setVisibility(ImageButton.VISIBLE);

            pnlSubControl.setVisibility(LinearLayout.INVISIBLE);
            pnlTimeline.setVisibility(LinearLayout.VISIBLE);

            // Done stays hidden until onStopVideo shows it after the first clip.
            btnDone.setVisibility(TextView.INVISIBLE);
            btnDone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs at least one clip and at least 1000 ms in total, or the screen just
                    // closes with the current result code. After merging, the recorder, progress
                    // bar and counter are reset, and the merged file in mFileTemp is returned
                    // unless writing it failed.
                    if (recorderManager.getVideoTempFiles().size() > 0 && CURRENT_LENGTH >= 1000) {
                        combineFiles();
                        //Clear Temp Files
                        recorderManager.reset();
                        progressView.reset();
                        CURRENT_LENGTH = 0;
                        formatTitle(MAX_LENGTH);

                        initIconAndPanel();

                        if (combineFailed)
                            finish();
                        else
                            finishWithResult(null);
                    }
                    else
                        finish();
                }
            });

            btnMainCapture.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Recording starts only while time remains under the cap; once it is
                        // reached, a press does nothing.
                        if (CURRENT_LENGTH < MAX_LENGTH) {
                            recorderManager.startRecord(true);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Releasing always stops the recorder, which in turn calls onStopVideo.
                        recorderManager.stopRecord();
                    }
                    return false;
                }
            });

            btnRight.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtHold.setVisibility(TextView.INVISIBLE);
                    currentMode = MODE.PHOTOGRAPHY;
                    initPreviewArea();
                }
            });

            btnLeft.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the overload without a rotation, then rebuilds the preview so surface,
                    // sizes and recorder match the new camera.
                    cameraManager.changeCamera(videoSurface.getHolder(), currentMode);
                    initPreviewArea();
                }
            });
        }

        refreshIconSize();
    }

    /**
     * Signals OK with a non-null empty intent, so finish returns "result_path" as "Gallery"
     * instead of a capture path, and that replacement intent carries no resultType extra.
     */
    private void openGallery(){
        resultIntent = new Intent();
        RESULT_CODE = RESULT_OK;
        finish();
    }

    /**
     * Moves the preview up from 48 dp in 5 dp steps until at least 100 dp remains for the
     * controls, at density 1 for these numbers. On an 800 px screen with a 720 px preview the
     * margin falls 43, 38 … 3, then is clamped to 0; height is 80, so endFlag is set and the next
     * pass forces 100 px.
     */
    private void refreshIconSize() {
        int CONTROL_MINIMUM = (int) dpToPxExactly(100, this);

        int pnlConrol_Height = 0, iconSizeDP = 0, iconSizeDPMain = 0;

        boolean endFlag = false;

        previewTopMargin = (int) dpToPxExactly(48, this);

        iconSizeDP = (int) dpToPxExactly(50, this);
        iconSizeDPMain = (int) dpToPxExactly(85, this);

        // Each pass lowers the margin before measuring, so even when there is room at once the
        // margin ends at 43 dp, not 48 dp.
        while (pnlConrol_Height < CONTROL_MINIMUM) {
            previewTopMargin -= (int) dpToPxExactly(5, this);

            if (previewTopMargin < 0)
                previewTopMargin = 0;

            // After the margin reaches 0 nothing more can be gained, so the next pass takes the
            // minimum height and ends the loop.
            if (!endFlag) {
                pnlConrol_Height = deviceHeight - previewSize - previewTopMargin;

                if (previewTopMargin == 0)
                    endFlag = true;
            } else
                pnlConrol_Height = CONTROL_MINIMUM;
        }

        RelativeLayout.LayoutParams pnlControlLayoutParams = (RelativeLayout.LayoutParams) pnlControl.getLayoutParams();
        pnlControlLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        pnlControlLayoutParams.height = pnlConrol_Height;
        pnlControl.setLayoutParams(pnlControlLayoutParams);

        // Keeps the guide dialog's panel the same size as the real control panel so its arrows
        // line up with the buttons.
        if (showGuide) {
            guideControl.setLayoutParams(pnlControlLayoutParams);
        }

        LinearLayout.LayoutParams btnLeftLayoutParams = (LinearLayout.LayoutParams) btnLeft.getLayoutParams();
        btnLeftLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        btnLeftLayoutParams.height = iconSizeDP;
        btnLeft.setLayoutParams(btnLeftLayoutParams);

        LinearLayout.LayoutParams btnRightLayoutParams = (LinearLayout.LayoutParams) btnRight.getLayoutParams();
        btnRightLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        btnRightLayoutParams.height = iconSizeDP;
        btnRight.setLayoutParams(btnRightLayoutParams);

        // The capture button lives in a RelativeLayout, unlike the side buttons, so its params are
        // cast to that type.
        RelativeLayout.LayoutParams btnMainCaptureLayoutParams = (RelativeLayout.LayoutParams) btnMainCapture.getLayoutParams();
        btnMainCaptureLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        btnMainCaptureLayoutParams.height = iconSizeDPMain;
        btnMainCapture.setLayoutParams(btnMainCaptureLayoutParams);
    }

    /**
     * Only toggles the wanted state and the icon; the camera is not told until the capture button
     * is pressed.
     */
    private void setFlashModeBySequence() {
        flashing = !flashing;
        if (flashing)
            btnFlash.setImageResource(R.drawable.camera_flash_on);
        else
            btnFlash.setImageResource(R.drawable.camera_flash_off);
    }

    /**
     * Plays or stops the PlayRing sound and swaps the sound icon to match the new state.
     */
    private void setSoundLooping() {
        SOUND_ON = !SOUND_ON;
        if (SOUND_ON) {
            btnSound.setImageResource(R.drawable.camera_sound_on);
            PlayRing.play(this);
        } else {
            btnSound.setImageResource(R.drawable.camera_sound_off);
            PlayRing.stop();
        }
    }

    /*
     * Camera
     */

    ShutterCallback shutterCallBack = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    PictureCallback picCallBack = new PictureCallback() {
        // The front camera swaps 90 and 270. For listed models a front-camera 270 becomes 450, the
        // same as 90. The image is then flipped vertically before rotating for the front camera
        // when the model is listed or the angle is 270. Example: front camera, currentRotation 90
        // gives 270, so rotate 270 with a flip.
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                int orientation = getScreenOrientation();
                if (!cameraManager.isUseBackCamera()) {
                    if (orientation == 90)
                        orientation = 270;
                    else if (orientation == 270)
                        orientation = 90;
                }
                // Picks a fresh timestamped ".jpg" file in mFileTemp before writing, since
                // currentMode is PHOTOGRAPHY here.
                setLocation();

                Bitmap bmOri = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix mtx = new Matrix();

                String model = "," + Build.MODEL + ",";
                if (CameraManager.cameraOrientationDevices.contains(model)) {
                    if (orientation == 270 && !cameraManager.isUseBackCamera())
                        orientation += 180;
                }

                mtx.setRotate(orientation);

                if (CameraManager.cameraOrientationDevices.contains(model) || orientation == 270) {
                    if (!cameraManager.isUseBackCamera()) {
                        mtx.preScale(1, -1);
                    }
                }

                // Builds the rotated, possibly mirrored copy with filtering; the full JPEG and
                // this copy are both in memory until recycled below.
                Bitmap bm = Bitmap.createBitmap(bmOri, 0, 0, bmOri.getWidth(),
                        bmOri.getHeight(), mtx, true);

                FileOutputStream fos = new FileOutputStream(mFileTemp);
                try {
                    // Re-encodes at JPEG quality 90, and the stream is closed even if compress
                    // throws.
                    bm.compress(CompressFormat.JPEG, 90, fos);
                } finally {
                    fos.close();
                }

                bmOri.recycle();
                bm.recycle();

                // Asks the media scanner to index the new file so galleries can see it; the
                // callback only logs the result.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{mFileTemp.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                // A null intent makes finish build the reply from mFileTemp.
                finishWithResult(null);

            } catch (Exception e) {
                Log.d("Test", e.toString());
                Progress_Hide();
            }
        }
    };

    /**
     * Defaults to canceled; only finishWithResult and openGallery change it to RESULT_OK before
     * finishing.
     */
    int RESULT_CODE = RESULT_CANCELED;
    Intent resultIntent = null;

    /**
     * Stores the intent and marks success before finishing, so finish can tell a capture result
     * (null) from a gallery result (non-null).
     */
    public void finishWithResult(Intent intent)
    {
        resultIntent = intent;
        RESULT_CODE = RESULT_OK;
        finish();
    }

    /**
     * Every exit, from Close, Done, gallery or capture, runs through here; the result extras are
     * built just before the real finish.
     */
    @Override
    public void finish() {
        logger = AppEventsLogger.newLogger(this);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("resultType", resultType);
        if (RESULT_CODE == RESULT_OK) {
            if(resultIntent == null) {

                // For a photo the thumbnail path is the photo itself; only video replaces it with
                // a separate JPEG.
                String p = mFileTemp.getAbsolutePath();
                String thumb = p;

                returnIntent.putExtra("result_path", p);

                // cameraType is 1 for a photo and 2 for a video.
                int type = 1;
                if (currentMode == MODE.VIDEO) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Camera Mode")
                            .setAction("Video Captured")
                            .setLabel("Camera Video")
                            .build());

                    logger.logEvent("Camera Video Captured");

                    type = 2;
                    try {
                        // If no thumbnail can be made or written, the exception is swallowed and
                        // thumb_path stays the video's own path.
                        Bitmap bm = ThumbnailUtils.createVideoThumbnail(p, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        FileOutputStream fos = new FileOutputStream(mFileTemp_Thumb);
                        try {
                            bm.compress(CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        thumb = mFileTemp_Thumb.getAbsolutePath();
                    } catch (Exception ex) {
                    }
                } else {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Camera Mode")
                            .setAction("Photo Captured")
                            .setLabel("Camera Photo")
                            .build());

                    logger.logEvent("Camera Photo Captured");
                }

                returnIntent.putExtra("cameraType", type);
                returnIntent.putExtra("thumb_path", thumb);
            }
            else
            {
                // The gallery path returns the intent from openGallery, so the resultType put
                // above is not part of it.
                returnIntent = resultIntent;
                returnIntent.putExtra("result_path", "Gallery");
            }
        }

        setResult(RESULT_CODE, returnIntent);
        super.finish();
    }

    /**
     * Static, so the latest files stay reachable across instances; setLocation replaces them
     * before each save.
     */
    static File mFileTemp, mFileTemp_Thumb;

    String TEMP_PHOTO_FILE_NAME = "", TEMP_VIDEO_THUMB = "";

    private void setLocation() {
        try {
            // Names come from the current time in milliseconds, so each capture or merge writes a
            // new file and older ones are not overwritten.
            TEMP_PHOTO_FILE_NAME = "capture_" + new java.util.Date().getTime();
            TEMP_VIDEO_THUMB = "thumb_" + new java.util.Date().getTime() + ".jpg";

            if (currentMode == MODE.PHOTOGRAPHY)
                TEMP_PHOTO_FILE_NAME += ".jpg";
            else
                TEMP_PHOTO_FILE_NAME += ".mp4";

            // On failure the stack trace is printed and mFileTemp keeps its previous value, so the
            // following write goes to the older file.
            mFileTemp = General.Storage_OpenExternal(getApplicationContext(), TEMP_PHOTO_FILE_NAME, true);

            // A thumbnail file is prepared only in video mode; photo mode keeps whatever
            // mFileTemp_Thumb held.
            if (currentMode == MODE.VIDEO)
                mFileTemp_Thumb = General.Storage_OpenExternal(getApplicationContext(), TEMP_VIDEO_THUMB, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* Initial Preview */

    public Camera.Size calculatePreviewScale(int width, int height) {
        // Fits the preview to the full screen width first, with the height from HeightCenter; if
        // that is taller than the screen, the height is pinned to the screen and the width is
        // worked out from it instead.
        int dWidth = deviceWidth;
        int dHeight = HeightCenter.findRatioHeight(width, height, dWidth);

        if (dHeight > deviceHeight) {
            dWidth = HeightCenter.findRatioWidth(width, height, deviceHeight);
            dHeight = deviceHeight;
        }
        // Camera.Size is an inner class of Camera, so an open camera from the manager is needed
        // just to create the value.
        return cameraManager.getCamera().new Size(dWidth, dHeight);
    }

    /**
     * Converts density-independent pixels to pixels using the display density; on a 3x screen, 100
     * dp gives 300 px.
     */
    public float dpToPxExactly(int dp, Context c) {
        Resources r = c.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Creates the manager on first use and returns the same instance after that.
     */
    public CameraManager getCameraManager() {
        if (cameraManager == null)
            cameraManager = new CameraManager();

        return cameraManager;
    }

    /**
     * Video
     */
    private final int MAX_LENGTH = 15050;
    /**
     * Milliseconds of video recorded across all kept clips; capped by MAX_LENGTH, which is also in
     * milliseconds.
     */
    private int CURRENT_LENGTH = 0;
    /**
     * Clips can be deleted and recording resumed until this reaches the cap.
     */
    private int JUMP_RATE = 50; // timer tick interval in milliseconds
    /**
     * Progress-bar pixels per recorded millisecond; a 1080 px screen gives 1080 / 15050 ≈ 0.0718,
     * so one second fills about 72 px.
     */
    private float ratio = 0;
    CountDownTimer CountDown = null;

    @Override
    public void onStartVideo() {
        btnDone.setVisibility(LinearLayout.INVISIBLE);
        changeLayout(true);
        ratio = (float) (deviceWidth / (double) MAX_LENGTH);
        if (CURRENT_LENGTH < MAX_LENGTH) {
            // The timer runs only for the time left; pre holds the previous reading so each tick
            // adds just the elapsed gap. With 5000 ms recorded it runs 10050 ms, and a first tick
            // at 10000 left adds 50 ms.
            CountDown = new CountDownTimer(MAX_LENGTH - CURRENT_LENGTH, JUMP_RATE) {
                long pre = MAX_LENGTH - CURRENT_LENGTH;

                @Override
                public void onFinish() {
                    // When the limit is reached the bar is filled, the recorder is stopped and the
                    // capture button is hidden so no more clips can start.
                    progressView.setWidth(MAX_LENGTH * ratio);
                    recorderManager.stopRecord();
                    lblTitle.setText("");
                    btnMainCapture.setVisibility(ImageButton.INVISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The title shows time remaining, not time recorded.
                    formatTitle(millisUntilFinished);
                    CURRENT_LENGTH += (pre - millisUntilFinished);
                    progressView.setWidth(CURRENT_LENGTH * ratio);
                    pre = millisUntilFinished;
                }
            };
            CountDown.start();
        }
    }

    /**
     * Shows remaining whole seconds as "00:SS": 9500 ms gives "9", padded to "00:09", and 15050
     * gives "00:15".
     */
    private void formatTitle(long millisUntilFinished) {
        String str = String.valueOf(millisUntilFinished / 1000);
        if (str.length() == 1)
            str = "0" + str;
        lblTitle.setText("00:" + str);
    }

    @Override
    public void onStopVideo() {
        // Done becomes usable after each clip; the timer is cancelled, and a new segment index is
        // started only if time remains.
        btnDone.setVisibility(LinearLayout.VISIBLE);
        changeLayout(false);
        CountDown.cancel();
        if (CURRENT_LENGTH < MAX_LENGTH)
            progressView.setIndex(progressView.getIndex() + 1);
    }

    /**
     * Shared by start and stop; during and after recording, the left button turns into delete and
     * the right (back to photo) is hidden.
     */
    public void changeLayout(boolean isStart) {
        if (isStart) {
            btnMainCapture.setImageResource(R.drawable.record_video_button_pressed);
        } else {
            btnMainCapture.setImageResource(R.drawable.record_video_button);
            btnMainCapture.setAlpha(1.0f);
        }
        btnRight.setVisibility(ImageButton.INVISIBLE);
        btnLeft.setImageResource(R.drawable.camera_delete);
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An index of -1 is skipped; otherwise the removed segment's pixel width is turned
                // back into milliseconds, so at 0.0718 px/ms a 72 px segment frees about 1000 ms,
                // and its temp clip is deleted.
                ProgressView.DeleteParamNode node = progressView.deleteOrSelect();
                if (node.index != -1) {
                    CURRENT_LENGTH -= (int) (node.width / ratio);
                    recorderManager.deleteTempVideo(node.index);
                    formatTitle(MAX_LENGTH - CURRENT_LENGTH);
                    btnMainCapture.setVisibility(ImageButton.VISIBLE);

                    // With every clip deleted, Done is hidden, because there is nothing left to
                    // merge.
                    if (CURRENT_LENGTH == 0)
                        btnDone.setVisibility(TextView.GONE);
                }
            }
        });

        refreshIconSize();
    }

    /**
     * Set only when writing the merged file fails; Done then closes the screen without returning a
     * file.
     */
    private boolean combineFailed = false;

    /**
     * Joins all clips in recorder order into one MP4 by appending the sound ("soun") tracks into
     * one track and the video ("vide") tracks into another; a clip that cannot be parsed is
     * skipped with a printed trace.
     */
    private void combineFiles() {
        try {
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (String file : recorderManager.getVideoTempFiles()) {
                try {
                    Movie m = MovieCreator.build(file);
                    for (Track t : m.getTracks()) {
                        if (t.getHandler().equals("soun"))
                            audioTracks.add(t);
                        if (t.getHandler().equals("vide"))
                            videoTracks.add(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Movie result = new Movie();

            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // Picks a new ".mp4" file for the output, since currentMode is VIDEO when Done is
            // tapped, and also prepares the thumbnail file that finish uses.
            setLocation();
            try {
                Container out = new DefaultMp4Builder().build(result);
                FileChannel fc = new RandomAccessFile(String.format(mFileTemp.getAbsolutePath()), "rw").getChannel();
                try {
                    out.writeContainer(fc);
                } finally {
                    fc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failure while building or writing the output marks the merge as failed;
                // unreadable input clips do not.
                combineFailed = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    ProgressDialog pdLoad = null;

    /**
     * Reuses a single dialog and makes it non-cancelable, so the user waits until the picture
     * callback or a lifecycle event hides it.
     */
    private void Progress_Show(String msg) {
        if (pdLoad == null)
            pdLoad = new ProgressDialog(this);
        pdLoad.setMessage(msg);
        pdLoad.setCancelable(false);
        pdLoad.setCanceledOnTouchOutside(false);

        if (!pdLoad.isShowing())
            pdLoad.show();
    }

    /**
     * Creates the dialog when absent so dismiss never runs on null, even if it was never shown.
     */
    private void Progress_Hide() {
        if (pdLoad == null)
            pdLoad = new ProgressDialog(this);
        pdLoad.dismiss();
    }

    /**
     * Returns the degrees set by the orientation listener, not the display's current rotation.
     */
    private int getScreenOrientation() {
        return currentRotation;
    }

    /**
     * The first-use guide puts a circular overlay on the sound button and opens a transparent
     * full-screen dialog. With a flash, the first tap moves the highlight to the flash button and
     * a second tap closes everything; without a flash, one tap closes it.
     */
    private void ShowCameraGuide() {

        // The hole radius comes from btnSound's width, which is why this runs only after the first
        // layout pass.
        Overlay overlay = new Overlay().setBackgroundColor(Color.parseColor("#D968C2CE"))
                .disableClick(true).disableClickThroughHole(true)
                .setStyle(Overlay.Style.Circle)
                .setHoleRadius(btnSound.getWidth() / 4)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTutorialHandler.cleanUp();
                    }
                });

        mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                .setOverlay(overlay)
                .playOn(btnSound);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_camera_sound);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // guideControl exists only after this point, which is why refreshIconSize checks showGuide
        // before using it.
        guideControl = (LinearLayout) dialog.findViewById(R.id.guideControl);

        dialog.show();

        lbltxt0 = (TextView) dialog.findViewById(R.id.lbltxt0);
        lbltxt1 = (TextView) dialog.findViewById(R.id.lbltxt1);
        lbltxt2 = (TextView) dialog.findViewById(R.id.lbltxt2);
        lbltxt3 = (TextView) dialog.findViewById(R.id.lbltxt3);
        imgArrow = (ImageView) dialog.findViewById(R.id.imgArrow);
        imgArrow1 = (ImageView) dialog.findViewById(R.id.imgArrow1);
        imgArrowRight = (ImageView) dialog.findViewById(R.id.imgArrowRight);
        guide_btnSound = (ImageButton) dialog.findViewById(R.id.guide_btnSound);
        guide_btnFlash = (ImageButton) dialog.findViewById(R.id.guide_btnFlash);

        lbltxt1.setText(getResources().getString(R.string.Guide_TapforSound));
        lbltxt3.setVisibility(TextView.VISIBLE);
        lbltxt2.setVisibility(TextView.GONE);
        imgArrowRight.setVisibility(ImageView.INVISIBLE);

        if (cameraManager.hasFlash()) {
            imgArrow.setVisibility(ImageView.VISIBLE);
            imgArrow1.setVisibility(ImageView.INVISIBLE);

            // First step of two: moves the highlight to flash, swaps texts and arrows, then wires
            // the second-step label to close the dialog and the overlay.
            lbltxt3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mTutorialHandler.cleanUp();
                    mTutorialHandler.playOn(btnFlash);

                    lbltxt3.setVisibility(TextView.GONE);
                    imgArrow.setVisibility(ImageView.INVISIBLE);

                    lbltxt2.setVisibility(TextView.VISIBLE);
                    imgArrowRight.setVisibility(ImageView.VISIBLE);

                    lbltxt0.setText(getResources().getString(R.string.Guide_MsgForCamera1));
                    lbltxt1.setText(getResources().getString(R.string.Guide_CameraMsgPartI));

                    lbltxt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mTutorialHandler.cleanUp();
                        }
                    });
                }
            });
        } else {
            imgArrow.setVisibility(ImageView.INVISIBLE);
            imgArrow1.setVisibility(ImageView.VISIBLE);

            // With no flash the guide has only one step, so the label turns into an acknowledgment
            // that closes both dialog and overlay.
            lbltxt3.setText(getResources().getString(R.string.Btn_OKGOTIT));

            lbltxt3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mTutorialHandler.cleanUp();
                }
            });
        }
    }

}
