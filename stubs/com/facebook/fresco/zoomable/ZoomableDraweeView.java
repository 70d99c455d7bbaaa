/*
 * Each touch first refreshes the controller's view and image bounds, which are also refreshed
 * after each layout, then goes to the tap detector and to PinchZoomController. The controller
 * scales and pans its one Matrix in place and reports each change to a listener that invalidates
 * the view. onDraw concatenates that matrix before Fresco draws, and setController resets it to
 * identity.
 */
package com.facebook.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

/**
 * Stand-in for com.facebook.fresco.zoomable.ZoomableDraweeView, from Fresco's sample code, which is
 * not a served library. It is a real Fresco DraweeView (1.13.0) that starts with a FIT_CENTER
 * hierarchy. It draws through the transform of a ZoomableController (the interface is in the tree).
 * Pinching zooms between 1x and 4x, dragging pans a zoomed image, and the image is kept covering the
 * view. While the image is zoomed, a parent such as a ViewPager is asked not to steal the touches.
 * A single tap goes to the OnSingleTapListener. The view takes all touches, so plain clicks do not
 * fire.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    public interface OnSingleTapListener {
        void onSingleTap(View view);
    }

    private final PinchZoomController zoomableController;
    private final GestureDetector tapDetector;
    private OnSingleTapListener onSingleTapListener;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());
        zoomableController = new PinchZoomController(context);
        zoomableController.setListener(new ZoomableController.Listener() {
            @Override
            public void onTransformChanged(Matrix transform) {
                invalidate();
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap(ZoomableDraweeView.this);
                }
                return true;
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    /** A new image starts unzoomed. */
    @Override
    public void setController(DraweeController controller) {
        super.setController(controller);
        zoomableController.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateBounds();
        tapDetector.onTouchEvent(event);
        if (zoomableController.onTouchEvent(event)) {
            ViewParent parent = getParent();
            if (parent != null && zoomableController.getScaleFactor() > 1f) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    private void updateBounds() {
        RectF viewBounds = new RectF(0, 0, getWidth(), getHeight());
        RectF imageBounds = new RectF();
        if (hasHierarchy()) {
            getHierarchy().getActualImageBounds(imageBounds);
        }
        zoomableController.setViewBounds(viewBounds);
        zoomableController.setImageBounds(imageBounds.isEmpty() ? viewBounds : imageBounds);
    }

    /** Pinch to zoom, drag to pan; the transform maps view coordinates to zoomed ones. */
    private static final class PinchZoomController
            implements ZoomableController, ScaleGestureDetector.OnScaleGestureListener {
        private static final float MAX_SCALE = 4f;

        private final ScaleGestureDetector scaleDetector;
        private final Matrix transform = new Matrix();
        private final float[] values = new float[9];
        private final RectF viewBounds = new RectF();
        private final RectF imageBounds = new RectF();
        private final RectF shown = new RectF();
        private Listener listener;
        private boolean enabled = true;
        private float lastX;
        private float lastY;
        private int lastPointers;

        PinchZoomController(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        void reset() {
            transform.reset();
            changed();
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                reset();
            }
        }

        @Override
        public Matrix getTransform() {
            return transform;
        }

        @Override
        public void setViewBounds(RectF viewBounds) {
            this.viewBounds.set(viewBounds);
        }

        @Override
        public void setImageBounds(RectF imageBounds) {
            this.imageBounds.set(imageBounds);
        }

        @Override
        public float getScaleFactor() {
            transform.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled) {
                return false;
            }
            scaleDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float x = 0;
            float y = 0;
            int pointers = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skip) {
                    x += event.getX(i);
                    y += event.getY(i);
                    pointers++;
                }
            }
            if (pointers > 0) {
                x /= pointers;
                y /= pointers;
            }
            if (action == MotionEvent.ACTION_MOVE && pointers == lastPointers && getScaleFactor() > 1f) {
                transform.postTranslate(x - lastX, y - lastY);
                keepImageOnScreen();
                changed();
            }
            lastX = x;
            lastY = y;
            lastPointers = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? 0 : pointers;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScaleFactor();
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            transform.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
            keepImageOnScreen();
            changed();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        /** Centres an image smaller than the view, and keeps a bigger one from leaving a gap. */
        private void keepImageOnScreen() {
            transform.mapRect(shown, imageBounds);
            transform.postTranslate(correction(shown.left, shown.right, viewBounds.left, viewBounds.right),
                    correction(shown.top, shown.bottom, viewBounds.top, viewBounds.bottom));
        }

        private static float correction(float start, float end, float viewStart, float viewEnd) {
            if (end - start <= viewEnd - viewStart) {
                return (viewStart + viewEnd) / 2 - (start + end) / 2;
            }
            if (start > viewStart) {
                return viewStart - start;
            }
            if (end < viewEnd) {
                return viewEnd - end;
            }
            return 0;
        }

        private void changed() {
            if (listener != null) {
                listener.onTransformChanged(transform);
            }
        }
    }
}
