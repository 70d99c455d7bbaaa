package com.brirovan.firstsmile.widget;

import com.brirovan.firstsmile.BaseFragment;

/**
 * Base of the pages under a scrolling tab header. The holder (usually the host activity) gets
 * each page's scroll events and tells pages to adjust to the header through adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(Object scrollView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
