/*
 * List adapter whose positions map to header ids, supplying header views by position and receiving
 * item clicks through its own callback.
 */
package com.brirovan.firstsmile.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	void onItemClick(AdapterView<?> parent, View view, int position,
			long id);

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);

}
