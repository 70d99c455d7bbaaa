package com.facebook.fresco.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A controller for handling events [that change the visible part] of a zoomable view.
 */
public interface ZoomableController {

  /** Listener that gets called whenever zoomable's transformation changes. */
  interface Listener {
    /**
     * Called whenever view transformation changes.
     *
     * @param transform the new transformation matrix
     */
    public void onTransformChanged(Matrix transform);
  }

  /** Sets zoomable's transformation matrix listener. */
  void setListener(Listener listener);

  /** Checks whether this controller will alter the view's transformation matrix. */
  boolean isEnabled();

  /** Enables this controller - the view's transformation matrix will be altered on events. */
  void setEnabled(boolean enabled);

  /** Gets zoomable's transformation matrix. */
  Matrix getTransform();

  /** Sets the bounds of the underlying (non-transformed) view. */
  void setViewBounds(RectF viewBounds);

  /** Sets the bounds of the image. */
  void setImageBounds(RectF imageBounds);

  /** Gets the scale factor of the zoomable's transformation matrix. */
  float getScaleFactor();

  /** Notifies controller of the received touch event. */
  boolean onTouchEvent(MotionEvent event);

}
