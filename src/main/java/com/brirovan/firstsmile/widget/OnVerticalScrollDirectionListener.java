package com.brirovan.firstsmile.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener that reports, on every scroll event, the visible range together with the
 * current vertical direction and whether the list is at its top.
 */
public abstract class OnVerticalScrollDirectionListener implements AbsListView.OnScrollListener {

    private int lastFirstVisibleItem;
    private int lastTop;
    private boolean scrollingUp;

    public abstract void onVerticalDirectionChanged(ListenerArgs args);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        if (firstVisibleItem < lastFirstVisibleItem || (firstVisibleItem == lastFirstVisibleItem && top > lastTop)) {
            scrollingUp = true;
        } else if (firstVisibleItem > lastFirstVisibleItem || (firstVisibleItem == lastFirstVisibleItem && top < lastTop)) {
            scrollingUp = false;
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
        boolean topReached = firstVisibleItem == 0 && top >= view.getPaddingTop();
        onVerticalDirectionChanged(new ListenerArgs(firstVisibleItem, visibleItemCount, totalItemCount, scrollingUp, topReached));
    }

    public static class ListenerArgs {
        public final int firstVisibleItem;
        public final int visibleItemCount;
        public final int totalItemCount;
        private final boolean scrollingUp;
        private final boolean topItemReached;

        ListenerArgs(int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean scrollingUp, boolean topItemReached) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
            this.scrollingUp = scrollingUp;
            this.topItemReached = topItemReached;
        }

        /**
         * True while the content moves down, towards the top of the list.
         */
        public boolean isScrollingUp() {
            return scrollingUp;
        }

        /**
         * True when the first row is visible with its top edge inside the list.
         */
        public boolean isTopItemReached() {
            return topItemReached;
        }
    }
}
