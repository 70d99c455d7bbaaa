package com.brirovan.firstsmile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text laid over a photo.
 */
public class PEWTextView extends TextView {

    public PEWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
