/*
 * Shows a member's game profile above a list of achievement records. The top panel is a third of
 * the screen tall and holds the photo, the name, the current level title, the points and the level
 * icon. onCreate sizes the views and then starts two independent asynchronous requests. The first
 * fills the profile fields from the first record returned. The second binds the returned award
 * array to AchievementListAdapter. The adapter draws each record in one of two layouts, chosen by
 * whether its AwdID is empty. The callbacks store their results in the dataNode and udapter
 * fields.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;
import com.brirovan.firstsmile.widget.GamificationTagView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyAchievementActivity extends Activity
{
	
	
	private LinearLayout ly_top, ly_bottom;
	private LinearLayout ly_top_left, ly_top_right;
	private SimpleDraweeView imgProfile;
	private TextView tv_memberName, tv_achievement;
	/**
	 * Expanded by loadAwardInfo so that it shows every row at full height inside the surrounding
	 * ScrollView.
	 */
	ExpandableHeightListView AchievementList;
	private int screenWidth, screenHeight;
	private int topLayoutHeight;
	JSONObject dataNode;
	String bbID;
	String TAG = "TAG";
	private GamificationTagView gt;
	AchievementListAdapter udapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_achievement);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Achievement");
		
		ly_top = (LinearLayout) findViewById(R.id.layout_top);
		ly_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		ly_top_left = (LinearLayout) findViewById(R.id.layout_top_left);
		ly_top_right = (LinearLayout) findViewById(R.id.layout_top_right);
		imgProfile = (SimpleDraweeView) findViewById(R.id.imgPro_Edit);
		tv_memberName = (TextView) findViewById(R.id.tv_memberName);
		tv_achievement = (TextView) findViewById(R.id.tv_achievement);
		gt = (GamificationTagView) findViewById(R.id.gamificationTag);
		AchievementList = (ExpandableHeightListView)findViewById(R.id.list_baby_achievement);
		
		screenWidth = HeightCenter.DEVICE_WIDTH;
		screenHeight = HeightCenter.DEVICE_HEIGHT;
		// All panel sizes derive from this value. For example, on a 1920-pixel-tall screen the top
		// panel is 640, the right column's top padding is 213 and the profile image is 320 by 320.
		topLayoutHeight = screenHeight / 3;
		
		RelativeLayout.LayoutParams ly_top_params = (RelativeLayout.LayoutParams) ly_top.getLayoutParams();
		// The params object is changed in place without setLayoutParams. It is still applied
		// because the first layout pass has not run yet during onCreate.
		ly_top_params.height = topLayoutHeight;
		ly_top_right.setPadding(0,  topLayoutHeight / 3, 0, 0);
		
		gt.setBorderColor(R.color.GreenMedium);
		LinearLayout.LayoutParams ly_gt = (LinearLayout.LayoutParams) gt.getLayoutParams();
		// Width of the points tag, 3/8 of the screen width. For example, 1080 gives 405.
		int tagWidth = screenWidth * 3 / 8; 
		ly_gt.width = tagWidth;
		
		setupProfileImage();
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Posting defers the scroll until the queued layout work has run, so the page starts at
		// its top once the list content exists.
		scrollView.post(new Runnable() {

		    @Override
		    public void run() {
		        scrollView.scrollTo(0,0);
		    }
		});
		
		try
		{
			loadGameInfo();
		}
		catch(Exception e1)
		{
			finish();
		}
		
		// Runs whatever loadGameInfo does, and the two responses may arrive in either order.
		loadAwardInfo();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.menu_baby_achievement, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void setupProfileImage()
	{
		// Half the top panel height on both axes, so the photo stays square.
		int pWidth = topLayoutHeight / 2;
		int pHeight = topLayoutHeight / 2;

		android.widget.RelativeLayout.LayoutParams params_imgProfile = (RelativeLayout.LayoutParams) imgProfile.getLayoutParams();
		params_imgProfile.height = pHeight;
		params_imgProfile.width = pWidth;
	}
	
	public void loadGameInfo()
	{
		
		try
		{
			// Failures fall through to the empty onFailure, so the profile views keep their layout
			// defaults.
			APICaller.App_Game_InfoGet_ByMemID(getApplicationContext(), new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String response)
				{
					try
					{
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);

						// Only the first record is used. An empty array leaves the views
						// unchanged.
						if (json_Response.length() > 0)
						{
							dataNode = json_Response.getJSONObject(0);
							
							tv_memberName.setText(dataNode.getString("MemName"));
							tv_achievement.setText(dataNode.getString("CurLvlTitle"));
							// The photo path goes through General.imageTransformation before it is
							// parsed into a Uri for the drawee view.
							imgProfile.setImageURI(Uri.parse(General.imageTransformation(dataNode.getString("MemPhotoPath"))));
							gt.setLevelTitleVisible(false);
							gt.setGamePointText(dataNode.getString("GamePoint"));
							gt.setIconDrawable(dataNode.getString("CurLvlLogoPath"));
							
						}
					}
					catch(Exception ex)
					{

						// getString throws on a missing key, so the fields set before that key
						// keep their new values and the rest are skipped.
						ex.printStackTrace();
					}

				}
				@Override
				public void onFailure(Throwable throwable, String error)
				{
					
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
		
	}
	
	private void loadAwardInfo()
	{
		// The extra is read into a local, so the bbID field is not assigned here.
		String bbID = getIntent().getStringExtra("bbID");
		
		APICaller.App_Game_AwardListGet_ByBBID(bbID, "3", getApplicationContext().getApplicationContext(), new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				try
				{
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);

					// With no records, no adapter is set and the list stays empty.
					if (json_Response.length() > 0)
					{
						udapter = new AchievementListAdapter(getApplicationContext(), json_Response);
						AchievementList.setAdapter(udapter);
						// Set after the adapter so the expanded height is measured over the new
						// rows.
						AchievementList.setExpanded(true);
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable throwable, String error)
			{

			}
		});
	}
	
	/**
	 * Binds each JSONArray element to a row_achievement view, using a ViewHolder stored as the
	 * row's tag so recycled rows skip the findViewById calls.
	 */
	private final class AchievementListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{

		private final Context context;
		private JSONArray data;
		private int parentPosition;

		public AchievementListAdapter(Context context, JSONArray values)
		{
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount()
		{
			return data.length();
		}

		public int getDataPosition()
		{
			return this.parentPosition;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null when the element at the position is missing or not an object. getView
			// then fails on node and falls into its catch.
			JSONObject object = null;
			try
			{
				object = data.getJSONObject(position);
			}
			catch(JSONException e)
			{

			}

			return object;
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View rowView = convertView;
			JSONObject node = (JSONObject)getItem(position);

			try
			{

				// A recycled view with no tag is inflated again rather than cast. Such a view is,
				// for example, the blank View returned by the catch below.
				if (rowView == null || rowView.getTag() == null)
				{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_achievement, parent, false);

					ViewHolder viewHolder = new ViewHolder();
					viewHolder.lblDescription = (TextView)rowView.findViewById(R.id.lblDescription);
					viewHolder.lbl_DateTime=(TextView)rowView.findViewById(R.id.lbl_DateTime);
					viewHolder.lbl_Title=(TextView)rowView.findViewById(R.id.lblTitle);
					viewHolder.lblDescription_Details =(TextView)rowView.findViewById(R.id.lblDescription_Details);
					viewHolder.imgBB=(SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
					viewHolder.imgLevel=(ImageView)rowView.findViewById(R.id.imgLevel);
					viewHolder.lblTitle1=(TextView)rowView.findViewById(R.id.lblTitle1);
					viewHolder.lblDescription_Details1 =(TextView)rowView.findViewById(R.id.lblDescription_Details1);
					viewHolder.Unlock=(LinearLayout)rowView.findViewById(R.id.UnlockIt);
					// The three panels start hidden. Each bind then sets their visibility
					// explicitly, because a recycled row may carry the other layout's state.
					viewHolder.Unlock.setVisibility(View.GONE);
					viewHolder.lock=(LinearLayout)rowView.findViewById(R.id.linearlayout2);
					viewHolder.lock.setVisibility(View.GONE);
					viewHolder.datetime=(LinearLayout)rowView.findViewById(R.id.rlfirstrow);
					viewHolder.datetime.setVisibility(View.GONE);
					rowView.setTag(viewHolder);
				}

				ViewHolder holder = (ViewHolder) rowView.getTag();

				// An empty logo path sets a null Uri, so a recycled row does not keep the previous
				// record's image.
				if(node.getString("ActLogoPath").length()>0)
				{
					
					Log.d("Testing1111", node.getString("ActLogoPath").toString());
					holder.imgBB.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("ActLogoPath"), -1, -1)));	
					
				}
				else
				{
					holder.imgBB.setImageURI((Uri) null);
				}
				// An empty AwdID selects the UnlockIt panel, which shows the name and short
				// description. Any other value shows linearlayout2 with the award date, time and
				// congratulation texts.
				if(node.getString("AwdID").equals(""))
				{
					
					holder.lock.setVisibility(View.GONE);
					holder.Unlock.setVisibility(View.VISIBLE);
					holder.datetime.setVisibility(View.GONE);
					// Decoding twice turns entity-escaped markup into styled text. For example,
					// "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then a bold "Hi".
					holder.lblTitle1.setText(Html.fromHtml(Html.fromHtml(node.getString("ActName")).toString()));
					holder.lblTitle1.setVisibility(View.VISIBLE);
					holder.lblDescription_Details1.setText(Html.fromHtml(Html.fromHtml(node.getString("ActShortDesc")).toString()));
					holder.lblDescription_Details1.setVisibility(View.VISIBLE);
					
				}
				else
				{
					holder.lock.setVisibility(View.VISIBLE);
					holder.Unlock.setVisibility(View.GONE);
					holder.datetime.setVisibility(View.VISIBLE);
					// The trailing space in the pattern is kept in the output. Both formatters use
					// the default locale and time zone, and the time is on a 24-hour clock, for
					// example 14:05.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd ");
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					// The stored date string is converted by General.DBDateToDateTime before
					// formatting. If the conversion throws, the row becomes a blank view.
					Date awardDate=General.DBDateToDateTime(node.getString("AwardDate"));
					String value = sdf.format(awardDate);
					String hour = timeFormat.format(awardDate);

					holder.lbl_Title.setText(Html.fromHtml(Html.fromHtml(node.getString("ActCongrats")).toString()));
					holder.lbl_DateTime.setText(value);
					holder.lbl_DateTime.setVisibility(View.VISIBLE);
					// lblDescription holds only the hour and minute of the award.
					holder.lblDescription.setText(hour);
					holder.lblDescription_Details.setText(Html.fromHtml(Html.fromHtml(node.getString("ActSuccessDesc")).toString()));
				}

			}
			catch(Exception e)
			{
				// Any failure while binding, such as a missing key, a null node or a bad date,
				// yields an empty untagged View in place of the row.
				rowView = new View(context);
			}

			return rowView;
		}

		/**
		 * Caches the row's child views, found once per inflated row.
		 */
		class ViewHolder
		{
			public TextView lblDescription,lbl_DateTime,lbl_Title,lblDescription_Details,lblViewMore;
			public SimpleDraweeView imgBB, imgBanner;
			public RelativeLayout pnlBanner;
			public LinearLayout Unlock,lock,datetime;
			public TextView lblTitle1,lblDescription_Details1;
			public ImageView imgLevel;
		}

	}

}
