package com.brirovan.firstsmile.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * ClickableSpan drawn in the link colour but without the underline.
 */
public abstract class NonUnderlinedClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
