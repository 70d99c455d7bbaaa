package com.brirovan.stickercamera.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.imagezoom.ImageViewTouch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Zoomable photo with stickers drawn over it. Stickers are drawn in list order, so the last one
 * is on top. A touch that starts on a sticker goes to that sticker (topmost first) until the
 * finger lifts; any other touch zooms or pans the photo and clears the selection.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

    private final List<MyHighlightView> mOverlayViews = new CopyOnWriteArrayList<MyHighlightView>();
    private MyHighlightView mSelectedView;
    private MyHighlightView mTouchView;

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHighlightView(MyHighlightView view) {
        if (!mOverlayViews.contains(view))
            mOverlayViews.add(view);
        invalidate();
    }

    /**
     * dispose also ends the view for good: it is unselected and takes no more touches. Without
     * dispose the view keeps its state and can be added again.
     */
    public void removeHightlightView(MyHighlightView view, boolean dispose) {
        mOverlayViews.remove(view);
        if (dispose) {
            if (mSelectedView == view)
                mSelectedView = null;
            if (mTouchView == view)
                mTouchView = null;
            view.dispose();
        }
        invalidate();
    }

    public void setSelectedHighlightView(MyHighlightView view) {
        if (mSelectedView != null && mSelectedView != view)
            mSelectedView.setSelected(false);
        mSelectedView = view;
        if (view != null)
            view.setSelected(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOverlayViews.isEmpty())
            return;
        Matrix imageMatrix = getImageViewMatrix();
        for (MyHighlightView view : mOverlayViews) {
            view.syncImageMatrix(imageMatrix);
            view.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchView = null;
            for (int i = mOverlayViews.size() - 1; i >= 0; i--) {
                MyHighlightView view = mOverlayViews.get(i);
                if (view.getHit(event.getX(), event.getY()) != MyHighlightView.NONE) {
                    mTouchView = view;
                    break;
                }
            }
            if (mTouchView == null && mSelectedView != null)
                setSelectedHighlightView(null);
        }

        if (mTouchView != null) {
            MyHighlightView view = mTouchView;
            view.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mTouchView == view && mOverlayViews.contains(view))
                setSelectedHighlightView(view);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                mTouchView = null;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
