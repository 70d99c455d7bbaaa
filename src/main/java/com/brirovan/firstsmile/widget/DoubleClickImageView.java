/*
 * Feeds every touch event through a GestureDetector before the drawee's own touch handling. The
 * detector's confirmed single tap and double tap are turned into calls on two optional listeners,
 * and each listener is passed this view.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee view that tells a confirmed single tap from a double tap.
 */
public class DoubleClickImageView extends SimpleDraweeView {

    public interface OnSingleTapListener {
        void onSingleTap(View view);
    }

    public interface OnDoubleTapListener {
        void onDoubleTap(View view);
    }

    /**
     * Either listener may be null, and then that kind of tap is simply ignored.
     */
    private OnSingleTapListener onSingleTapListener;
    private OnDoubleTapListener onDoubleTapListener;
    private final GestureDetector gestureDetector;

    public DoubleClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap(DoubleClickImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    onDoubleTapListener.onDoubleTap(DoubleClickImageView.this);
                }
                return true;
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, but super still gets every event. The event counts
        // as handled if either of them took it.
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
