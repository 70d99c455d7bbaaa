/*
 * Shows a baby's achievements as a list inside one tab of a scrolling profile screen. onCreate
 * starts an award-list request for the bbID in the arguments. onCreateView builds a ListView whose
 * header banner opens MyBabyAchievementActivity, and the request's success callback fills that
 * list through AchievementListAdapter. Each row has two layouts: one for entries with an empty
 * AwdID, and one with the congratulation text, date and time for entries that have an AwdID.
 * Scroll events go to mScrollTabHolder tagged with mPosition, and adjustScroll lines the list up
 * with a shared header.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.MyBabyAchievementActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyProfileAchievementFragment extends ScrollTabHolderFragment  implements AbsListView.OnScrollListener  {

	private static String ARG_POSITION = "position";
	ListView AchievementList;
	private Context c;
	AchievementListAdapter udapter;
	private View theOnePage;
	private RelativeLayout layout_banner;
	private int mPosition;
	ImageView bannerView;
	boolean firstload = true;
	private int pages=1;
	private boolean loadmore = true;
	String bbID;
	String bbName="";
	String    bbBirthdate="";
	Boolean canEdit = false;
	
	
	/**
	 * Arguments must already be set, as newInstance does. The request starts here, before
	 * onCreateView. Its success callback sets the adapter on AchievementList, which only
	 * onCreateView assigns.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
		bbID = getArguments().getString("bbID");
		loadAwardInfo();
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_baby_achievement, container, false);
		AchievementList = (ListView) v.findViewById(R.id.listAchievement);
		pages=2;
		// newInstance does not put this key in the Bundle, so unless a caller adds it, getBoolean
		// returns false and the banner row is hidden.
		canEdit = getArguments().getBoolean("CanEditProfile");
		View placeHolderView = inflater.inflate(R.layout.view_header_baby_achievement, AchievementList, false);
		
		layout_banner = (RelativeLayout) placeHolderView.findViewById(R.id.rl_banner);
		if (!canEdit)
			layout_banner.setVisibility(View.GONE);
		else
			layout_banner.setVisibility(View.VISIBLE);
		
		bannerView = (ImageView) placeHolderView.findViewById(R.id.imgBanner);
		

		// The header takes list position 0, so data rows start at position 1, which adjustScroll
		// relies on.
		AchievementList.addHeaderView(placeHolderView);
		AchievementList.setFocusable(false);
		placeHolderView.setFocusable(false);
		// A tap anywhere on the header opens the award screen for the same bbID.
		placeHolderView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(getActivity().getApplicationContext(), MyBabyAchievementActivity.class);
				intent.putExtra("bbID", bbID);
				startActivity(intent);
				
		
		    }
		});
		return v;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is attached once the activity exists, so onScroll can forward events from
		// then on.
		AchievementList.setOnScrollListener(this);
	}
	/**
	 * Only position and bbID go into the Bundle. c, bbName and bbBirthdate live only in fields, so
	 * they are lost if the system recreates the fragment from its arguments.
	 */
	public static Fragment newInstance(Context parent_context, String bbID, String bbName, String bbBirthdate, int position) {
		MyBabyProfileAchievementFragment myFragment = new MyBabyProfileAchievementFragment();
		myFragment.c = parent_context;
		myFragment.bbID = bbID;
		myFragment.bbName = bbName;
		myFragment.bbBirthdate = bbBirthdate;
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString("bbID", bbID);
		myFragment.setArguments(b);

		return myFragment;
	}
	
	// Logic : Load Award Info
	private void loadAwardInfo() {
		// On failure the response is only logged, so no adapter is set, no alert is shown, and
		// Progress_Hide is not called.
		APICaller.App_Game_AwardListGet_ByBBID(bbID,"3",getActivity().getApplicationContext(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String arg1) {
				Log.d("data1","failed");
			}
	
			@Override
			public void onSuccess(String response) {
				try{
					Progress_Hide();
					JSONArray json_Response = (APICaller.XMLtoJsonArray(response));
					// The isAdded check keeps getActivity from being used after the fragment is
					// detached. An empty array leaves the list with no adapter.
					if (json_Response.length() > 0 && MyBabyProfileAchievementFragment.this.isAdded()) {// It's valid 
						udapter = new AchievementListAdapter(getActivity().getApplicationContext(), json_Response);
						AchievementList.setAdapter(udapter);
						Log.d("memid", SessionCenter.getMemID(getActivity()));
						Log.d("current bbid", bbID);
					}
				}catch(Exception e){
					e.printStackTrace();
					Progress_Hide();
					showAlert( getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
		});     
	}

	/**
	 * Keeps this tab in step with the shared header. When scrollHeight is 0 and the first data row
	 * is already at or above the top, the list is left alone. Otherwise row 1 is placed
	 * bannerView.getHeight() + scrollHeight pixels from the top. For example, a 200 px banner with
	 * scrollHeight 50 puts the first data row at 250 px.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && AchievementList.getFirstVisiblePosition() >= 1) {
			return;
		}
		AchievementList.setSelectionFromTop(1, bannerView.getHeight() + scrollHeight);
	}

	private class OneViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			return theOnePage;
		}

	}

	/**
	 * Binds each JSONObject of the award array to one row. The item count is the array length, and
	 * getItemId is always 0.
	 */
	private final class AchievementListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private final Context context;
        private JSONArray data;
        private int parentPosition;
		 @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			 
		 }

		class ViewHolder {
			public TextView lblDescription;
			public TextView lbl_DateTime,lbl_Title;
			public TextView lblViewMore;
			public TextView lblDescription_Details;
			public SimpleDraweeView imgBB;
			public SimpleDraweeView imgBanner;
			public RelativeLayout pnlBanner;
			public ImageView imgLevel;
			public TextView lblTitle1;
			public TextView lblDescription_Details1;
			public LinearLayout Unlock;
			public LinearLayout lock;
			public LinearLayout datetime;
		
			
		}
		
		public AchievementListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
			
		}
      
		@Override
		public int getCount() {
			return data.length();
		}

		public int getDataPosition() {
			return parentPosition;
		}
		
		/**
		 * Returns null for an index that is not a JSONObject. getView then fails on node and falls
		 * into its catch.
		 */
		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = this.data.getJSONObject(position);
			} catch (JSONException e) {
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			JSONObject node = (JSONObject)getItem(position);
			try{
			// A row is inflated again when there is no convertView, or when it is the untagged
			// blank view made by the catch below.
			if (rowView == null || rowView.getTag() == null) 
					{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_achievement, parent, false);
				final ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.lblDescription = (TextView) rowView.findViewById(R.id.lblDescription);
				viewHolder.lbl_DateTime = (TextView) rowView.findViewById(R.id.lbl_DateTime);
				viewHolder.lbl_Title = (TextView) rowView.findViewById(R.id.lblTitle);
				viewHolder.lblDescription_Details =(TextView) rowView.findViewById(R.id.lblDescription_Details);
				viewHolder.imgBB = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
				viewHolder.imgLevel = (ImageView) rowView.findViewById(R.id.imgLevel);
				
				viewHolder.lblTitle1 = (TextView)rowView.findViewById(R.id.lblTitle1);
				viewHolder.lblDescription_Details1 = (TextView)rowView.findViewById(R.id.lblDescription_Details1);
				viewHolder.Unlock = (LinearLayout)rowView.findViewById(R.id.UnlockIt);
				// All three panels start hidden. Each bind then sets every panel's visibility in
				// both branches, so a recycled row keeps no state from its earlier use.
				viewHolder.Unlock.setVisibility(View.GONE);
				viewHolder.lock = (LinearLayout)rowView.findViewById(R.id.linearlayout2);
				viewHolder.lock.setVisibility(View.GONE);
				viewHolder.datetime = (LinearLayout)rowView.findViewById(R.id.rlfirstrow);
				viewHolder.datetime.setVisibility(View.GONE);
						
				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			// An empty logo path clears the image left in a recycled row.
			if(node.getString("ActLogoPath").length()>0){
				Log.d("Testing1111", node.getString("ActLogoPath").toString());
				holder.imgBB.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("ActLogoPath"), -1 , -1)));
			}else{
				holder.imgBB.setImageURI((Uri) null);
			}if(node.getString("AwdID").equals("")){
				holder.lock.setVisibility(View.GONE);
				holder.Unlock.setVisibility(View.VISIBLE);
				holder.datetime.setVisibility(View.GONE);
				// The first fromHtml decodes entities and the second renders the markup. For
				// example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", which then shows as a bold
				// "Hi".
				holder.lblTitle1.setText(Html.fromHtml(Html.fromHtml(node.getString("ActName")).toString()));
				holder.lblTitle1.setVisibility(View.VISIBLE);
				holder.lblDescription_Details1.setText(Html.fromHtml(Html.fromHtml(node.getString("ActShortDesc")).toString()));
				holder.lblDescription_Details1.setVisibility(View.VISIBLE);
			}else{
				holder.lock.setVisibility(View.VISIBLE);
				holder.Unlock.setVisibility(View.GONE);
				holder.datetime.setVisibility(View.VISIBLE);
				
			    // The date pattern keeps a trailing space. The time is shown as a 24-hour hour and
			    // minute.
			    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd ");
				SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
				Date awardDate = (General.DBDateToDateTime(node.getString("AwardDate"))); //this is DateTime
				String value = df1.format(awardDate);
				String hour = df2.format(awardDate);	
				holder.lbl_Title.setText(Html.fromHtml(Html.fromHtml(node.getString("ActCongrats")).toString()));
				holder.lbl_DateTime.setText(value);
				holder.lbl_DateTime.setVisibility(View.VISIBLE);
				
				// The time of day goes into lblDescription, and the date into lbl_DateTime.
				holder.lblDescription.setText(hour);
				holder.lblDescription_Details.setText(Html.fromHtml(Html.fromHtml(node.getString("ActSuccessDesc")).toString()));
				Log.d("Testing",Html.fromHtml(node.getString("ActSuccessDesc")).toString() );
			
			}
			
		
		}
		catch (Exception e) {
			// A missing key, null node or unparsable date gives an empty, untagged view. If that
			// view is later passed back as convertView, a fresh row is inflated in its place.
			rowView = new View(context);
		}
		
		 return rowView;
	 }
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// mScrollTabHolder comes from the superclass and may be null. In that case scrolling is
		// simply not reported.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}
	
}
