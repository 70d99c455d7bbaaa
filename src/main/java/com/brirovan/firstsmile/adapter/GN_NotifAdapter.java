/*
 * Feeds a RecyclerView from a mixed list of GNItem entries: entries whose isSection() returns 1
 * become header rows, and all others become notification rows. getItemViewType picks the layout in
 * onCreateViewHolder, and onBindViewHolder casts only item rows to GN_NotifItem to fill the title,
 * description and image. remove and add change the shared list and then send the matching
 * single-item notification, so only that position is redrawn.
 */
package com.brirovan.firstsmile.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.GNItem;
import com.brirovan.firstsmile.GN_NotifItem;
import com.brirovan.firstsmile.R;

import java.util.ArrayList;

public class GN_NotifAdapter extends RecyclerView.Adapter<GN_NotifAdapter.ViewHolder>
{

	/**
	 * Held by reference, so the caller shares it; changes made elsewhere must be followed by a
	 * notify call.
	 */
	private ArrayList<GNItem> list;

	private static final int VIEW_TYPE_HEADER = 1;
	private static final int VIEW_TYPE_ITEM = 2;
	private Context mContext;

	public GN_NotifAdapter(Context context, ArrayList<GNItem> data)
	{
		mContext = context;
		list = data;
	}

	@Override
	public GN_NotifAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		// An unknown view type would leave v null, but getItemViewType only returns the two values
		// checked here.
		View v = null;
		if (viewType == VIEW_TYPE_HEADER)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.gn_header, viewGroup, false);
		}
		else if (viewType == VIEW_TYPE_ITEM)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.gn_list_item, viewGroup, false);
		}

		return new GN_NotifAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(GN_NotifAdapter.ViewHolder viewHolder, int position)
	{

		Log.d("test", "pos:" + position);

		int type = getItemViewType(position);

		Log.d("test", "type:" + type);
		// Header rows get no binding and show their layout as inflated.
		if (type == VIEW_TYPE_ITEM)
		{

			// 根據i取得資料，設定給各個diaplay物件
			GNItem item = list.get(position);
			// The cast assumes every non-section GNItem is a GN_NotifItem; any other subtype would
			// throw ClassCastException here.
			GN_NotifItem gni = (GN_NotifItem) item;

            // The bottom-line background is applied only when the list holds more than two
            // entries; for example, one header plus one item (count 2) keeps the layout's own
            // background.
            if(getItemCount() >2){
                viewHolder.rvItem.setBackgroundResource(R.drawable.trans_bg_bottom_line);
            }



			viewHolder.tvTitle.setText(gni.getTitle());
			viewHolder.tvDesc.setText(gni.getDesc());
			viewHolder.image.setImageURI(Uri.parse(gni.getMainImg()));

		}

	}

	@Override
	public int getItemViewType(int position)
	{
		// item是header的話 給1
		// item是list的話 給2
		GNItem item = list.get(position);
		if (item.isSection() == 1)
		{
			return VIEW_TYPE_HEADER;
		}
		else
		{
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public int getItemCount()
	{
		return list.size();
	}

	public void remove(int position)
	{
		list.remove(position);
		notifyItemRemoved(position);
	}

	public void add(GN_NotifItem gni, int position)
	{
		list.add(position, gni);
		notifyItemInserted(position);
	}


	/**
	 * Looks up the same four ids for both layouts; in a header layout that lacks them,
	 * findViewById returns null, and those fields are never touched because header rows are not
	 * bound.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder
	{

        public RelativeLayout rvItem;
		public SimpleDraweeView image;
		public TextView tvTitle;
		public TextView tvDesc;

		public ViewHolder(View itemView)
		{
			super(itemView);

            rvItem = (RelativeLayout) itemView.findViewById(R.id.llitem);
			image  = (SimpleDraweeView)  itemView.findViewById(R.id.imgLogo);
			tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
			tvDesc = (TextView)itemView.findViewById(R.id.tvDesc);

		}

	}

}
