/*
 * List adapter that also groups items under headers, exposing header count, header views and
 * per-header item counts.
 */
package com.brirovan.firstsmile.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);

    int getCountForHeader(int header);
}
