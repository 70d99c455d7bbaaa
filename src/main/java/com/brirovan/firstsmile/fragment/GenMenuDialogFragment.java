/*
 * Shows a JSONArray of menu entries as a list inside a dialog and reports the chosen entry's
 * menu_id to listeners. The caller sets menulist, and optionally showSelDesc and the two
 * listeners, before the view is created, because onCreateView hands menulist to the adapter once.
 * A tap stores menu_id in menuID, dismisses the dialog, then calls the select listener. onDismiss
 * passes menuID to the dismiss listener, which receives an empty string if the dialog closes
 * without a selection.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenMenuDialogFragment extends DialogFragment {
	
	ListView selectionList;
	private ListAdapter listAdapter;
	/**
	 * Each entry needs menu_name and menu_icon (a drawable resource id written as a decimal
	 * string, or empty); menu_id is read on tap and menu_desc when showSelDesc is true.
	 */
	public JSONArray menulist;
	private String menuID = "";
	/**
	 * When true, each row also shows its menu_desc text.
	 */
	public boolean showSelDesc = false;
	
	public GenMenuDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.dialog_genmenu, container, false);

		// Remove Dialog Title Bar
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		selectionList = (ListView) view.findViewById(R.id.listmenu);
		listAdapter = new ListAdapter(getActivity(), menulist);
		selectionList.setAdapter(listAdapter);
		selectionList.setOnItemClickListener(listAdapter);
		
		return view;
	}
	
	 @Override
	 public void onDismiss(final DialogInterface dialog) {
		 super.onDismiss(dialog);
		 // The dismiss listener is optional; with none set, dismissal reports nothing.
		 if (callback != null) {
			 callback.onDialogDismiss(menuID);
		 }
	 }
	
	private void dismiss1()
	{
		dismiss();
	}
	
	protected OnDialogDismissListener callback = null;
	protected OnDialogSelectListener selectCallback = null;
	
	public interface OnDialogSelectListener {
		public void onDialogSelect(String data);
	}
	
	public interface OnDialogDismissListener {
		public void onDialogDismiss(String data);
	}
	
	public void setOnDialogDismissListener(OnDialogDismissListener l) {
		callback = l;
	}
	
	public void setOnDialogSelectListener(OnDialogSelectListener l) {
		selectCallback = l;
	}
	
	private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private final Context context;
		public JSONArray data;

		public ListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {
			// A null menulist gives an empty list instead of an exception.
			if (data == null) { return 0; }
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				if (data != null) {
					object = data.getJSONObject(position);
				}
			} catch (JSONException e) {
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_genmenu, parent, false);
				
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.imgIcon = (SimpleDraweeView ) rowView.findViewById(R.id.imgIcon);
				viewHolder.lblContent = (TextView) rowView.findViewById(R.id.lblContent);
				viewHolder.lblContentDesc = (TextView) rowView.findViewById(R.id.lblContentDesc);
				rowView.setTag(viewHolder);
				
			}
			
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			try
			{
				final JSONObject node = (JSONObject) getItem(position);
				
				holder.lblContent.setText(node.getString("menu_name"));
				
				// Names containing the localized Delete string are drawn in a reddish color, and
				// all other names in dark grey.
				if (node.getString("menu_name").contains(getResources().getString(R.string.Delete))){
					holder.lblContent.setTextColor(Color.parseColor("#EE7C67"));
				
				}else{
					holder.lblContent.setTextColor(Color.parseColor("#515050"));

				}
				

				if (showSelDesc == true) {
					holder.lblContentDesc.setVisibility(View.VISIBLE);
					holder.lblContentDesc.setText(node.getString("menu_desc"));
				}
				if (!node.getString("menu_icon").equals("")) {
					holder.imgIcon.setVisibility(View.VISIBLE);
					// The icon string is parsed as an int resource id and turned into a URI that
					// SimpleDraweeView can load. A non-numeric value throws, and the row becomes
					// the blank view from the catch.
					holder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco( Integer.parseInt(node.getString("menu_icon")) ) ));	
				} else {
					holder.imgIcon.setVisibility(View.GONE);
				}
				
				
				
			} catch (Exception e) {
				// The replacement view has no holder tag, so if it is recycled a fresh row is
				// inflated in its place.
				rowView = new View(context);
			}

			return rowView;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			try {
				final JSONObject node = (JSONObject) getItem(position);
				menuID = node.getString("menu_id");
				dismiss1();
				// With no select listener set, this call throws and the catch prints the
				// exception, but the dialog has already been dismissed and menuID is already
				// stored.
				selectCallback.onDialogSelect(menuID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}

		class ViewHolder {
			public SimpleDraweeView imgIcon;
			public TextView lblContent;
			public TextView lblContentDesc;
		}
	}

}
