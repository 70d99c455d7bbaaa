/*
 * Shows the member's notification settings as one list, with a header row before each run of
 * entries that share a RoleGroupID, and lets a tap on a row's switch icon flip the in-app
 * notification flag on the server. onCreate requests the settings. The success callback converts
 * the response into a JSONArray, feeds it into the adapter as headers and items, and sets the
 * adapter on the list. A header row reuses the JSONObject of the first entry in its run, so that
 * object appears twice in the adapter: once as a header and once as an item.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity {
	ListView mListView;
	/**
	 * Parsed response; each entry supplies RoleGroupID, NotifSourceID, SrcName, SrcDesc and the
	 * three SendNotif flags read below.
	 */
	JSONArray json_Response;
	JSONObject node;
	private ListAdapter listAdapter;
	
	@Override
	protected void onResume() { 
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notification_setting);
		ActionBar ab = getActionBar(); 
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.ActionBarTitle_Notify_Setting));	
		
		mListView = (ListView) findViewById(R.id.listdata);

		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);	
		String pgAddr = SessionCenter.getPublicIP(this);
	
		try {
			// Asynchronous: the list stays empty until onSuccess runs with at least one entry.
			APICaller.App_VacBabyUser_NotifSettingGet(mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						
						json_Response = APICaller.XMLtoJsonArray(response);
						int rowCount =json_Response.length();
						// Holds the RoleGroupID of the previous entry, and a header is added
						// whenever it changes. For example, ids 1, 1, 2 give header, item, item,
						// header, item: five rows, with headers at positions 0 and 3. Entries are
						// not re-sorted, so ids 1, 2, 1 produce three headers.
						String sectionHeader = "";
						
						if (json_Response.length()>0)
						{
							 	
							listAdapter = new ListAdapter(getApplicationContext());
							
							for ( int i=0 ; i< rowCount ; i++ ){

								JSONObject oneObject = json_Response.getJSONObject(i);
								String getRoleGroupID = oneObject.getString("RoleGroupID");
								if (getRoleGroupID.equals(sectionHeader)){
									
								} else {
									listAdapter.addSectionHeaderItem(oneObject);
								}
								listAdapter.addItem(oneObject);
								sectionHeader = getRoleGroupID;
							}
							
							mListView.setAdapter(listAdapter);
						}
						
						// Reached after a successful parse whether or not any rows were added. If
						// an exception is thrown earlier in this block, this call is skipped.
						Progress_Hide();
								
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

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
	 * Adapter whose data array mixes header rows and setting rows. Headers are told apart only by
	 * their index in sectionHeader, so those indexes must match positions in data. They do because
	 * entries are only ever appended.
	 */
	private final class ListAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private final Context context;
		private JSONArray data;
		private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

		public ListAdapter(Context context) {
			this.context = context;
			this.data = new JSONArray();
		}

		public void addItem(JSONObject item) {
			data.put(item);
			notifyDataSetChanged();
		}

		public void addSectionHeaderItem(JSONObject item) {
			data.put(item);
			// Records the index just appended. For example, with two entries already in data, the
			// new header gets index 2.
			sectionHeader.add(data.length()-1);
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Positions stored in sectionHeader are headers; every other position is a setting
			// row.
			return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}
		
		@Override
	    public int getViewTypeCount() {
	        // Two view types let the ListView recycle header views and item views separately, so a
	        // recycled view has the same type as the row being bound.
	        return 2;
	    }

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
			}
			
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			
			// Header rows can't be selected or clicked.
			if (getItemViewType(position) == TYPE_SEPARATOR)
			{
				return false;
			}
			else
			{
				try{
					return super.isEnabled(position);
				}catch(Exception e) {
					return super.isEnabled(position);
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			final int rowType = getItemViewType(position);
			ViewHolder viewHolder;
			
			// A recycled view without a holder, such as the placeholder View from the catch
			// blocks, is replaced by a new inflation of the layout for this row type.
			if (rowView == null || rowView.getTag() == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				switch (rowType) {
					case TYPE_ITEM:
						rowView = inflater.inflate(R.layout.row_notification_setting, parent, false);

						viewHolder.lblTitle = (TextView) rowView.findViewById(R.id.lblTitle);
						viewHolder.lblDescription = (TextView) rowView.findViewById(R.id.lblDescription);
						viewHolder.image1 = (ImageView) rowView.findViewById(R.id.message);
						break;
					case TYPE_SEPARATOR:
						rowView = inflater.inflate(R.layout.row_notificationsetting_separator, parent, false);

						viewHolder.lblSeparatorName = (TextView) rowView.findViewById(R.id.lblSeparatorName);
						break;
				}
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			try {
				// getItem returns null for a non-object entry. The resulting exception, like any
				// missing key, ends in the outer catch, which returns an empty placeholder.
				final JSONObject node = (JSONObject) getItem(position);
				final String RoleGroupID = node.getString("RoleGroupID");
				switch (rowType) {
					case TYPE_ITEM:
						try {
							holder.lblTitle.setText(node.getString("SrcName"));
							holder.lblDescription.setText(node.getString("SrcDesc"));
						} catch (Exception ex)	{
							// A row missing its title or description becomes a placeholder. The
							// break leaves the switch, so no click handler is set for it.
							rowView = new View(context);
							break;
						}
						
						
						// "0" shows the off switch and "1" the on switch; any other value keeps
						// the recycled row's image.
						if (node.getString("SendNotifApps").equals("0")){
							holder.image1.setImageResource(R.drawable.switch_off_grey);
						} else if (node.getString("SendNotifApps").equals("1")){
							holder.image1.setImageResource(R.drawable.switch_on);
						}
						
						// Row index stored on the icon so the click handler reads the position
						// from the view.
						holder.image1.setTag(position);
						
						holder.image1.setOnClickListener(new View.OnClickListener() {
				    		
				    	    public void onClick( View v ) {
				    	    	// Sends the row's values with only SendNotifApps flipped ("1"
				    	    	// becomes "0", "0" becomes "1"); the SMS and email flags go
				    	    	// unchanged.
				    	    	final int position = Integer.parseInt(v.getTag().toString());
				    	    	try { 
				    	    		final JSONObject datanode = listAdapter.data.getJSONObject(position);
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
									
					    	    	String pgAddr = SessionCenter.getPublicIP(NotificationSettingActivity.this.getApplicationContext());
					    			String pMacAddr = SessionCenter.getMAC(NotificationSettingActivity.this.getApplicationContext());
					    			String pLangCode = SessionCenter.getLanguageCode(NotificationSettingActivity.this.getApplicationContext());
					    			String pLatitude = "" + GPSCenter.getLatitude(NotificationSettingActivity.this.getApplicationContext());
					    			String pLongitude = "" + GPSCenter.getLongitude(NotificationSettingActivity.this.getApplicationContext());
					    			String pAppKey = SessionCenter.getAppKey(NotificationSettingActivity.this.getApplicationContext());
					    			String pMemID = SessionCenter.getMemID(NotificationSettingActivity.this.getApplicationContext());
									
									// Matched by Progress_Hide in both the success and the failure
									// callback.
									Progress_Show("Updating ...");
					    			APICaller.VacBabyUser_NotifSet2(pMacAddr, pAppKey, pRoleGroupID, pNotifSourceID, pNewSendNotifApps, 
					    										   pNewSendNotifSMS, pNewSendNotifEmail, pMemID, 
					    										   pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
					    					@Override
					            			public void onSuccess(String result) { 
					    						Progress_Hide();
												try {
													// The local flag changes only after the server
													// accepts. datanode is the same object as data's
													// entry at position, so the change is kept when
													// notifyDataSetChanged rebinds the rows through
													// getView.
													if (datanode.getString("SendNotifApps").equals("1")){
														listAdapter.data.getJSONObject(position).put("SendNotifApps", "0"); 
														holder.image1.setImageResource(R.drawable.approve_relationship);
													} else if (datanode.getString("SendNotifApps").equals("0")){
														listAdapter.data.getJSONObject(position).put("SendNotifApps", "1");
														holder.image1.setImageResource(R.drawable.approve_relationship_grey);
													}
													listAdapter.notifyDataSetChanged();
												} catch (Exception e) {
													e.printStackTrace();
													Progress_Hide();
												}
												
					    					}
					    					@Override
					    					public void onFailure (Throwable e, String response) {
					    						Progress_Hide();
					    					}
					    				});
									} catch (JSONException e) {
										e.printStackTrace();
									}

				    	    }
				    	});
						break;
					case TYPE_SEPARATOR:
						// The header title depends on the group: "1" and "2" each get their own
						// string, and any other id leaves the recycled label's text.
						if (RoleGroupID.equals("1")){
							viewHolder.lblSeparatorName.setText(getResources().getString(R.string.Title_holderMyBabyRelationship));
						} else if (RoleGroupID.equals("2")) {
							viewHolder.lblSeparatorName.setText(getResources().getString(R.string.Title_holderOtherBabyRelationship));
						}
						
						break;
					default:
						break;
				} 
			} catch (Exception ex)	{
				// The placeholder has no tag, so the check at the top of getView never reuses it.
				rowView = new View(context);
			}
			return rowView;
		}

		/**
		 * One holder class serves both layouts. Only the fields found in the inflated layout are
		 * set, and the rest stay null.
		 */
		class ViewHolder {
			// shared by both row types: 0 = item, 1 = separator
			public TextView lblTitle;
			public TextView lblDescription;
			public TextView lblSeparatorName;
			public ImageView image1;
		}
	}

}
