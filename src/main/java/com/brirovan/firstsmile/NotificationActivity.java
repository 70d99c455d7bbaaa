/*
 * Shows the member's notification sources as a list split into two groups, picked with a pair of
 * toggle buttons, and lets a tap on a row's icon flip that source's in-app notification flag on
 * the server. onCreate styles the buttons with the left one selected, then requests the settings
 * through APICaller. The success callback converts the response into a JSONArray and sorts its
 * entries by RoleGroupID into two arrays. Only after that does it attach the adapter and the
 * button listeners. Each row's icon click sends the flipped value and, once the server succeeds,
 * updates the shared JSONObject and redraws the list.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {
	ListView selectionList;
	/**
	 * Full parsed response; it is null until the success callback runs.
	 */
	JSONArray datalist;
	/**
	 * Entries whose RoleGroupID is "1"; shown first and again whenever the left button is pressed.
	 */
	JSONArray temp_datalist1;
	/**
	 * Entries whose RoleGroupID is "2", shown by the right button. An entry with any other
	 * RoleGroupID goes into neither array and is never listed.
	 */
	JSONArray temp_datalist2;
	JSONObject node;
	Button btnLeft, btnRight;
	/**
	 * The adapter currently set on selectionList. Row views and their click handlers read data
	 * through this field, so it must be replaced together with the list's adapter.
	 */
	private ListAdapter listAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
		ActionBar ab = getActionBar();  
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.ActionBarTitle_Notify_Setting));
		// Session and location values sent with the request. Latitude and longitude become strings
		// by string concatenation.
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);	
		String pgAddr = SessionCenter.getPublicIP(this);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnLeft.setText(getResources().getString(R.string.Family_small));
		btnRight.setText(getResources().getString(R.string.Others));
		// The starting look marks the left button as selected (green fill, white text) and the
		// right one the other way round. The cast needs each button's background to be a
		// GradientDrawable.
		GradientDrawable background = (GradientDrawable)btnLeft.getBackground();
		background.setColor(getResources().getColor(R.color.GreenMedium));
		btnLeft.setTextColor(getResources().getColor(R.color.White)); 
		GradientDrawable background2 = (GradientDrawable)btnRight.getBackground();
		background2.setColor(getResources().getColor(R.color.White));
		btnRight.setTextColor(getResources().getColor(R.color.GreenMedium));
		
		// The request is asynchronous: the list stays empty and the buttons do nothing until
		// onSuccess runs with at least one entry.
		try {
			APICaller.App_VacBabyUser_NotifSettingGet(mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						// The response text becomes a JSONArray. An exception here or below is
						// caught by the outer catch and leaves the screen unchanged.
						datalist = APICaller.XMLtoJsonArray(response);
						if (datalist.length()>0) 
						{
							temp_datalist1 = new JSONArray();
							temp_datalist2 = new JSONArray();
							// Splits entries by RoleGroupID. For example, ids 1, 2, 1 put two
							// entries in temp_datalist1 and one in temp_datalist2, in their
							// original order. A bad entry is logged and skipped, so the rest still
							// load.
							for ( int i=0 ; i< datalist.length() ; i++ ){
					        	  try {
									JSONObject oneObject = datalist.getJSONObject(i);
					        		  if (oneObject.getString("RoleGroupID").equals("1")) {
					        			  	temp_datalist1.put(oneObject);
										} else if (oneObject.getString("RoleGroupID").equals("2")) {
											temp_datalist2.put(oneObject);
										}
								} catch (JSONException e) {
									e.printStackTrace();
								}
					          }
							// The list starts on group 1, which matches the button styling set in
							// onCreate.
							selectionList = (ListView)findViewById(R.id.listdata);
							listAdapter = new ListAdapter(getApplicationContext(),temp_datalist1);
							selectionList.setAdapter(listAdapter);
							
							// Listeners are attached only after the split, so a button pressed
							// before data arrives has no effect.
							btnLeft.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// A new adapter is built over the same shared array, so flags
									// changed by earlier toggles are kept when switching groups.
									listAdapter = new ListAdapter(getApplicationContext(),temp_datalist1);
									selectionList.setAdapter(listAdapter);
									// The border drawable is set again before it is recolored, so
									// the shape is restored first and the selected fill is applied
									// on top of it.
									btnLeft.setBackgroundResource(R.drawable.notify_border_left);
									GradientDrawable background = (GradientDrawable)btnLeft.getBackground();
									background.setColor(getResources().getColor(R.color.GreenMedium));
									btnLeft.setTextColor(getResources().getColor(R.color.White)); 
									btnRight.setBackgroundResource(R.drawable.notify_border_right);
									GradientDrawable background2 = (GradientDrawable)btnRight.getBackground();
									background2.setColor(getResources().getColor(R.color.White));
									btnRight.setTextColor(getResources().getColor(R.color.GreenMedium));
								}
							});
							
							btnRight.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Mirror of the left listener: shows group 2 and moves the
									// selected styling to the right button.
									listAdapter = new ListAdapter(getApplicationContext(),temp_datalist2);
									selectionList.setAdapter(listAdapter);
									btnRight.setBackgroundResource(R.drawable.notify_border_right);
									GradientDrawable background = (GradientDrawable)btnRight.getBackground();
									background.setColor(getResources().getColor(R.color.GreenMedium));
									btnRight.setTextColor(getResources().getColor(R.color.White)); 
									btnLeft.setBackgroundResource(R.drawable.notify_border_left);
									GradientDrawable background2 = (GradientDrawable)btnLeft.getBackground();
									background2.setColor(getResources().getColor(R.color.White));
									btnLeft.setTextColor(getResources().getColor(R.color.GreenMedium));
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					// A failed load only writes a debug log; the screen keeps its empty list.
					Log.d("testab", "error"+response);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notification, menu);
		return true;
	}

	/**
	 * The action bar's up arrow acts like the back button; every other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// action bar home menu id is android.R.id.home and not R.id.home
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
	/**
	 * Adapter over one group's JSONArray. Its rows are the same JSONObjects held by the activity's
	 * arrays, so an edit to a row's object is seen by both.
	 */
	private final class ListAdapter extends BaseAdapter {
		private final Context context;
		public JSONArray data;

		public ListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the entry at position is not an object.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			// A row is inflated when there is nothing to recycle or when the recycled view has no
			// holder, such as the plain View built in the catch block below.
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_notification_layout,
						parent, false);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.lblTitle = (TextView) rowView.findViewById(R.id.lblTitle);
				viewHolder.lblDescription = (TextView) rowView.findViewById(R.id.lblDescription);
				viewHolder.image1 = (ImageView) rowView.findViewById(R.id.message);
				rowView.setTag(viewHolder);

			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			
			try {
				// Reads through the activity's listAdapter field rather than this adapter's own
				// data. Both refer to the same array, because each new adapter is stored in that
				// field before it is set on the list.
				final JSONObject node = listAdapter.data.getJSONObject(position);
				holder.lblTitle.setText(node.getString("SrcName"));
				holder.lblDescription.setText(node.getString("SrcDesc"));
				Log.d("node",node.getString("SendNotifApps"));
				// SendNotifApps "0" shows the grey icon and "1" the coloured one. Any other value
				// leaves whatever image the recycled row had.
				if (node.getString("SendNotifApps").equals("0")){
					holder.image1.setImageResource(R.drawable.approve_relationship_grey);
				} else if (node.getString("SendNotifApps").equals("1")){
					holder.image1.setImageResource(R.drawable.approve_relationship);
				}
				Log.d("nodefinal", node.getString("SendNotifApps"));
				// The row index is stored on the icon so the click handler reads it from the view,
				// which stays correct when the view is recycled for another row.
				holder.image1.setTag(position);
				
				holder.image1.setOnClickListener(new View.OnClickListener() {
		    		
		    	    public void onClick( View v ) {
		    	    	// Builds the update from the row's current values. Only SendNotifApps is
		    	    	// flipped ("0" becomes "1" and "1" becomes "0"); the SMS and email flags
		    	    	// are sent unchanged.
		    	    	int position = Integer.parseInt(v.getTag().toString());
		    	    	try { 
		    	    		JSONObject datanode = listAdapter.data.getJSONObject(position);
			    	    	String pRoleGroupID = datanode.getString("RoleGroupID");
			       			String pNotifSourceID = datanode.getString("NotifSourceID");
			    	    	String pNewSendNotifApps = datanode.getString("SendNotifApps");
			    	    	if (pNewSendNotifApps.equals("0")){
			    				pNewSendNotifApps = "1";
							} else if (pNewSendNotifApps.equals("1")){
								pNewSendNotifApps = "0";
							}
			    	    	String pNewSendNotifSMS = datanode.getString("SendNotifSMS");
			    	    	String pNewSendNotifEmail = datanode.getString("SendNotifEmail");
							Log.d("watch", pNewSendNotifApps);
			    	    	String pgAddr = SessionCenter.getPublicIP(NotificationActivity.this.getApplicationContext());
			    			String pMacAddr = SessionCenter.getMAC(NotificationActivity.this.getApplicationContext());
			    			String pLangCode = SessionCenter.getLanguageCode(NotificationActivity.this.getApplicationContext());
			    			String pLatitude = "" + GPSCenter.getLatitude(NotificationActivity.this.getApplicationContext());
			    			String pLongitude = "" + GPSCenter.getLongitude(NotificationActivity.this.getApplicationContext());
			    			String pAppKey = SessionCenter.getAppKey(NotificationActivity.this.getApplicationContext());
			    			String pMemID = SessionCenter.getMemID(NotificationActivity.this.getApplicationContext());
			    			// The server call is asynchronous. The local JSON changes only after
			    			// it succeeds, so a failed call leaves the row as it was.
			    			APICaller.VacBabyUser_NotifSet2(pMacAddr, pAppKey, pRoleGroupID, pNotifSourceID, pNewSendNotifApps, 
			    										   pNewSendNotifSMS, pNewSendNotifEmail, pMemID, 
			    										   pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
			    					@Override
			            			public void onSuccess(String result) { 
			    						try { 
			    							// Flips the stored flag in the same JSONObject the
			    							// group array holds. notifyDataSetChanged then makes
			    							// the list rebind its rows, so getView redraws the
			    							// icon from the new value.
			    							if (datanode.getString("SendNotifApps").equals("1")){
			    								datanode.put("SendNotifApps", "0"); 
			    								holder.image1.setImageResource(R.drawable.approve_relationship);
			    							} else if (datanode.getString("SendNotifApps").equals("0")){
			    								datanode.put("SendNotifApps", "1");
			    								holder.image1.setImageResource(R.drawable.approve_relationship_grey);
			    							}
			    							listAdapter.notifyDataSetChanged();
			    						} catch (Exception e) {
											e.printStackTrace();
			    						}
			    					}
			    						
									@Override
									public void onFailure (Throwable e, String response) {
										// A failed update is only logged; nothing is shown to the
										// user.
										Log.d("see1", "" + response);
			    					}

			            		});} catch (JSONException e) {
								e.printStackTrace();
							}

		    	    }
		    	});
				
				
			} catch (Exception ex)	{
				// Any JSON error while binding, such as a missing key, produces an empty
				// placeholder view with no tag, which the check at the top of getView will not
				// reuse.
				rowView = new View(context);
			}
			
			return rowView;
		}


		class ViewHolder {
			public TextView lblTitle;
			public TextView lblDescription;
			public ImageView image1;
			public ImageView image2;
		}
	}

}
