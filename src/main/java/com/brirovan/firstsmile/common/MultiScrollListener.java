/*
 * Fans one list's scroll callbacks out to several listeners, because an AbsListView holds only
 * one. Calls are synchronous, on the caller's thread. A listener added twice is called twice.
 * Adding a listener from inside a callback on the same thread throws
 * ConcurrentModificationException, because the list is being iterated at that moment.
 */
package com.brirovan.firstsmile.common;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One AbsListView.OnScrollListener that passes every event on to the listeners added to it, in
 * the order they were added.
 */
public class MultiScrollListener implements AbsListView.OnScrollListener {

    private final List<AbsListView.OnScrollListener> listeners = new ArrayList<AbsListView.OnScrollListener>();

    public void addScrollListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
