/*
 * Backs a list of text rows built from two parallel lists, one of ids and one of descriptions,
 * each row displaying the description at its position with "&amp;" unescaped. Rows are recycled,
 * with a view holder kept in the row's tag.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

import java.util.ArrayList;

public class SimpleMenuAdapter extends BaseAdapter {
	Context c;
	ArrayList<String> item_id = new ArrayList<String>();
	ArrayList<String> item_desc = new ArrayList<String>();

	public SimpleMenuAdapter(Context mainC, ArrayList<String> desc,
			ArrayList<String> id) {
		c = mainC;
		this.item_desc = desc;
		this.item_id = id;
	}

	@Override
	public int getCount() {
		// Count comes from the id list, so the description list must be at least as long.
		return item_id.size();
	}

	public String getID(int position) {
		return this.item_id.get(position);
	}

	/**
	 * Only "&amp;" is unescaped. Other entities stay as written.
	 */
	public String getDesc(int position) {
		String str = this.item_desc.get(position);
		// A single replacement pass: "&amp;amp;" becomes "&amp;", not "&".
		str = str.replace("&amp;", "&");
		return str;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {

		View rowView = arg1;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater
					.inflate(R.layout.row_simpletext, arg2, false);
			// Configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.lblText = (TextView) rowView
					.findViewById(R.id.lblContent);
			rowView.setTag(viewHolder);
		}

		// Fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.lblText.setText(this.getDesc(position));
		return rowView;
	}

	class ViewHolder {
		public TextView lblText;
	}
}
