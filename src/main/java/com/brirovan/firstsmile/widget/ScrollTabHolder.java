/*
 * Callback contract for per-page scroll reports and scroll-height adjustment.
 */
package com.brirovan.firstsmile.widget;

public interface ScrollTabHolder {

	public void adjustScroll(int scrollHeight);
	
	public void onScroll(Object scrollView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
	
}
