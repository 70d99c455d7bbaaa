/*
 * Shows the signed-in member's babies, fetched from the server, and opens an award list for the
 * one tapped. onCreate keeps the incoming position extra and sizes the banner, then loadData sends
 * session, location and device values to APICaller.App_VacBaby_ListGet. On success the XML reply
 * becomes a JSONArray wrapped in BabyListAdapter, which keeps only rows whose RoleAccessID is "1".
 * A tap can only come after that callback has set babyAdapter, since the list has no rows before
 * then, and it goes to callAwardList, which passes the stored position and the row's BBID to
 * GamificationAwardListActivity.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamificationBabyListActivity extends Activity {

	//VARIABLE***********************************************************************************//

	BabyListAdapter babyAdapter;

	/**
	 * Passed on unchanged to the award list screen as its "itemClickedPosition" extra.
	 */
	int itemClickedPosition;
	int CatID;

	//OBJECT ***********************************************************************************//

	ScrollView mainScroll;
	private ExpandableHeightListView babyList;
	private SimpleDraweeView catCover;

	//GLOBAL VARIABLE******************************************************************************//

	private int screenWidth;


	//MAIN PROCESS*********************************************************************************//

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamification_baby_list);

		// The extra defaults to 0 when absent, and both branches below leave itemClickedPosition
		// equal to CatID.
		CatID = getIntent().getIntExtra("itemClickedPosition", 0);
		if(CatID == 0){
			itemClickedPosition = 0 ;
		}else{
			itemClickedPosition = CatID;	
		}

		//SHOW THE UP BUTTON IN ACTION BAR.
		ActionBar ab = getActionBar();
		ab.setTitle(getResources().getString(R.string.ActionBarTitle_MyBaby));
		ab.setDisplayHomeAsUpEnabled(true);

		//SET INIT VARIABLE VALUE
		initLayoutAndViews();

		//START LOAD DATA FROM API
		try{
			loadData(); 
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gamification_baby_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here; the Home/Up button goes back.

		boolean returnValue = false;
		switch (item.getItemId()) 
		{
		// The action bar Up arrow behaves like the back key, closing this screen.
		case android.R.id.home:
			onBackPressed();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	//CUSTOM METHOD********************************************************************************//

	private void initLayoutAndViews(){

		// The banner is half the device width tall, e.g. 1080 wide gives a 540 high cover.
		screenWidth = HeightCenter.DEVICE_WIDTH;

		catCover = (SimpleDraweeView)findViewById(R.id.CatCover);

		babyList = (ExpandableHeightListView)findViewById(R.id.lv_babyList);

		catCover.getLayoutParams().height = screenWidth / 2;

		mainScroll = (ScrollView)findViewById(R.id.awardListScrollView);
		// Every layout pass scrolls back to the top, including the one after the list fills in.
		// The listener is never removed, so this also runs on later layouts.
		ViewTreeObserver vto = mainScroll.getViewTreeObserver(); vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { @Override public void onGlobalLayout() {mainScroll.scrollTo(0, 0);}});

		// UPDATE LATEST IMAGE BANNER
		catCover.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.banner_babylist)));

	}

	private void loadData(){

		try{
			String pByMemID     = SessionCenter.getMemID(getApplicationContext());
			String pLatitude    =  GPSCenter.getLatitude(getApplicationContext()) + "";
			String pLongitude   =  GPSCenter.getLongitude(getApplicationContext()) + "";
			String pgAddr       = SessionCenter.getPublicIP(getApplicationContext());
			String pAppKey      = SessionCenter.getAppKey(getApplicationContext());
			String pMacAddr     = SessionCenter.getMAC(getApplicationContext());
			String pLangCode    = SessionCenter.getLanguageCode(getApplicationContext());

			// onFailure is empty, so a failed request leaves the list blank with no message.
			APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String error) {
				}
				@Override
				public void onSuccess(String response) {
					try{
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						// An empty reply creates no adapter, so the list stays empty.
						if(json_Response.length() > 0 ){
							babyAdapter = new BabyListAdapter(getApplicationContext(), json_Response);
							babyList.setAdapter(babyAdapter);
							babyList.setExpanded(true);
	                    }
          
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});		
		}catch (Exception e) {
			e.printStackTrace();
		}

		babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				babyAdapter.callAwardList(position);
			}
		});
	}

	/**
	 * Adapts the filtered baby rows to list rows, reusing each row's view lookups through a
	 * ViewHolder stored in its tag.
	 */
	private final class BabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private final Context context;
		public JSONArray oriData;
		public JSONArray data;

		class ViewHolder {
			public LinearLayout ly_list_row;
			public TextView tv_BBName;
			public TextView tv_BBBirthdate;
			public TextView tv_RoleName;
			public RelativeLayout ly_bbPhoto;
			public SimpleDraweeView bbPhoto;
		}

		public BabyListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.oriData = values;
			// oriData keeps the full reply, while data holds only the kept rows. Every position
			// used by the list refers to data.
			this.data = new JSONArray(); 		

			// Keep only the babies with role access "1"
			for (int i = 0; i < oriData.length(); i++) { 
				try {
					// A row without RoleAccessID throws, is logged and skipped, and the loop goes
					// on. For example, rows with "1", "2", "1" give data two entries, so positions
					// 0 and 1 map to the first and third reply rows.
					if(oriData.getJSONObject(i).getString("RoleAccessID").equals("1")){
						try {
							data.put(oriData.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null when the position has no row. getView's catch-all turns that into a
			// blank row.
			JSONObject object = null;
			try {
				object = this.data.getJSONObject(position);

			} catch (JSONException e) {
				
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so clicks identify rows by position only.
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		public void callAwardList(int position) {
			try {
				// BBID must be stored as a JSON string for this cast to work.
				String bbID = (String) this.getItem(position).get("BBID");
				Intent i = new Intent(GamificationBabyListActivity.this, GamificationAwardListActivity.class);
				i.putExtra("itemClickedPosition", itemClickedPosition);
				i.putExtra("bbID", bbID);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GamificationBabyListActivity.this.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view without a holder tag, such as the blank fallback view below, is
			// replaced by a freshly inflated row.
			if (view == null || view.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_gamification_baby, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.ly_list_row = (LinearLayout) view.findViewById(R.id.ly_list_row);
				viewHolder.ly_bbPhoto = (RelativeLayout)view.findViewById(R.id.ly_BBPhoto);
				viewHolder.bbPhoto = (SimpleDraweeView) view.findViewById(R.id.BBPhoto);
				viewHolder.tv_BBName = (TextView) view.findViewById(R.id.tv_BBName);
				viewHolder.tv_BBBirthdate = (TextView) view.findViewById(R.id.tv_BBBirthdate);
				viewHolder.tv_RoleName = (TextView) view.findViewById(R.id.tv_RoleName);

				view.setTag(viewHolder);
			}

			ViewHolder viewHolder = (ViewHolder) view.getTag();

			int DEVICE_WIDTH = HeightCenter.DEVICE_WIDTH;
			int listRowMinHeight = DEVICE_WIDTH/4;
			int imageWidth = DEVICE_WIDTH/4;
			int imageContainerWidth = listRowMinHeight;
			int imageHeight = imageWidth;
			int imagePadding = imageWidth/5;
			int titleLayoutHeight = listRowMinHeight/3;

			viewHolder.ly_bbPhoto.getLayoutParams().width = imageContainerWidth;
			viewHolder.ly_bbPhoto.getLayoutParams().height = imageContainerWidth;

			RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams)viewHolder.bbPhoto.getLayoutParams();
			img_params.width = imageWidth;
			img_params.height = imageHeight;
			viewHolder.bbPhoto.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);

			viewHolder.tv_BBName.getLayoutParams().height = titleLayoutHeight;

			try 
			{
				JSONObject node = this.getItem(position);

				String pBBPhotoPath = General.imageProfileTransformation(node.getString("BBPhotoPath"));

				viewHolder.tv_BBName.setText(Html.fromHtml(node.getString("BBName")).toString());
				viewHolder.tv_RoleName.setText(Html.fromHtml(node.getString("RoleName")).toString());
				viewHolder.tv_BBBirthdate.setText(Html.fromHtml(node.getString("BBAge")).toString());
				// The photo path is first transformed by General.imageProfileTransformation, then
				// HTML-decoded before parsing it as a URI.
				viewHolder.bbPhoto.setImageURI(Uri.parse(Html.fromHtml(pBBPhotoPath).toString()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure on a row, such as a missing field, shows an untagged empty view for
				// that row instead.
				view = new View(context);
			}

			return view;
		}
	}

}
