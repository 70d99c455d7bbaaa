/*
 * Shows the ranking levels from the server as read-only list rows. onCreate finds the ListView and
 * calls loadLevelListData, which asks APICaller.App_Game_LevelListGet for the levels. On success
 * the XML reply is converted to a JSONArray and handed unfiltered to LevelListAdapter. Each row
 * shows a level's title, description, point range and logo, with sizes derived from the device
 * width.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.HeightCenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamificationLevelListActivity extends Activity {

	//VARIABLE***********************************************************************************//
	
	LevelListAdapter listAdapter;
	
	JSONObject dataNode;

	ArrayList<String> titleList ;
	ArrayList<String> descList ;
	ArrayList<String> lvlMinPointList ;
	ArrayList<String> lvlMaxPointList ;
	ArrayList<String> logoList ;
	
	//OBJECT*************************************************************************************//
	
	ListView lv_levelList;
	
	//MAIN PROCESS******************************************************************************//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamification_level_list);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("About Rankings");
		
		lv_levelList = (ListView)findViewById(R.id.lv_LevelList);
		
		try
		{
			loadLevelListData();
		}
		catch(Exception e)
		{
			// The request is asynchronous, and errors while parsing the reply are caught in the
			// callback, so they never reach this catch.
			finish();
		}
		
	}
	
	//CUSTOM METHOD*****************************************************************************//
	
	private void loadLevelListData(){

		titleList = new ArrayList<String>();
		descList = new ArrayList<String>();
		lvlMinPointList = new ArrayList<String>();
		lvlMaxPointList = new ArrayList<String>();
		logoList = new ArrayList<String>();
		
		try
		{
			APICaller.App_Game_LevelListGet(getApplicationContext(), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String error) {
					// A failure is only logged, leaving the list empty.
					Log.d("onAPICallerFailure", String.valueOf(error));

				}
				@Override
				public void onSuccess(String response) {
					try{
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						// An empty reply sets no adapter, so the list shows nothing.
						if(json_Response.length() > 0 ){
							listAdapter = new LevelListAdapter(getApplicationContext(), json_Response);
							lv_levelList.setAdapter(listAdapter);
	
                    }
          
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
		
		
	}
	
	//PERSONALIZED METHOD*****************************************************************//

	private final class LevelListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private final Context context;
		public JSONArray data;

		class ViewHolder {
			LinearLayout ly_title, ly_point;
			RelativeLayout ly_image;
			TextView tv_title;
			TextView tv_desc;
			TextView tv_lvlRange;
			SimpleDraweeView logo;
		}

		public LevelListAdapter(Context context, JSONArray values) {
			this.context = context;
			// Rows are used in reply order with no filtering, so positions match the reply one to
			// one.
			this.data = values;				
		}

		@Override
		public int getCount() {

			return data.length();
		}

		@Override
		public JSONObject getItem(int position) {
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
		public boolean isEnabled(int position) {
			// Every row is disabled, so rows take no clicks or selection and onItemClick below
			// never receives them.
			return false;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Views whose tag is not a ViewHolder, such as the blank fallback view, are inflated
			// again.
			if (view == null || !(view.getTag() instanceof ViewHolder)) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_gamification_level, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.logo = (SimpleDraweeView) view.findViewById(R.id.LvlLogo);
				viewHolder.ly_image = (RelativeLayout) view.findViewById(R.id.ly_image);
				viewHolder.ly_title = (LinearLayout) view.findViewById(R.id.ly_LvlTitle);
				viewHolder.ly_point = (LinearLayout) view.findViewById(R.id.ly_LvlRange);
				viewHolder.tv_title = (TextView) view.findViewById(R.id.LvlTitle);
				viewHolder.tv_desc = (TextView) view.findViewById(R.id.LvlDesc);
				viewHolder.tv_lvlRange = (TextView) view.findViewById(R.id.LvlRange);
				view.setTag(viewHolder);
			}

			ViewHolder viewHolder = (ViewHolder) view.getTag();
			// These paddings are raw pixels, not scaled by screen density.
			int pointV = 20;
			int descPadding_V_top= 5;
			int descPadding_V_bottom= 5;
			
			int DEVICE_WIDTH = HeightCenter.DEVICE_WIDTH;
			// At a width of 1080 the row is 360, the logo (360*2)/3 = 240 square, the title 90 and
			// the range 90+20 = 110. That leaves a minimum of 360-90-110 = 160 for the
			// description.
			int listRowMinHeight = DEVICE_WIDTH/3;
			int imageWidth = (DEVICE_WIDTH/3)*2/3;
			int imageHeight = imageWidth;
			int titleLayoutHeight = listRowMinHeight/4;
			int pointLayoutHeight = (listRowMinHeight/4) + pointV;
			int minDescHeight = listRowMinHeight - titleLayoutHeight - pointLayoutHeight ;
			
			viewHolder.ly_image.getLayoutParams().width = listRowMinHeight;
			
			RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams)viewHolder.logo.getLayoutParams();
			img_params.width = imageWidth;
			img_params.height = imageHeight;
			viewHolder.ly_title.getLayoutParams().height = titleLayoutHeight;
			viewHolder.ly_point.getLayoutParams().height = pointLayoutHeight;
			
			viewHolder.tv_lvlRange.setPadding(pointV,pointV,pointV,pointV);// (int left, int top, int right, int bottom)
			
			viewHolder.tv_desc.setPadding(0,descPadding_V_top,0,descPadding_V_bottom);	
			viewHolder.tv_desc.setMinHeight(minDescHeight);

			try 
			{
				JSONObject node = this.getItem(position);
				
				viewHolder.tv_title.setText(Html.fromHtml(node.getString("LvlTitle")).toString());
				viewHolder.tv_desc.setText(Html.fromHtml(node.getString("LvlDesc")).toString());
				
				String lvlMinPoint = Html.fromHtml(node.getString("LvlMinPoint")).toString();
				String lvlMaxPoint = Html.fromHtml(node.getString("LvlMaxPoint")).toString();
				
				// If the two numbers together run past five characters, only the minimum is shown.
				// "0" and "100" (4 chars) give "0 - 100 Points", while "500" and "1000" (7 chars)
				// give "500+ Points".
				if((lvlMinPoint+lvlMaxPoint).length() > 5){
					viewHolder.tv_lvlRange.setText(lvlMinPoint + "+ Points");
				}else{
					viewHolder.tv_lvlRange.setText(lvlMinPoint + " - " + lvlMaxPoint + " Points");
				}
				// The logo path is parsed as given, without the HTML decoding applied to the text
				// fields.
				viewHolder.logo.setImageURI(Uri.parse(node.getString("LvlLogoBGPath")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A row whose data fails to load shows an empty, untagged view instead.
				view = new View(context);
			}

			return view;
		}


		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gamification__level_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here; the Home/Up button goes back.

		boolean returnValue = false;
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// The Up arrow acts as the back key and returns to the previous screen.
			onBackPressed();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

}
