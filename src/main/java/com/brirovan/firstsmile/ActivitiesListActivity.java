/*
 * Shows the activities and awards for one category id received in the launching intent. Each row
 * is either an earned award with its date, time and congratulation text, or a locked activity
 * inviting the user to unlock it. onCreate reads the intent extras, attaches a "no content" header
 * to the list, shows a progress indicator and requests the award list. The response handler builds
 * a GamesActivityListAdapter over the returned array and toggles the header and list background
 * depending on whether the array is empty. The adapter also serves as the list's item-click
 * listener.
 */
package com.brirovan.firstsmile;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesListActivity extends BaseFragmentActivity {
	private ListView listCategory;
	TextView txt1;
	LinearLayout noContent;
	View noContentView;
	/**
	 * CatID is the id sent to the award-list request; title is the action-bar title, which may
	 * carry HTML markup since it is passed through Html.fromHtml.
	 */
	String title, CatID;
	
	boolean flag = true;
	GamesActivityListAdapter gAdapter;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		Intent intent = getIntent();
		CatID = intent.getStringExtra("CatID");
		title = intent.getStringExtra("Title");
		getActionBar().setTitle(Html.fromHtml(title));	
		
		listCategory = (ListView) findViewById(R.id.listCategory);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the ListView attaches it itself once it is added as a
		// header.
		noContentView = inflater.inflate(R.layout.no_content, null);

		noContent = (LinearLayout) noContentView.findViewById(R.id.nocontent1);
		txt1 = (TextView) noContentView.findViewById(R.id.txt1);

		txt1.setText(getResources().getString(R.string.nocontent_followbabies));
		// The header is added before any adapter is set, an order older ListView versions require.
		// It stays in the list for its whole life, and only its inner layout is shown or hidden.
		listCategory.addHeaderView(noContentView);

		// Hidden until the reply proves the list empty, so no empty message flashes while loading.
		noContent.setVisibility(View.GONE);
		
		Progress_Show(getResources().getString(R.string.Loading_Wait));
		LoadActivityListData();	
	}
	
	private void LoadActivityListData(){
		APICaller.App_Game_AwardListGet_ByMemID(CatID, getApplicationContext(), new AsyncHttpResponseHandler() {
			
				@Override
				public void onSuccess(String response) {
					try 
			        {
						JSONArray json_Response  = APICaller.XMLtoJsonArray(response);
			            // Both branches attach an adapter, so the list is reset either way; only
			            // the empty case shows the header message and switches the list background
			            // to transparent.
			            if(json_Response.length() > 0)
			            {			            	
			            	gAdapter = new GamesActivityListAdapter(getApplicationContext(),json_Response);
			            	noContent.setVisibility(View.GONE);
				    		listCategory.setAdapter(gAdapter);
				    		listCategory.setBackgroundColor(getResources().getColor(R.color.White)); 
				    		listCategory.setOnItemClickListener(gAdapter);	  
			            }
			            else
			            {	
			            	Progress_Hide();
			            	gAdapter = new GamesActivityListAdapter(getApplicationContext(),json_Response);			            	
							listCategory.setAdapter(gAdapter);
							noContent.setVisibility(View.VISIBLE);
							listCategory.setBackgroundColor(getResources().getColor(R.color.transparent)); 
							listCategory.setOnItemClickListener(gAdapter);
			            }
						Progress_Hide();               
			        }
			        catch(Exception ex)
			        {
			        	ex.printStackTrace();
			        	Progress_Hide();	        	
			        }
				}
	
				// On a failed request the spinner is hidden and the list keeps only its hidden
				// header; no alert is shown.
				@Override
				public void onFailure(Throwable e, String response) {
					Progress_Hide();	
				}
			});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activities_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bIsSuccess = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				bIsSuccess = true;
				break;
	
			default:
				bIsSuccess = super.onOptionsItemSelected(item);	
		}
		return bIsSuccess;
	}
	
	/**
	 * Adapter over the returned JSONArray, choosing each row's layout by whether the entry has an
	 * award id.
	 */
	private final class GamesActivityListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener 
	{
		private JSONArray data = null;
		private final Context context;
		
		public GamesActivityListAdapter(Context context, JSONArray values) {
			this.context = context;
			data = values;
		    
		}

		@Override
		public int getCount() {			
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try 
			{
				object = data.getJSONObject(position);
			} 
			catch (JSONException e) {}
			
			return object;
		}
	
		@Override
		public long getItemId(int position) {			
			return 0;
		}
		
		class ViewHolder {
			RelativeLayout rlMain, rlfirstrow, rlscdrow_achieved,rlscdrow_locked;
			TextView lblDate, lblTime, lblTitle, lblTitle_locked, lbldesc_achieved,lbldesc_locked, lblviewmore ;			
			Button btnGo;
			SimpleDraweeView userProfile;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try 
			{
				View rowView = convertView;
				JSONObject node = (JSONObject) this.getItem(position);

				// A row with no tag, such as the blank View returned after a JSONException, is
				// inflated afresh; tagged rows are rebound.
				if (rowView == null || rowView.getTag() == null) {
					ViewHolder holder = new ViewHolder();
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_game_activitylist,parent, false);

					holder.rlMain = (RelativeLayout) rowView.findViewById(R.id.rlMain);
					holder.rlfirstrow = (RelativeLayout) rowView.findViewById(R.id.rlfirstrow);
					holder.rlscdrow_achieved = (RelativeLayout) rowView.findViewById(R.id.rlscdrow_achieved);
					holder.rlscdrow_locked = (RelativeLayout) rowView.findViewById(R.id.rlscdrow_locked);
					
					holder.lblDate = (TextView) rowView.findViewById(R.id.lblDate);
					holder.lblTime = (TextView) rowView.findViewById(R.id.lblTime);
					holder.lblTitle = (TextView) rowView.findViewById(R.id.lblTitle);
					holder.lblTitle_locked = (TextView) rowView.findViewById(R.id.lblTitle_locked);
					holder.lbldesc_achieved = (TextView) rowView.findViewById(R.id.lbldesc_achieved);
					holder.lbldesc_locked= (TextView) rowView.findViewById(R.id.lbldesc_locked);
					holder.lblviewmore = (TextView)rowView.findViewById(R.id.lblviewmore);

					holder.btnGo = (Button) rowView.findViewById(R.id.btnGo);
					
					holder.userProfile = (SimpleDraweeView) rowView.findViewById(R.id.userProfile);
					rowView.setTag(holder);
				}

				ViewHolder holder = (ViewHolder) rowView.getTag();
				// Positions count data rows only, not the header, so rows alternate white and
				// light grey starting with white at position 0.
				if (position%2 == 0){
					holder.rlMain.setBackgroundColor(getResources().getColor(R.color.White));
				}
				else
				{
					holder.rlMain.setBackgroundColor(getResources().getColor(R.color.GreyLight));
				}
				
				// An empty AwdID marks an activity not yet earned: the locked block is shown with
				// an unlock prompt and short description, while the date row and achieved block
				// are hidden. Otherwise the award is earned and the reverse holds.
				if(node.getString("AwdID").equals(""))
				{
					holder.rlfirstrow.setVisibility(View.GONE);
					holder.rlscdrow_achieved.setVisibility(View.GONE);
					holder.rlscdrow_locked.setVisibility(View.VISIBLE);
					
					holder.lblviewmore.setText(getResources().getString(R.string.Text_View_more));
					holder.btnGo.setText(getResources().getString(R.string.Text_Go));
					holder.lblTitle_locked.setText(Html.fromHtml(getResources().getString(R.string.Text_Unlock_it)+" " +node.getString("ActName").toString()));
					holder.lbldesc_locked.setText(Html.fromHtml(node.getString("ActShortDesc").toString()));
				}
				else
				{
					holder.rlfirstrow.setVisibility(View.VISIBLE);
					holder.rlscdrow_achieved.setVisibility(View.VISIBLE);
					holder.rlscdrow_locked.setVisibility(View.GONE);
					
					// The patterns give year/month/day with a trailing space and a 24-hour
					// hour:minute, both taken from the one Date that General.DBDateToDateTime
					// parses from AwardDate.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd ");
					SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");		
					
					Date awardDate = General.DBDateToDateTime(node.getString("AwardDate"));
					String value = dateFormat.format(awardDate);
					String hour = hourFormat.format(awardDate);
					
					holder.lblDate.setText(value);
					holder.lblTime.setText(hour);
					// Decoding twice turns escaped markup into tags, then renders them:
					// "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", shown as bold "Hi".
					holder.lblTitle.setText(Html.fromHtml(Html.fromHtml(node.getString("ActCongrats")).toString()));
					holder.lbldesc_achieved.setText(Html.fromHtml(Html.fromHtml(node.getString("ActSuccessDesc").toString()).toString()));	
				}
				
				
				String profilePic = node.getString("ActLogoPath").toString();
				// An empty ActLogoPath leaves the image view as it is.
				if(profilePic.length() > 0){
					holder.userProfile.setImageURI(Uri.parse(profilePic));
				}

				return rowView;
			}
			catch(JSONException e) 
			{
				e.printStackTrace();
			}

			// Reached only when a key lookup throws JSONException; the untagged blank View gets a
			// full inflate if it is recycled.
			return new View(context);
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
			// index counts the header view added in onCreate, so subtracting one maps it to the
			// data position.
			JSONObject item = (JSONObject)getItem(index-1);
		}	

	}

}
