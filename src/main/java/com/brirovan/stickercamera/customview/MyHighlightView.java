/*
 * Keeps a sticker's geometry as a rectangle in image coordinates plus a rotation in degrees, and
 * derives the rest from them in computeLayout: the view rectangle, the rotation pivot at its
 * centre, and the inverse matrices used by hit tests and drags. setup must run before touch
 * handling works fully, because it creates the gesture detector and the first layout. The owning
 * view passes in each new image matrix and asks getHit which sticker a touch lands on. It then
 * routes that touch's events to onTouchEvent, which changes the rectangle and rotation and calls
 * the listeners. After dispose, drawing, hits and touches all stop.
 */
package com.brirovan.stickercamera.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brirovan.stickercamera.customview.drawable.FeatherDrawable;

/**
 * One sticker on a MyImageViewDrawableOverlay. The sticker's rectangle is kept in image
 * coordinates (cropRect), so it stays on the same part of the photo when the photo is zoomed or
 * panned; the image matrix maps it to the view. When selected it is drawn in a frame with a
 * delete handle at the top left and a rotate/scale handle at the bottom right. A drag inside the
 * frame moves it, a drag of the bottom-right handle or a two-finger pinch scales and rotates it
 * about its centre.
 */
public class MyHighlightView {

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    public interface OnDownListener {
        void onDown();
    }

    public interface OnUpListener {
        void onUp();
    }

    public interface OnLongPressListener {
        void onLongPress();
    }

    public interface OnScrollListener {
        void onScroll(MotionEvent e);
    }

    /**
     * Gesture modes, which getHit also returns to say what a touch landed on; DELETE and ROTATE
     * mean the two handles, and only a second finger sets PINCH.
     */
    static final int NONE = 0;
    static final int MOVE = 1;
    static final int DELETE = 2;
    static final int ROTATE = 3;
    static final int PINCH = 4;

    private final View mOwnerView;
    private FeatherDrawable mContent;

    /**
     * Image-to-view matrix and its inverse; moveBy uses the inverse to turn view drag distances
     * into image distances.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInvertMatrix = new Matrix();
    /**
     * Sticker rectangle in image coordinates; it and mRotation are the only geometry that gestures
     * change.
     */
    private final RectF mCropRect = new RectF();
    /**
     * mCropRect mapped to the view, before rotation; the content is drawn into it and the frame is
     * built from it.
     */
    private final RectF mDrawRect = new RectF();
    /**
     * Area the sticker's centre may be dragged within; when it is empty there is no limit.
     */
    private final Rect mViewRect = new Rect();
    /**
     * Rotation about the centre of mDrawRect, and its inverse, which getHit uses to turn a touch
     * back into the unrotated frame.
     */
    private final Matrix mRotateMatrix = new Matrix();
    private final Matrix mInvertRotateMatrix = new Matrix();
    /**
     * Degrees, kept strictly between -360 and 360 by the remainder in applyTransform.
     */
    private float mRotation = 0;
    /**
     * Width divided by height, used only when mMaintainAspectRatio is set.
     */
    private float mRatio = 1;
    private boolean mMaintainAspectRatio = false;
    /**
     * Added on every side of mDrawRect to give the frame, so the handles sit outside the content.
     */
    private int mPadding = 0;
    private int mCenterX;
    private int mCenterY;
    private boolean mSelected = false;
    private boolean mDisposed = false;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleRadius;

    private GestureDetector mGestureDetector;
    private int mMode = NONE;
    /**
     * What ACTION_DOWN landed on; it stays fixed for the whole gesture while mMode can change, for
     * example from PINCH to MOVE.
     */
    private int mDownHit = NONE;
    private float mLastX;
    private float mLastY;
    /**
     * Finger distance, angle, rotation and rectangle captured when a rotate or pinch starts; each
     * move is applied to these rather than to the last frame, so error does not build up.
     */
    private float mStartDistance;
    private float mStartAngle;
    private float mStartRotation;
    private final RectF mStartCropRect = new RectF();

    private OnDeleteClickListener mDeleteClickListener;
    private OnSingleTapListener mSingleTapListener;
    private OnDoubleTapListener mDoubleTapListener;
    private OnScrollListener mScrollListener;
    private OnDownListener mDownListener;
    private OnUpListener mUpListener;
    private OnLongPressListener mLongPressListener;

