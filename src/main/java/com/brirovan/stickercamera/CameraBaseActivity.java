package com.brirovan.stickercamera;

import android.app.Activity;
import android.os.Bundle;

import com.brirovan.stickercamera.util.FileUtils;

/**
 * Base of the photo editing screens. It points FileUtils at this app's storage before a screen
 * writes its working files there.
 */
public class CameraBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.getInst().init(getApplicationContext());
    }
}
