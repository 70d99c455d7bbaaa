/*
 * RelativeLayout whose offsetTopAndBottom always passes 0 upward, so vertical offset requests
 * never move it.
 */
package com.brirovan.firstsmile;

import android.content.Context;
import android.widget.RelativeLayout;

public class FixedRelativeLayout extends RelativeLayout {
    public FixedRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(0);
    }
}
