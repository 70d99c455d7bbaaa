/*
 * Wraps the legacy android.hardware.Camera API: it opens a camera of the chosen facing, picks a
 * capture size and a preview size by aspect ratio, attaches the preview to a SurfaceHolder with a
 * computed display rotation, and drives a blinking torch. The expected order is initSize, which
 * opens the camera and fills the size fields, then startCamera, which reads previewSize and
 * orientation, then rePreview, which starts the preview. The changeCamera and
 * reInitAllForCertainDevices methods replay that sequence after closeCamera. Every method shares
 * the one camera field, and initSize, startCamera and onTheTourch use it without a null check.
 */
package com.brirovan.camera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    /**
     * Held from onTheCamera until closeCamera; null means no camera is open, and onTheCamera only
     * opens one when it sees null.
     */
    private Camera camera=null;

    /**
     * Capture size chosen by initSize from picture sizes in PHOTOGRAPHY mode or video sizes in
     * VIDEO mode; it is not cleared between initSize calls.
     */
    private Camera.Size defaultSize=null;

    public Camera.Size previewSize=null;

    public int cameraFacingType = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * allRatio.get(i) is the reduced ratio string of allSize.get(i), so the two lists must stay
     * the same length and order for findDefaultSize to match by index.
     */
    private ArrayList<Camera.Size> allSize=null;

    private ArrayList<String> allRatio=null;

    /**
     * Same index pairing as allSize and allRatio, but for preview sizes, read by findPreviewSize.
     */
    private ArrayList<Camera.Size> allPreviewSize=null;

    private ArrayList<String> allPreviewRatio=null;

    /**
     * Rotation code 0 to 3, mapped to 0, 90, 180 or 270 degrees in setCameraDisplayOrientation;
     * initSize resets it to -1, which makes startCamera use a fixed 90-degree display rotation
     * instead.
     */
    public int orientation;

    public boolean appliedRotation=false;

    /**
     * Entries are wrapped in commas, and setCameraDisplayOrientation wraps Build.MODEL the same
     * way, so contains matches whole model names rather than a name that is a substring of
     * another.
     */
    public static String cameraOrientationDevices = ",Nexus 6P,Nexus 5X,";

    private int  mInterval = 500; // flash toggle interval in milliseconds
    private Handler mHandler;
    /**
     * Torch state last applied by mTorchToggler; each run flips it.
     */
    private boolean isTourch = false;

    /**
     * Opens the camera if needed, builds the size and ratio lists, then tries ratioToFind in order
     * and stops at the first ratio for which a size exists. The trailing "-1" entry always
     * succeeds by taking the first listed size. Because orientation is reset here, callers wanting
     * a computed rotation must assign orientation after this call.
     */
    public void initSize(SkyzCamera.MODE mode){
        orientation = -1;
        onTheCamera();
        Camera.Parameters parameters =camera.getParameters();

        // Photo mode tries 16:9 first; video mode below reorders the list to try 4:3 first.
        String[] ratioToFind = {"16:9","4:3","5:3","1:1","-1"};
        List<Camera.Size> sizes = null;
        if(mode== SkyzCamera.MODE.PHOTOGRAPHY){
            sizes=parameters.getSupportedPictureSizes();
        }else if(mode == SkyzCamera.MODE.VIDEO){
            sizes=parameters.getSupportedVideoSizes();
            ratioToFind = new String[] {"4:3","5:3","16:9","1:1","-1"};
            // A null video size list makes video mode choose from the preview sizes instead.
            if(sizes==null){
                sizes=parameters.getSupportedPreviewSizes();
            }
        }


        allSize = new ArrayList<>();
        allRatio = new ArrayList<>();

        for (int i=0;i<sizes.size();i++) {
            Camera.Size tempSize = sizes.get(i);
            int t_width = tempSize.width;
            int t_height=tempSize.height;
            // Dividing by the GCD gives the ratio string, e.g. 1920x1080 has GCD 120 and yields
            // "16:9", 1440x1080 has GCD 360 and yields "4:3", 800x480 yields "5:3"; these strings
            // must equal ratioToFind entries exactly.
            int t_gcd = calcGCD(t_width, t_height);
            int t_width_partial = t_width/t_gcd;
            int t_height_partial = t_height/t_gcd;
            int t_size = t_width*t_height;
            String t_ratio = t_width_partial+":"+t_height_partial;
            allRatio.add(t_ratio);
            allSize.add(tempSize);
        }
        for (int i=0;i<ratioToFind.length;i++) {
            if (findDefaultSize(ratioToFind[i])) break;
        }


        // The same ratio order is applied to preview sizes independently, so the preview ratio can
        // differ from the capture ratio when a ratio exists in only one of the lists.
        List<Camera.Size> sizesPreview=parameters.getSupportedPreviewSizes();

        allPreviewSize = new ArrayList<>();
        allPreviewRatio = new ArrayList<>();

        for (int i=0;i<sizesPreview.size();i++) {
            Camera.Size tempSize = sizesPreview.get(i);
            int t_width = tempSize.width;
            int t_height=tempSize.height;
            int t_gcd = calcGCD(t_width, t_height);
            int t_width_partial = t_width/t_gcd;
            int t_height_partial = t_height/t_gcd;
            int t_size = t_width*t_height;
            String t_ratio = t_width_partial+":"+t_height_partial;
            allPreviewRatio.add(t_ratio);
            allPreviewSize.add(tempSize);
        }
        for (int i=0;i<ratioToFind.length;i++) {
            if (findPreviewSize(ratioToFind[i])) break;
        }
    }

    /**
     * Returns false only when no size has the ratio, letting initSize try the next one. Example:
     * for "16:9" with 1280x720 and 1920x1080 listed, 1080 beats 720 so 1920x1080 is kept; on equal
     * heights the earlier size stays because the test is strictly greater.
     */
    private boolean findDefaultSize(String theRatio){
        boolean result = false;
        if(theRatio.equals("-1")){
            defaultSize=allSize.get(0);
            result=true;
        }else{
            if(allRatio.indexOf(theRatio)==-1){
                result=false;
            }else{
                // pick the largest height for this ratio
                int maxHeight=0;
                for (int i=0;i<allSize.size();i++) {
                    Camera.Size tempSize = allSize.get(i);
                    if(theRatio.equals(allRatio.get(i))&&tempSize.height>maxHeight){
                        maxHeight = tempSize.height;
                        defaultSize=tempSize;
                    }
                }
                if(defaultSize==null){
                    defaultSize = allSize.get(0);
                }
                result=true;
                return result;
            }
        }
        return result;
    }

    /**
     * Same selection as findDefaultSize, over the preview lists and writing previewSize.
     */
    private boolean findPreviewSize(String theRatio){
        boolean result = false;
        if(theRatio.equals("-1")){
            previewSize=allPreviewSize.get(0);
            result=true;
        }else{
            if(allPreviewRatio.indexOf(theRatio)==-1){
                result=false;
            }else{
                // pick the largest height for this ratio
                int maxHeight=0;
                for (int i=0;i<allPreviewSize.size();i++) {
                    Camera.Size tempSize = allPreviewSize.get(i);
                    if(theRatio.equals(allPreviewRatio.get(i))&&tempSize.height>maxHeight){
                        maxHeight = tempSize.height;
                        previewSize=tempSize;
                    }
                }
                if(previewSize==null){
                    previewSize = allPreviewSize.get(0);
                }
                result=true;
                return result;
            }
        }
        return result;
    }

    /**
     * Uses BigInteger.gcd; the result divides both dimensions exactly, e.g. 640 and 480 give 160,
     * so 640x480 reduces to "4:3".
     */
    private int calcGCD(int number1, int number2){
        BigInteger b1 = new BigInteger(""+number1);
        BigInteger b2 = new BigInteger(""+number2);
        BigInteger gcd = b1.gcd(b2);
        return gcd.intValue();
    }

    /**
     * Does nothing while a camera is held. Opens the first camera whose facing equals
     * cameraFacingType and stops looking after that match. If no camera matches
     * or open throws, camera stays null.
     */
    public void onTheCamera(){
        if(camera==null){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
                int numberOfCameras = Camera.getNumberOfCameras();
                for(int i=0;i<numberOfCameras;i++){
                    Camera.CameraInfo info =  new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if(info.facing == cameraFacingType){
                        try {
                            camera = Camera.open(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                }
            }else{
                // Without per-camera enumeration, Camera.open() opens the default camera and
                // cameraFacingType is ignored.
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires previewSize from initSize. It never calls startPreview; rePreview does that
     * afterwards.
     */
    public void startCamera(SurfaceHolder surfaceHolder){
        onTheCamera();
        Camera.Parameters parameters =camera.getParameters();
        try{
            if(orientation<=-1){
                camera.setDisplayOrientation(90);
            }else{
                setCameraDisplayOrientation(camera);
            }
            camera.setPreviewDisplay(surfaceHolder);
        }catch(IOException e){
            e.printStackTrace();
            camera.release();
            camera=null;
            return;
        }
        try {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
        }catch (Exception e){
            e.printStackTrace();
            parameters.setPreviewSize(640, 480);
            camera.setParameters(parameters);
        }
    }

    /**
     * The sensor mounting angle is read from the first back-facing camera's info, whichever lens
     * is open, and combined with the rotation code to get the display orientation.
     */
    public void setCameraDisplayOrientation(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        int rotation = 0;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(getBackFacingCameraId(), camInfo);

        // Codes outside 0 to 3 leave rotation at 0.
        switch (orientation){
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
        }

        String m = "," + Build.MODEL + ",";

        int result;
        // On listed models with the front lens, e.g. sensor 270 and rotation 90 give (270+90)%360
        // = 0, then (360-0)%360 = 0; the outer % 360 turns 360 into 0.
        if(cameraFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraOrientationDevices.contains(m)){
            Log.d("test", "facing front " + camInfo.orientation);
            result = (camInfo.orientation + rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            // Adding 360 keeps the value non-negative, e.g. sensor 90 with rotation 270 gives
            // (90-270+360)%360 = 180, and with rotation 0 gives 90.
            result = (camInfo.orientation - rotation + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    /**
     * Index of the first back-facing camera, or -1 if there is none.
     */
    private int getBackFacingCameraId(){
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for(int i=0;i<numberOfCameras;i++){
            Camera.CameraInfo info =  new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public Camera.Size  getDefaultSize(){
        return defaultSize;
    }

    public Camera.Size getPreviewSize(){
        return previewSize;
    }

    /**
     * The preview is stopped before release, and nulling the field lets onTheCamera open a camera
     * again.
     */
    public void closeCamera(){
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera=null;
    }

    /**
     * Stops and then starts the preview; after startCamera this is the call that actually starts
     * it.
     */
    public void rePreview(){
        if (camera == null) return;
        camera.stopPreview();
        camera.startPreview();
    }

    public boolean isUseBackCamera(){
        if(cameraFacingType==Camera.CameraInfo.CAMERA_FACING_BACK){
            return true;
        }else{
            return false;
        }
    }

    public void useBackCamera(){
        cameraFacingType =Camera.CameraInfo.CAMERA_FACING_BACK;

    }

    public void useFrontCamera(){
        cameraFacingType =Camera.CameraInfo.CAMERA_FACING_FRONT;

    }

    /**
     * Toggles the lens and runs the full re-init; orientation stays at the -1 set by initSize, so
     * the display rotation is the fixed 90 degrees.
     */
    public void changeCamera(SurfaceHolder surfaceHolder,SkyzCamera.MODE mode){
        if(cameraFacingType==Camera.CameraInfo.CAMERA_FACING_BACK){
            useFrontCamera();
        }else if(cameraFacingType ==Camera.CameraInfo.CAMERA_FACING_FRONT){
            useBackCamera();
        }
        closeCamera();
        initSize(mode);
        startCamera(surfaceHolder);
        rePreview();
    }

    public void changeCamera(SurfaceHolder surfaceHolder,SkyzCamera.MODE mode, int orientation){
        if(cameraFacingType==Camera.CameraInfo.CAMERA_FACING_BACK){
            useFrontCamera();
        }else if(cameraFacingType ==Camera.CameraInfo.CAMERA_FACING_FRONT){
            useBackCamera();
        }
        closeCamera();
        initSize(mode);
        // Must follow initSize, which resets orientation to -1; assigning it earlier would be
        // overwritten.
        this.orientation = orientation;
        startCamera(surfaceHolder);
        rePreview();
    }

    /**
     * Same re-init sequence as changeCamera without switching lenses, with orientation set after
     * initSize for the same reason.
     */
    public void reInitAllForCertainDevices(SurfaceHolder surfaceHolder,SkyzCamera.MODE mode,int orientation){
        closeCamera();
        initSize(mode);
        this.orientation = orientation;
        startCamera(surfaceHolder);
        rePreview();
    }

    public Camera getCamera(){
        return camera;
    }

    /**
     * Each run flips the torch and reposts itself after mInterval, so at 500 ms the torch is on
     * for 500 ms and off for 500 ms until stopRepeatingTask removes the callback.
     */
    Runnable mTorchToggler = new Runnable() {
        @Override
        public void run() {
            isTourch = !isTourch;
            onTheTourch(isTourch);
            mHandler.postDelayed(mTorchToggler, mInterval);
        }
    };

    public void keepFlashing(boolean wanFlash){
        if(wanFlash){
            startRepeatingTask();
        }else{
            stopRepeatingTask();
        }
    }

    /**
     * Exceptions from setParameters are swallowed, so a device that rejects torch mode simply
     * stays dark.
     */
    public void onTheTourch(boolean wanFlash){
        if(wanFlash){
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            try {
                camera.setParameters(p);
            }catch (Exception e){

            }
        }else{
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                camera.setParameters(p);
            }catch (Exception e){

            }
        }
    }

    /**
     * Only the first call starts the chain, so calling it while flashing adds no second toggler.
     * new Handler() binds to the calling thread's Looper, and the first run executes right away,
     * turning the torch on.
     */
    void startRepeatingTask() {
        if(mHandler==null){
            mHandler = new Handler();
            mTorchToggler.run();
        }
    }

    void stopRepeatingTask() {
        // Forcing the torch off before removing the callback keeps a stop that lands mid-cycle
        // from leaving it lit; clearing mHandler lets startRepeatingTask start again.
        onTheTourch(false);
        if(mHandler!=null){
            mHandler.removeCallbacks(mTorchToggler);
        }
        mHandler = null;
    }

    /**
     * Returns false when no camera is open, no current flash mode is reported, no modes are
     * listed, or "off" is the only mode.
     */
    public boolean hasFlash() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }
        return true;
    }
}
