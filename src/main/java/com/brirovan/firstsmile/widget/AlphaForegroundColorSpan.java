/*
 * Scales a text span's colour alpha by a settable factor at draw time. getForegroundColor
 * multiplies the base colour's own alpha, so a base alpha of 200 with factor 0.5 draws at 100.
 * setAlpha does not redraw anything, so the text must be redrawn for a change to show.
 */
package com.brirovan.firstsmile.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * ForegroundColorSpan whose colour can be faded: setAlpha takes 0 (clear) to 1 (opaque).
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        // Out-of-range values are clamped, so 1.5 acts as 1 and −0.2 as 0.
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    @Override
    public int getForegroundColor() {
        int color = super.getForegroundColor();
        return Color.argb((int) (Color.alpha(color) * mAlpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(getForegroundColor());
    }
}
