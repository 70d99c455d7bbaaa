/*
 * Shows a checklist of people related to a baby, all ticked at first, and sends one invitation
 * request for each ticked person before moving on to adding photos. The list comes either as an
 * XML string in the "arrayList" extra or, when that extra is absent or empty, from a server call.
 * Either way it is turned into JSON objects that each carry their own "isChecked" flag. The outer
 * jArray holds the full list, and the inner adapter shows either jArray or a name-filtered subset
 * of the same objects, so ticks made while filtering also land in jArray. checkedCounter and
 * isCheckedAll follow those ticks to set the title of the select-all menu item.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteRelationshipInterstitialActivity extends BaseActivity {
	/**
	 * Starts at the list length because every row begins ticked, and each checkbox change moves it
	 * up or down by one.
	 */
	private int checkedCounter; // number of checkbox been checked.
	private Button btn_invite,btn_later;
	private EditText ed_searchField;
	private ExpandableHeightListView friendList;
	private FriendListAdapter friendListAdapter;
	/**
	 * jArray is the full list with isChecked flags and stays null until data loads, which the
	 * invite loops test for.
	 */
	private JSONArray jArray,dummyArray;
	private String bbID = "";
	private String memID = "";
	private String bbName = "";
	/**
	 * Starts true to match every row beginning ticked, and decides whether the menu reads Deselect
	 * All or Select All.
	 */
	private boolean isCheckedAll = true;
	/**
	 * totalInvitations is summed when Invite is pressed, and totalInvited counts successful
	 * responses; when the two meet, a toast is shown.
	 */
	private int totalInvitations = 0;
	private int totalInvited = 0;
	
	private TextView tv_inviteMsg;
	private LinearLayout ly_header;
	private ScrollView scrollView;
	private ImageView iv_headerImage;
	private LinearLayout ll_searchBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_relationship_interstitial);
		ActionBar actionbar = getActionBar();
		actionbar.setTitle(getResources().getString(R.string.invite_family_and_friends));
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		bbID = this.getIntent().getExtras().getString("BBID");
		bbName = this.getIntent().getExtras().getString("bbName");
		memID = SessionCenter.getMemID(getApplicationContext());
		
		btn_later = (Button) findViewById(R.id.btn_later);
		btn_invite = (Button) findViewById(R.id.btn_invite);
		ly_header = (LinearLayout) findViewById(R.id.ly_header);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_inviteMsg = (TextView) findViewById(R.id.tv_inviteMsg);
		ll_searchBar = (LinearLayout) findViewById(R.id.ll_searchBar);
		ed_searchField = (EditText) findViewById(R.id.ed_searchField);
		iv_headerImage = (ImageView) findViewById(R.id.iv_headerImage);
		
		friendList = (ExpandableHeightListView) findViewById(R.id.lv_friendList);
		
		// Set Baby Name
		String inviteMsg = getResources().getString(R.string.Text_InviteRelationship_SecondBaby);
		// Wraps the name in <b> before parsing as HTML, e.g. a name of Mia replaces #BabyName#
		// with <b>Mia</b> and renders in bold.
		inviteMsg = inviteMsg.replace("#BabyName#", "<b>" + bbName +"</b>");
		tv_inviteMsg.setText(Html.fromHtml(inviteMsg));
		
		// The header height is derived from the drawable's own width and height and the device
		// width, so the layout must give this ImageView a bitmap drawable or the cast throws.
		Bitmap b = ((BitmapDrawable)iv_headerImage.getDrawable()).getBitmap();
		int w = b.getWidth();
		int h = b.getHeight();
		iv_headerImage.getLayoutParams().height = HeightCenter.findRatioHeight(w,h,HeightCenter.DEVICE_WIDTH);
		
		// A non-empty arrayList extra supplies the list directly and skips the network load; the
		// parsing below matches loadList.
		if(getIntent().getExtras().getString("arrayList") != null && getIntent().getExtras().getString("arrayList").length()> 0){
			try{
				JSONArray json_Response = APICaller.XMLtoJsonArray(getIntent().getExtras().getString("arrayList"));
				if(json_Response.length() > 0){
					jArray = new JSONArray();
					// Every row starts ticked, so the counter equals the list length, which agrees
					// with isCheckedAll starting true.
					checkedCounter  = json_Response.length();
					for(int i=0; i<json_Response.length();i++){
						JSONObject  o = json_Response.getJSONObject(i);
						o.put("isChecked", true);	
						jArray.put(o);
					}
					
					// The adapter is created only when at least one person exists; otherwise it
					// stays null and the menu toggle and the search field do nothing.
					friendListAdapter = new FriendListAdapter(getApplicationContext(), jArray);
					friendList.setAdapter(friendListAdapter);
					friendList.setExpanded(true);	
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Progress_Hide();
			}
		}else{
			loadList();
		}
		
		
		btn_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Calculate the number of invitations
					for(int i=0; jArray != null && i<jArray.length(); i++){
						if(jArray.getJSONObject(i).getBoolean("isChecked")){
							totalInvitations++;
						}
					}
					
					// Send invitations
					for(int i=0; jArray != null && i<jArray.length(); i++){
						JSONObject o = jArray.getJSONObject(i);
						if(o.getBoolean("isChecked")){
							// Each ticked person gets a separate request carrying their MemID,
							// RoleID and CustomRoleText.
							inviteRelationshipAutoAdd(bbID, o.getString("MemID"), o.getString("RoleID"), o.getString("CustomRoleText"));
						}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Navigate to Upload Photo page
				Intent newIntent = new Intent(getApplicationContext(), PhotoAddActivity.class); 
		    	newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
		    	newIntent.putExtra("BBID", bbID);		    	
		    	startActivity(newIntent);
		    	
		    	// Close current page
		    	finish();
			}
		});
		
		
		
		// Sends no invitations but takes the same route to photo adding.
		btn_later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigate to Upload Photo page

				Intent newIntent = new Intent(getApplicationContext(), PhotoAddActivity.class); 
		    	newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
		    	newIntent.putExtra("BBID", bbID);		    	
		    	startActivity(newIntent);
		    	
		    	// Close current page
		    	finish();
			}
		});
		
		ed_searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Filter data
				String text = ed_searchField.getText().toString().toLowerCase(Locale.getDefault());
				// The adapter is null until data has loaded, so text typed before then filters
				// nothing.
				if(friendListAdapter != null){
					friendListAdapter.filter(text); 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}            
	    });
		
		// Returning true consumes the touch, so focus and the soft keyboard are requested by hand
		// here, and the header is hidden once the field is touched.
		ed_searchField.setOnTouchListener(new View.OnTouchListener(){
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				ed_searchField.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(ed_searchField, InputMethodManager.SHOW_IMPLICIT);			   
				ly_header.setVisibility(View.GONE);
				return true;
		    }
		});
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_invite_relationship_interstitial, menu);
		
		// Runs again after each invalidateOptionsMenu(), so the title follows isCheckedAll:
		// Deselect All when everything is ticked, Select All otherwise.
		MenuItem item = menu.findItem(R.id.action_selectAll);
		if(isCheckedAll){
			item.setTitle(getResources().getString(R.string.DeselectAll)); 
		}else{
			item.setTitle(getResources().getString(R.string.SelectAll)); 
		}
		
		
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.action_selectAll:
				// Does nothing before the list has loaded.
				if(friendListAdapter == null) break;
				isCheckedAll = !isCheckedAll;
				// Setting each checkbox fires its listener, which adjusts checkedCounter and
				// recomputes isCheckedAll; a box already in the target state does not fire.
				friendListAdapter.checkAll(isCheckedAll);
				
				break;
			
			default: 
                return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	
	/**
	 * data is either jArray itself or a filtered array holding the same JSONObject instances, so
	 * flag changes made through this adapter reach the full list.
	 */
	private final class FriendListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		private JSONArray data;
	 				
		public FriendListAdapter(Context context, JSONArray values) {
			
			this.context = context;
			this.data = values;			
		}
	 	
		@Override
		public int getCount() {
			return this.data.length();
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
	        return true;
	    }
		
		
		@Override
	    public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
	 
			if (view == null) {
		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        view = inflater.inflate(R.layout.row_invite_relationship_interstitial, parent, false);
		        viewHolder = new ViewHolder();
		        viewHolder.personName = (TextView) view.findViewById(R.id.personName);
		        viewHolder.personImage = (SimpleDraweeView) view.findViewById(R.id.personImage);
		        viewHolder.personCheckbox = (CheckBox) view.findViewById(R.id.personCheckbox);
		        view.setTag(R.id.personCheckbox, viewHolder.personCheckbox);
		 
		        view.setTag(viewHolder);
		    } else {
		        // A recycled row reuses the holder stored in its tag instead of looking its views
		        // up again.
		        viewHolder = (ViewHolder) view.getTag();
		    }
	 
			try {
				JSONObject node = getItem(position);

				
				viewHolder.personName.setText(Html.fromHtml(node.getString("mem_Name")).toString());
				String photoUrl = General.imageTransformation(node.getString("mem_PhotoPath"));
				
				viewHolder.personImage.setImageURI(Uri.parse(photoUrl)); 
				// The listener reads the row position from this tag when the box changes.
				viewHolder.personCheckbox.setTag(position);
				// The previous listener is removed before setChecked, so restoring this row's
				// state on a recycled view does not run the old listener and alter the counter or
				// another row's flag.
				viewHolder.personCheckbox.setOnCheckedChangeListener(null);
				viewHolder.personCheckbox.setChecked(node.getBoolean("isChecked"));
				viewHolder.personCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				     @Override
				     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				         int pos = (Integer)buttonView.getTag();
				         // The position indexes data, so while filtering this is the filtered
				         // row's object, which is the same object held in jArray.
				         JSONObject o  = getItem(pos);
				         try {
							o.put("isChecked", isChecked);
				         } catch (JSONException e) {
							e.printStackTrace();
						 }
				         // checkedCounter counts the full list, so this compares against
				         // jArray, not the filtered rows.
				         if(isChecked){
				        	 checkedCounter++;
				         }else{
				        	 checkedCounter--;
				         }
				         
				         // The counter covers the full list, e.g. with 4 people all ticked,
				         // unticking one gives 3, isCheckedAll becomes false and the menu is
				         // redrawn as Select All.
				         if(checkedCounter == jArray.length()){
				        	 isCheckedAll = true;
				         }else{
				        	 isCheckedAll = false;
				         }
				         invalidateOptionsMenu();
				     }
				 });
				 
				view.setClickable(true);
				view.setFocusable(true);
				// Tapping anywhere on the row toggles its checkbox, which in turn runs the
				// listener above.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.personCheckbox);
						checkBox.setChecked(!checkBox.isChecked());
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
				// A row whose JSON lacks a needed field is shown as an empty View.
				view = new View(context);
			}
	 
			return view;
		}
 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
		
		public void checkAll(Boolean check){
			for(int i=0; i<this.data.length(); i++){
				 CheckBox cb = (CheckBox) friendList.getChildAt(i).findViewById(R.id.personCheckbox);
				 cb.setChecked(check);
			}
		}
		
		public void filter(String charText) {   
			
			charText = charText.toLowerCase();  
			// Empty text brings back the full list.
			if (charText.length() == 0) {	 
				this.data = jArray;
			} else { 
				try{
					JSONArray filteredJArray = new JSONArray();
					JSONObject  o; 
					
					for(int i=0; i<jArray.length();i++){
						o = jArray.getJSONObject(i);
						// Matches on any part of the name, ignoring case, e.g. "ann" matches
						// "Joanna".
						if(o.getString("mem_Name").toLowerCase().contains(charText)){
							filteredJArray.put(o);
						}
					}
					// data is replaced only after the loop finishes, so a JSON error leaves the
					// previous rows in place.
					this.data = filteredJArray; 
				
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			notifyDataSetChanged();
	    }
		
		class ViewHolder {
		    public TextView personName;
		    public SimpleDraweeView personImage;
		    public CheckBox personCheckbox;
		}
	}
	
	/**
	 * The progress indicator shown here is hidden on failure, on success and on a parse error
	 * alike.
	 */
	private void loadList(){
		Progress_Show(getResources().getString(R.string.Loading));
		
		APICaller.App_Member_BBRelGet(this, bbID, 
			new AsyncHttpResponseHandler() {
		 
			@Override
			public void onFailure(Throwable throwable, String error) {
				Progress_Hide();
		    }
		 
			@Override
		  	public void onSuccess(String response) {
				try{
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if(json_Response.length() > 0){
						jArray = new JSONArray();
						checkedCounter  = json_Response.length();
						for(int i=0; i<json_Response.length();i++){
							JSONObject  o = json_Response.getJSONObject(i);
							o.put("isChecked", true);	
							jArray.put(o);
						}
						
						friendListAdapter = new FriendListAdapter(getApplicationContext(), jArray);
						friendList.setAdapter(friendListAdapter);
						friendList.setExpanded(true);	
					}					    				
					
					Progress_Hide();
				 }catch(Exception ex){
					 ex.printStackTrace();
					 Progress_Hide();
				 }
	      	}
		});
		
	}
	
	/**
	 * Sends one auto-add request; onFailure does nothing, so only successful responses raise
	 * totalInvited toward totalInvitations.
	 */
	private void inviteRelationshipAutoAdd(String pBBID, String pMemID, String pUserRoleID, String pCustomRoleText){	 
		APICaller.Member_BBRelAutoAdd(this, pBBID, pMemID, pUserRoleID, pCustomRoleText,
			new AsyncHttpResponseHandler() {
		 
			@Override
			public void onFailure(Throwable throwable, String error) {
		    }
		 
			@Override
		  	public void onSuccess(String response) {
				totalInvited++;
				if(totalInvited == totalInvitations){
					Toast.makeText(InviteRelationshipInterstitialActivity.this, "Invitation completed", Toast.LENGTH_SHORT).show();
				}
	      	}
		});
	}
	
	
}
