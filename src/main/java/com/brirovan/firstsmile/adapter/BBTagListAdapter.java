/*
 * Supplies rows for a list view from a JSON array of objects, each row showing a "BBName" label
 * and an image taken from "BBPhotoPath". getView pulls each object through getItem, keeps the
 * row's two child views in a ViewHolder stored as the view tag, and shows a bundled avatar
 * drawable when the transformed photo URL comes back empty. Every row id is 0, and a tap on an
 * item does nothing.
 */
package com.brirovan.firstsmile.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTagListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private  final Context context;
	/**
	 * Backs every position; getCount reads its length on each call, so it must not be null.
	 */
	private JSONArray data;

	public BBTagListAdapter (Context context, JSONArray values) {
		this.context = context;
		this.data = values;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the position holds no JSON object, because the JSONException is
		// swallowed.
		JSONObject object = null;
		try {
			object = data.getJSONObject(position);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse the recycled row if there is one
		View rowView = convertView;
		// The tag check means a recycled view that was not built here is inflated afresh instead
		// of failing the ViewHolder cast.
		if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) context
				      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
				  
				    // Get rowView from inflater
				    rowView = inflater.inflate(R.layout.row_tag_bb, parent, false);
				    
				    ViewHolder viewHolder = new ViewHolder();
				    
				    viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);
					viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);	
					
					rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		try {
			JSONObject node = (JSONObject) getItem(position);
			holder.lblBabyName.setText(node.getString("BBName"));
			// An empty string from the transformation selects the default avatar below; any
			// non-empty result is parsed as a URI as it stands.
			String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
			if (pImageURL.length() > 0) {
				holder.imgBaby.setImageURI(Uri.parse(pImageURL));
			} else {
				holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, such as a null item from getItem or a missing key, replaces the row
			// with an empty View; that view has no ViewHolder tag, so the check above inflates a
			// new row when it comes back as convertView.
			rowView = new View(context);
		}
		return rowView;
	}

	
	class ViewHolder {
		public TextView lblBabyName;
		public SimpleDraweeView imgBaby;
	}

}
