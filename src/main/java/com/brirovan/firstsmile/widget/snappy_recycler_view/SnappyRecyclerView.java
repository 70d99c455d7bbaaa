/*
 * A RecyclerView that snaps to whole items when its layout manager implements
 * ISnappyLayoutManager. A fling becomes a smooth scroll to the position the manager picks from the
 * velocity. When a touch ends with no scroll in progress, the view settles on the manager's
 * fix-scroll position. A flag can block all touch input, including input to child views.
 */
package com.brirovan.firstsmile.widget.snappy_recycler_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    //To make one item at narrow position.
    public boolean fling(int velocityX, int velocityY) {
        final LayoutManager lm = this.getLayoutManager();
        boolean ret;
        // Returns true without a real fling, so the only movement is the smooth scroll to the
        // computed item.
        if (lm instanceof ISnappyLayoutManager) {
            super.smoothScrollToPosition(((ISnappyLayoutManager) getLayoutManager()).getPositionForVelocity(velocityX, velocityY));
            ret = true;
        } else {
            ret = super.fling(velocityX, velocityY);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final boolean ret = super.onTouchEvent(e);
        final LayoutManager lm = this.getLayoutManager();

        if (lm instanceof ISnappyLayoutManager && (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)) {

            // An idle state after the touch ends means no fling has started a scroll, so the drag
            // is snapped here instead.
            if (this.getScrollState() == SCROLL_STATE_IDLE) {
                this.smoothScrollToPosition(((ISnappyLayoutManager) lm).getFixScrollPos());
            }
        }
        return ret;
    }


    boolean isTouchEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When touch is disabled, the event returns false before super is called, so neither this
        // view nor its children receive it.
        return isTouchEnabled && super.dispatchTouchEvent(ev);
    }

    public void setTouchEnabled(boolean flag) {
        this.isTouchEnabled = flag;
    }
}
