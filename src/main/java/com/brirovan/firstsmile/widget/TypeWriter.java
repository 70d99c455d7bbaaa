package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can type its text out one character at a time.
 */
public class TypeWriter extends TextView {

    private CharSequence mText;
    private int mIndex;
    private long mDelay = 150;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            TypeWriter.super.setText(mText.subSequence(0, mIndex++), BufferType.NORMAL);
            if (mIndex <= mText.length()) {
                mHandler.postDelayed(this, mDelay);
            }
        }
    };

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text from empty, adding one character every character delay.
     */
    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        super.setText("", BufferType.NORMAL);
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    /**
     * Shows text at once, stopping any typing in progress.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mHandler != null) {
            mHandler.removeCallbacks(characterAdder);
        }
        super.setText(text, type);
    }
}