    private int stickerType = 0;
    private String stickerID = "";
    private String stickerName = "";
    private String stickerCatName = "";
    private String stickerText = "";
    private String stickerColorCode = "";
    private String stickerColorID = "";
    private String stickerColorName = "";
    private String stickerFontID = "";
    private String stickerFontName = "";

    /**
     * styleRes is the theme whose colorAccent colours the frame and the rotate handle.
     */
    public MyHighlightView(View ownerView, int styleRes, FeatherDrawable content) {
        mOwnerView = ownerView;
        mContent = content;

        float density = ownerView.getResources().getDisplayMetrics().density;
        // Handle radius is 12 dp in pixels, for example 24 px at density 2; it also sets the hit
        // reach and the smallest allowed size.
        mHandleRadius = 12 * density;

        int accent = Color.WHITE;
        // With styleRes 0, or a theme without colorAccent, the frame and handle stay white.
        if (styleRes != 0) {
            TypedArray a = ownerView.getContext().obtainStyledAttributes(styleRes, new int[]{android.R.attr.colorAccent});
            accent = a.getColor(0, Color.WHITE);
            a.recycle();
        }

        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(accent);
        mHandlePaint.setStyle(Paint.Style.FILL);
        mHandlePaint.setColor(accent);
        mDeletePaint.setStyle(Paint.Style.FILL);
        mDeletePaint.setColor(0xFFE74C3C);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeWidth(2 * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        mIconPaint.setColor(Color.WHITE);
    }

    /**
     * m maps image to view coordinates, imageRect is the view's area and cropRect the sticker's
     * rectangle in image coordinates.
     */
    public void setup(Context context, Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        mMatrix.set(m);
        mViewRect.set(imageRect);
        mCropRect.set(cropRect);
        mMaintainAspectRatio = maintainAspectRatio;
        // Rotation starts at 0 on each setup, and the ratio is read before the layout so that
        // scaling can use it.
        mRotation = 0;
        updateRatio();
        computeLayout();
        // The detector is created here, so events that arrive before setup get no tap, double-tap
        // or long-press detection.
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Replaces the image matrix and rotation, then recomputes the view rectangle and pivot.
     */
    public void update(Matrix imageMatrix, float rotation, Matrix rotationMatrix) {
        mMatrix.set(imageMatrix);
        mRotation = rotation;
        computeLayout();
    }

    public void update(RectF cropRect) {
        mCropRect.set(cropRect);
        computeLayout();
    }

    /**
     * Takes the width/height ratio of the current content, which scaling keeps when the aspect
     * ratio is maintained.
     */
    public void updateRatio() {
        // Content size wins over the rectangle; if neither has usable sides, mRatio keeps its last
        // value, which is 1 at first. Example: content 200 by 100 gives 2, so a later width of 150
        // gets height 75.
        if (mContent != null && mContent.getCurrentWidth() > 0 && mContent.getCurrentHeight() > 0)
            mRatio = mContent.getCurrentWidth() / mContent.getCurrentHeight();
        else if (mCropRect.height() > 0)
            mRatio = mCropRect.width() / mCropRect.height();
    }

    public RectF getCropRectF() {
        // Returns a copy, so callers cannot move the sticker through it.
        return new RectF(mCropRect);
    }

    /**
     * The sticker's rotation about its centre, in image coordinates.
     */
    public Matrix getCropRotationMatrix() {
        Matrix m = new Matrix();
        m.setRotate(mRotation, mCropRect.centerX(), mCropRect.centerY());
        return m;
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * The sticker's rotation about its centre, in view coordinates.
     */
    public Matrix getRotationMatrix() {
        return new Matrix(mRotateMatrix);
    }

    public void setCenterX(int centerX) {
        mCenterX = centerX;
    }

    public void setCenterY(int centerY) {
        mCenterY = centerY;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void invalidate() {
        // The layout is recomputed first, so the redraw uses the new geometry.
        computeLayout();
        mOwnerView.invalidate();
    }

    public FeatherDrawable getContent() {
        return mContent;
    }

    public void setContent(FeatherDrawable content) {
        mContent = content;
        mOwnerView.invalidate();
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public String getStickerID() {
        return stickerID;
    }

    public void setStickerID(String stickerID) {
        // These setters turn null into an empty string, so the matching getters never return null.
        this.stickerID = stickerID == null ? "" : stickerID;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName == null ? "" : stickerName;
    }

    public void setStickerCatName(String stickerCatName) {
        this.stickerCatName = stickerCatName == null ? "" : stickerCatName;
    }

    public String getStickerText() {
        return stickerText;
    }

    public void setStickerText(String stickerText) {
        this.stickerText = stickerText == null ? "" : stickerText;
    }

    public String getStickerColorCode() {
        return stickerColorCode;
    }

    public void setStickerColorCode(String stickerColorCode) {
        this.stickerColorCode = stickerColorCode == null ? "" : stickerColorCode;
    }

    public String getStickerColorID() {
        return stickerColorID;
    }

    public void setStickerColorID(String stickerColorID) {
        this.stickerColorID = stickerColorID == null ? "" : stickerColorID;
    }

    public String getStickerColorName() {
        return stickerColorName;
    }

    public void setStickerColorName(String stickerColorName) {
        this.stickerColorName = stickerColorName == null ? "" : stickerColorName;
    }

    public String getStickerFontID() {
        return stickerFontID;
    }

    public void setStickerFontID(String stickerFontID) {
        this.stickerFontID = stickerFontID == null ? "" : stickerFontID;
    }

    public String getStickerFontName() {
        return stickerFontName;
    }

    public void setStickerFontName(String stickerFontName) {
        this.stickerFontName = stickerFontName == null ? "" : stickerFontName;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mDeleteClickListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnDownListner(OnDownListener listener) {
        mDownListener = listener;
    }

    public void setOnUpListner(OnUpListener listener) {
        mUpListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        mLongPressListener = listener;
    }

    /**
     * Selection decides whether the frame and handles are drawn and whether getHit can report
     * DELETE or ROTATE.
     */
    void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * After this the view takes no more touches and fires no more listeners.
     */
    void dispose() {
        mDisposed = true;
        mSelected = false;
        mMode = NONE;
        mDeleteClickListener = null;
        mSingleTapListener = null;
        mDoubleTapListener = null;
        mScrollListener = null;
        mDownListener = null;
        mUpListener = null;
        mLongPressListener = null;
    }

    void syncImageMatrix(Matrix imageMatrix) {
        // The layout is recomputed only when the matrix differs, so the owner's call on every draw
        // costs just a compare while the photo does not move.
        if (!mMatrix.equals(imageMatrix)) {
            mMatrix.set(imageMatrix);
            computeLayout();
        }
    }

    void draw(Canvas canvas) {
        if (mDisposed || mContent == null)
            return;
        // The rotation is applied to the canvas, so content, frame and handles are all drawn
        // turned about the sticker centre; the save and restore keep it off later drawing.
        int saveCount = canvas.save();
        canvas.concat(mRotateMatrix);
        // Bounds are truncated to whole pixels, and StickerDrawable then reports these bounds as
        // its current size.
        mContent.setBounds((int) mDrawRect.left, (int) mDrawRect.top, (int) mDrawRect.right, (int) mDrawRect.bottom);
        mContent.draw(canvas);
        if (mSelected) {
            RectF frame = getFrameRect();
            canvas.drawRect(frame, mFramePaint);

            // Handle icons scale with the radius: s is 40% of it, so with a 24 px radius the
            // delete cross spans 19.2 px.
            float r = mHandleRadius;
            float s = r * 0.4f;
            canvas.drawCircle(frame.left, frame.top, r, mDeletePaint);
            canvas.drawLine(frame.left - s, frame.top - s, frame.left + s, frame.top + s, mIconPaint);
            canvas.drawLine(frame.left - s, frame.top + s, frame.left + s, frame.top - s, mIconPaint);

            canvas.drawCircle(frame.right, frame.bottom, r, mHandlePaint);
            RectF arc = new RectF(frame.right - s * 1.3f, frame.bottom - s * 1.3f, frame.right + s * 1.3f, frame.bottom + s * 1.3f);
            canvas.drawArc(arc, -60, 270, false, mIconPaint);
            canvas.drawLine(frame.right + s * 0.65f, frame.bottom - s * 1.1f, frame.right + s * 1.3f, frame.bottom - s * 0.2f, mIconPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * What a touch at view point x,y lands on. The handles count only while selected.
     */
    int getHit(float x, float y) {
        if (mDisposed || mContent == null)
            return NONE;
        float[] pt = {x, y};
        // Unrotating the touch lets every test below use the axis-aligned frame. Example: at 90
        // degrees about (100,100), a touch at (100,150) maps back to (150,100).
        mInvertRotateMatrix.mapPoints(pt);
        RectF frame = getFrameRect();
        // The reach is 1.5 radii, larger than the drawn circle, and the handles are checked before
        // the body, so a touch on a corner picks the handle.
        float reach = mHandleRadius * 1.5f;
        if (mSelected) {
            if (distance(pt[0], pt[1], frame.left, frame.top) <= reach)
                return DELETE;
            if (distance(pt[0], pt[1], frame.right, frame.bottom) <= reach)
                return ROTATE;
        }
        if (frame.contains(pt[0], pt[1]))
            return MOVE;
        return NONE;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (mDisposed)
            return false;
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
        // A listener called from the detector can lead to dispose; this check stops the rest of
        // the handling on a disposed sticker.
        if (mDisposed)
            return true;

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = getHit(x, y);
                mDownHit = mMode;
                mLastX = x;
                mLastY = y;
                // A rotate drag measures distance and angle from the sticker centre to the finger,
                // so pulling the handle twice as far from the centre doubles the size.
                if (mMode == ROTATE)
                    startTransform(distance(x, y, mDrawRect.centerX(), mDrawRect.centerY()),
                            angle(mDrawRect.centerX(), mDrawRect.centerY(), x, y));
                if (mDownListener != null)
                    mDownListener.onDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and not while the delete handle is held;
                // a third finger changes nothing.
                if (event.getPointerCount() == 2 && mMode != DELETE) {
                    mMode = PINCH;
                    startTransform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MOVE) {
                    // Moves by the change since the last event; mLastX and mLastY are updated
                    // below in every mode.
                    moveBy(x - mLastX, y - mLastY);
                    if (mScrollListener != null)
                        mScrollListener.onScroll(event);
                } else if (mMode == ROTATE) {
                    // Scale is the current distance over the start distance, so 150 over 100 gives
                    // 1.5 times the starting rectangle; the angle change is added to the starting
                    // rotation.
                    applyTransform(distance(x, y, mDrawRect.centerX(), mDrawRect.centerY()) / mStartDistance,
                            angle(mDrawRect.centerX(), mDrawRect.centerY(), x, y) - mStartAngle);
                } else if (mMode == PINCH && event.getPointerCount() >= 2) {
                    applyTransform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / mStartDistance,
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - mStartAngle);
                }
                mLastX = x;
                mLastY = y;
                mOwnerView.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == PINCH) {
                    // With two pointers, the one that stays is at the other index; restarting the
                    // drag from its position stops the sticker jumping by the gap between the
                    // fingers.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mMode = MOVE;
                    mLastX = event.getX(remaining);
                    mLastY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Deletion needs both the down and the up on the delete handle, so sliding off the
                // handle before lifting cancels it; the up listener runs first.
                boolean delete = mDownHit == DELETE && getHit(x, y) == DELETE;
                mMode = NONE;
                if (mUpListener != null)
                    mUpListener.onUp();
                if (delete && mDeleteClickListener != null)
                    mDeleteClickListener.onDeleteClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture like an up but never deletes.
                mMode = NONE;
                if (mUpListener != null)
                    mUpListener.onUp();
                break;
        }
        return true;
    }

    private void computeLayout() {
        // Must run after any change to mMatrix, mCropRect or mRotation: the pivot is the centre of
        // the new view rectangle, and both inverses are cached for getHit and moveBy.
        mMatrix.mapRect(mDrawRect, mCropRect);
        mMatrix.invert(mInvertMatrix);
        mRotateMatrix.setRotate(mRotation, mDrawRect.centerX(), mDrawRect.centerY());
        mRotateMatrix.invert(mInvertRotateMatrix);
    }

    private RectF getFrameRect() {
        RectF frame = new RectF(mDrawRect);
        // A negative inset grows the rectangle; padding 10 turns a 100 by 50 rectangle into 120 by
        // 70.
        frame.inset(-mPadding, -mPadding);
        return frame;
    }

    /**
     * Moves by a view distance; the centre stays inside the view.
     */
    private void moveBy(float dx, float dy) {
        // The new centre is clamped to the view area in view pixels before the move is converted
        // to image units.
        float cx = Math.max(mViewRect.left, Math.min(mViewRect.right, mDrawRect.centerX() + dx));
        float cy = Math.max(mViewRect.top, Math.min(mViewRect.bottom, mDrawRect.centerY() + dy));
        if (mViewRect.isEmpty()) {
            cx = mDrawRect.centerX() + dx;
            cy = mDrawRect.centerY() + dy;
        }
        float[] vec = {cx - mDrawRect.centerX(), cy - mDrawRect.centerY()};
        // mapVectors ignores translation, so only the zoom converts the view delta; at zoom 2 a 10
        // px drag moves the rectangle 5 units.
        mInvertMatrix.mapVectors(vec);
        mCropRect.offset(vec[0], vec[1]);
        computeLayout();
    }

    private void startTransform(float distance, float angle) {
        // A floor of 1 keeps the later division by the start distance finite when the finger
        // starts on the centre.
        mStartDistance = Math.max(distance, 1f);
        mStartAngle = angle;
        mStartRotation = mRotation;
        mStartCropRect.set(mCropRect);
    }

    /**
     * Scales the rectangle at the start of the gesture about its centre and turns it by
     * angleDelta degrees; the drawn size stays at least the content's minimum size.
     */
    private void applyTransform(float scale, float angleDelta) {
        float width = mStartCropRect.width() * scale;
        // When the aspect ratio is kept, height follows width; width 150 and ratio 2 give height
        // 75.
        float height = mMaintainAspectRatio && mRatio > 0 ? width / mRatio : mStartCropRect.height() * scale;

        // mapRadius(1) gives the view pixels per image unit, which turns the pixel minimums into
        // image units.
        float viewScale = mMatrix.mapRadius(1f);
        if (viewScale <= 0)
            viewScale = 1;
        float minWidth = Math.max(mContent != null ? mContent.getMinWidth() : 0, 2 * mHandleRadius) / viewScale;
        float minHeight = Math.max(mContent != null ? mContent.getMinHeight() : 0, 2 * mHandleRadius) / viewScale;
        // Both sides grow by the same factor, so the shape is kept. Example: minimums of 24 units
        // against a 20 by 10 rectangle give grow = max(1.2, 2.4) = 2.4, so the result is 48 by 24.
        if (width < minWidth || height < minHeight) {
            float grow = Math.max(minWidth / Math.max(width, 0.001f), minHeight / Math.max(height, 0.001f));
            width *= grow;
            height *= grow;
        }

        float cx = mStartCropRect.centerX();
        float cy = mStartCropRect.centerY();
        // The rectangle stays centred on the starting centre, so scaling never shifts the sticker.
        mCropRect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        // Java's remainder keeps the sign, so turning the other way gives negative angles such as
        // -30.
        mRotation = (mStartRotation + angleDelta) % 360;
        computeLayout();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees from the positive x axis; because y points down in the view, larger angles turn
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * Turns the detector's taps and long presses into listener calls; these can arrive after the
     * event that caused them, so they read mDownHit and mMode as they are at that time.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report taps and double taps for
            // this gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap on the delete or rotate handle does not count as a tap on the sticker.
            if (mDownHit != DELETE && mDownHit != ROTATE && mSingleTapListener != null)
                mSingleTapListener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mDoubleTapListener != null)
                mDoubleTapListener.onDoubleTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Fires only while the body is being dragged, so a long press on a handle or during a
            // pinch fires nothing.
            if (mMode == MOVE && mLongPressListener != null)
                mLongPressListener.onLongPress();
        }
    }
}
