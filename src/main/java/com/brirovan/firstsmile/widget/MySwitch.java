/*
 * A Switch with no added behaviour; its one constructor passes the context and attributes through.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch.
 */
public class MySwitch extends Switch {

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
