package com.yalantis.pulltorefresh.library.refresh_view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.yalantis.pulltorefresh.library.PullToRefreshView;

/**
 * Stand-in for com.yalantis.pulltorefresh.library.refresh_view.BaseRefreshView from Yalantis'
 * pull-to-refresh library, which was never published under this package. It is the drawable that
 * PullToRefreshView shows above its list (the tree's PenguinRefreshView). PullToRefreshView tells it
 * how far the list is pulled (setPercent), moves it with the list (offsetTopAndBottom), and starts
 * and stops it around a refresh (start, stop, setIsRefresh).
 */
public abstract class BaseRefreshView extends Drawable implements Animatable {

    private final Context context;

    public BaseRefreshView(Context context, PullToRefreshView layout) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** percent: pull distance / total drag distance (1 = far enough to refresh). */
    public abstract void setPercent(float percent, boolean invalidate);

    public abstract void offsetTopAndBottom(int offset);

    public void setIsRefresh(boolean refreshing) {
    }
}
