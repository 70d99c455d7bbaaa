/*
 * Inflates its layout and finishes right away, so it closes as soon as it is started.
 */
package com.brirovan.firstsmile;

import android.app.Activity;
import android.os.Bundle;

public class TransparentExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_exit);
                finish();
    }
}
