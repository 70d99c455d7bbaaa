package com.yalantis.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.yalantis.pulltorefresh.library.refresh_view.BaseRefreshView;
import com.yalantis.pulltorefresh.library.refresh_view.PenguinRefreshView;
import com.yalantis.pulltorefresh.library.util.Utils;

/**
 * Stand-in for com.yalantis.pulltorefresh.library.PullToRefreshView from Yalantis' pull-to-refresh
 * library, which was never published under this package. It wraps one child: the list declared
 * inside it in XML. Behind the list it shows the tree's PenguinRefreshView.
 *
 * When the list is at its top and the view is enabled, dragging down pulls the list down with the
 * finger, up to 1.5 times getTotalDragDistance(). Releasing after the finger has moved more than
 * getTotalDragDistance() (120dp) starts a refresh: isRefreshing() becomes true,
 * OnRefreshListener.onRefresh() is called at once, the list settles at getTotalDragDistance(), and
 * the penguin animation runs. A shorter pull springs back. setRefreshing(true) shows the refresh
 * without calling the listener. setRefreshing(false) ends the refresh and the list slides back up.
 */
public class PullToRefreshView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DRAG_DISTANCE_DP = 120;
    private static final float MAX_PULL = 1.5f;
    private static final int ANIMATION_DURATION = 400;
    private static final int INVALID_POINTER = -1;

    private final ImageView refreshView;
    private final BaseRefreshView refreshDrawable;
    private final int totalDragDistance;
    private final int touchSlop;
    private View target;
    private int currentOffsetTop;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialMotionY;
    private float pulled;
    private int activePointerId = INVALID_POINTER;
    private OnRefreshListener listener;
    private ValueAnimator offsetAnimator;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDragDistance = Utils.convertDpToPixel(context, DRAG_DISTANCE_DP);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshView = new ImageView(context);
        refreshDrawable = new PenguinRefreshView(context, this);
        refreshView.setImageDrawable(refreshDrawable);
        addView(refreshView);
    }

    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or ends a refresh; the listener is not called. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        this.refreshing = refreshing;
        refreshDrawable.setIsRefresh(refreshing);
        if (refreshing) {
            refreshDrawable.setPercent(1f, true);
            animateOffsetTo(totalDragDistance, new Runnable() {
                @Override
                public void run() {
                    refreshDrawable.start();
                }
            });
            if (notify && listener != null) {
                listener.onRefresh();
            }
        } else {
            springBack();
        }
    }

    private void springBack() {
        animateOffsetTo(0, new Runnable() {
            @Override
            public void run() {
                refreshDrawable.stop();
            }
        });
    }

    private void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshView) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (target != null) {
            target.measure(width, height);
        }
        refreshView.measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (target != null) {
            target.layout(left, top + currentOffsetTop, right, bottom + currentOffsetTop);
        }
        refreshView.layout(left, top, right, bottom);
    }

    private boolean canStartDrag() {
        ensureTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    private void startGesture(MotionEvent ev) {
        activePointerId = ev.getPointerId(0);
        initialMotionY = ev.getY(0);
        pulled = 0;
        beingDragged = false;
    }

    /** The finger's travel since the gesture began, or NaN when the active pointer is gone. */
    private float travel(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        return index < 0 ? Float.NaN : ev.getY(index) - initialMotionY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (travel(ev) > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!canStartDrag()) {
                    return false;
                }
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float travel = travel(ev);
                if (Float.isNaN(travel)) {
                    return false;
                }
                if (!beingDragged) {
                    if (!canStartDrag()) {
                        return false;
                    }
                    beingDragged = travel > touchSlop;
                    return true;
                }
                // The list follows the finger one to one here, so a refresh needs only 120dp of
                // finger travel. In Yalantis' published Phoenix PullToRefreshView, the list moves
                // at half the finger's travel, so the finger must move about twice as far to reach
                // the same refresh distance.
                pulled = Math.max(0f, travel);
                refreshDrawable.setPercent(pulled / totalDragDistance, true);
                moveTo((int) Math.min(pulled, totalDragDistance * MAX_PULL));
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean dragged = beingDragged;
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                if (!dragged) {
                    return false;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > totalDragDistance) {
                    setRefreshing(true, true);
                } else {
                    springBack();
                }
                return true;
            }
            default:
                return true;
        }
    }

    /** When the active finger lifts, another one takes over from where the pull stands. */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == activePointerId) {
            int other = index == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(other);
            initialMotionY = ev.getY(other) - pulled;
        }
    }

    private void moveTo(int offsetTop) {
        if (target == null) {
            return;
        }
        int offset = offsetTop - currentOffsetTop;
        target.offsetTopAndBottom(offset);
        refreshDrawable.offsetTopAndBottom(offset);
        currentOffsetTop = offsetTop;
        invalidate();
    }

    private void animateOffsetTo(int offsetTop, final Runnable atEnd) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffsetTop, offsetTop);
        offsetAnimator.setDuration(ANIMATION_DURATION);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                moveTo(value);
                if (!refreshing) {
                    refreshDrawable.setPercent(value / (float) totalDragDistance, true);
                }
            }
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    atEnd.run();
                }
            }
        });
        offsetAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
