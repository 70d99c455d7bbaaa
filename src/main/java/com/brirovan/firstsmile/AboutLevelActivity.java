/*
 * Lists game levels fetched from the server, each row showing its number, title and logo. onCreate
 * sets up the action bar and starts the request. The async response handler converts the XML reply
 * to a JSONArray and, if it holds any entries, hands it to LevelListAdapter, which turns each JSON
 * object into a row. Failures at request time or while parsing show the same error alert.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutLevelActivity extends BaseFragmentActivity {
	ListView levellist;
	LevelListAdapter levelapdater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_level_layout);
		levellist =(ListView)findViewById(R.id.level_list);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.Title_About_Levels));
		
		LoadLevelInfo();
		
	}
	
	private void LoadLevelInfo() {
        try
        {
	        // Any exception thrown while issuing the request lands in the outer catch; errors in
	        // the reply are handled in the callbacks instead.
	        APICaller.App_Game_LevelListGet(getApplicationContext(),new AsyncHttpResponseHandler() {
	        
				
	        @Override
	        public void onFailure(Throwable e, String response) {					
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		        }
			@Override
	        public void onSuccess(String response) {
				try 
				{
					Progress_Hide(); 
					// An empty array sets no adapter, so the list stays blank without any alert.
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if (json_Response.length() > 0)
					{
						levelapdater = new LevelListAdapter(getApplicationContext(), json_Response);
						levellist.setAdapter(levelapdater);
					}
			       
				}
				catch(Exception e) 
				{
					e.printStackTrace();
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				} 
        	}
        
        });
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_level, menu);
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
	 * Adapter over the level array, where each position maps straight to the JSONObject at that
	 * index and item ids equal positions.
	 */
	private final class LevelListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener 
	{
		/**
		 * Set once by the constructor; getCount reads its length directly.
		 */
		private JSONArray data = null;
		private final Context context;
		@Override
		public int getViewTypeCount() {
		    return 2;
		}
		
		public LevelListAdapter(Context context, JSONArray values) {
			this.context = context;
			data = values;
		    
		}

		@Override
		public int getCount() {			
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the element at position is not a JSON object; getView then fails
			// on node.getString and falls back to a blank row.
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
			return position;
		}

		class ViewHolder {
			
			public SimpleDraweeView imgIcon;
			public TextView lblLevel, lblLevelName;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflate and build the holder for a new row or a recycled placeholder; other recycled
			// rows already carry their ViewHolder tag.
			if (view == null || !(view.getTag() instanceof ViewHolder)) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_about_level_list,parent, false);
				ViewHolder viewHolder = new ViewHolder();

				viewHolder.lblLevel = (TextView) view.findViewById(R.id.lblLevel);
				viewHolder.lblLevelName = (TextView) view.findViewById(R.id.lblLevelName);
				viewHolder.imgIcon = (SimpleDraweeView) view.findViewById(R.id.imgIcon);

				view.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			
			try 
			{
				JSONObject node = (JSONObject) this.getItem(position);	
					
				// The label is the Text_Level resource, a space, LvlSort and ": ", so LvlSort "3"
				// yields that text followed by " 3: ".
				holder.lblLevel.setText(getResources().getString(R.string.Text_Level) + " " + node.getString("LvlSort") + ": ");
				holder.lblLevelName.setText(node.getString("LvlTitle"));
			
					
				String pImageURL = node.getString("LvlLogoPath");
				// An empty LvlLogoPath falls back to the avatar_user drawable, converted by
				// General.resourceToUriFresco into a URI the drawee view can load.
				if(pImageURL.length() > 0){
					holder.imgIcon.setImageURI(Uri.parse(pImageURL));
				} else {
					holder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				}
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();	
				// Any failure while binding replaces the row with an empty, untagged View, so one
				// bad entry shows as a blank row instead of stopping the list.
				view = new View(context);
				
			}

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
			
		}	
	}
}
