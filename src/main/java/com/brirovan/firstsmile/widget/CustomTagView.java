package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The label panel of a photo tag; its background marks the tag's kind.
 */
public class CustomTagView extends RelativeLayout {

    public CustomTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
