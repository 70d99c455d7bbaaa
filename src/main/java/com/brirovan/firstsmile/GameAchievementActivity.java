/*
 * Shows a list of game categories fetched from the server and acts on taps on them. onCreate
 * builds the layout, a reusable baby-selector dialog and a no-content list header. It then shows a
 * progress indicator and calls LoadGameCategoryData, whose callback installs a
 * GameAchievementAdapter that both draws the rows and handles clicks on them. A category tap
 * either opens ActivitiesListActivity for that category or, through GetBabiesList, loads babies
 * into a BabyListAdapter inside the dialog and shows it. Each request path, whether it succeeds,
 * fails or throws, hides the progress indicator it started with.
 */
package com.brirovan.firstsmile;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAchievementActivity extends BaseFragmentActivity{
	
	/**
	 * listCategory is the activity's main list; listBBSelector sits inside selectorDialog, not in
	 * the activity layout.
	 */
	private ListView listCategory,listBBSelector;
	LinearLayout noContent;
	TextView txt1;
	/**
	 * Replaced on each baby fetch that returns at least one entry; an empty reply leaves the
	 * previous adapter in place.
	 */
	BabyListAdapter bbAdapter;
	GameAchievementAdapter gAdapter;
	/**
	 * Built once in onCreate and reused; GetBabiesList only refills its list and shows it again.
	 */
	Dialog selectorDialog;
	
	View noContentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_achivement_layout);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);		
		getActionBar().setTitle(getResources().getString(R.string.Title_Achievement));
		
		selectorDialog = new Dialog(GameAchievementActivity.this);
		selectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectorDialog.setContentView(R.layout.dialog_babyselector);
		
		listBBSelector = (ListView)selectorDialog.findViewById(R.id.listBBSelector);
		listCategory = (ListView)findViewById(R.id.listCategory);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can be attached as a list header below; its text is set
		// here and later code only toggles its visibility.
		noContentView = inflater.inflate(R.layout.no_content, null);
		
		noContent = (LinearLayout)noContentView.findViewById(R.id.nocontent1);
		txt1 = (TextView)noContentView.findViewById(R.id.txt1);
		txt1.setText(getResources().getString(R.string.nocontent_followbabies));
		
		// As a header, the message takes list position 0, so row positions seen by the click
		// listener are one higher than array indexes.
		listCategory.addHeaderView(noContentView);
		// Stays hidden until a category fetch comes back empty.
		noContent.setVisibility(View.GONE);
		
		Progress_Show(getResources().getString(R.string.Loading_Wait));
		LoadGameCategoryData();
		
	}

	private void LoadGameCategoryData(){
		
		// Requests the category list with argument "0"; the reply arrives as text in onSuccess, or
		// as an error in onFailure.
		APICaller.App_Game_SubCatGet("0", this.getApplicationContext(), new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable arg0, String error) {
				Progress_Hide();
				showAlert(
						getResources().getString(
								R.string.ShowAlertTitle_Error),
						getResources().getString(
								R.string.ShowAlert));
			}
			
			@Override
			public void onSuccess(String response) {
				
				try{
					
					// The reply is XML text, converted into the array the adapter reads by index;
					// a conversion error lands in the catch, which only hides the progress
					// indicator.
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					// Both branches install an adapter and a click listener; an empty array gives
					// zero rows, so only the header's no-content message shows, on a transparent
					// background instead of white.
					if(json_Response.length() > 0){
						gAdapter = new GameAchievementAdapter(getApplicationContext(), json_Response);
						noContent.setVisibility(View.GONE);
						listCategory.setAdapter(gAdapter);
						listCategory.setBackgroundColor(getResources().getColor(R.color.White));
						
						listCategory.setOnItemClickListener(gAdapter);
					}else{
						Progress_Hide();
						gAdapter = new GameAchievementAdapter(getApplicationContext(), json_Response);
						listCategory.setAdapter(gAdapter);
						noContent.setVisibility(View.VISIBLE);
						listCategory.setBackgroundColor(getResources().getColor(R.color.transparent));
						
						listCategory.setOnItemClickListener(gAdapter);
					}
					
					Progress_Hide();
				}catch(Exception ex){
					ex.printStackTrace();
					Progress_Hide();
				}
				
			}
			
		});
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_achievement, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up in the action bar behaves like Back; every other item goes to the superclass.
		boolean returnVal = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();			
			returnVal = true;
			break;

		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return returnVal;
	}


	/**
	 * Serves category rows from the JSONArray and also acts as the list's click listener, reading
	 * the same array in both roles.
	 */
	private final class GameAchievementAdapter extends BaseAdapter implements ListView.OnItemClickListener {
		
		private final Context context;
		private JSONArray data;
		
		
		 public GameAchievementAdapter(Context context, JSONArray values) {
			 this.context = context;
			 this.data = values;
		 }
		 
		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an index outside the array or a non-object element, since the
			// JSONException is swallowed; onItemClick checks for that and getView catches the
			// resulting error.
			JSONObject object = null;
			
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
				
			}
			
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler ignores the id it receives.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a fresh row when there is nothing to recycle or the recycled view has no
			// holder, such as the blank placeholder returned after a bind error.
			if (convertView == null || convertView.getTag() == null){
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_games_achievement_list, parent, false);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lbltitle = (TextView) convertView.findViewById(R.id.lbltitle);
				viewHolder.imgBackground = (SimpleDraweeView)convertView.findViewById(R.id.imgBackground);
				
				convertView.setTag(viewHolder);
				
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			try{
				JSONObject node = (JSONObject)getItem(position);
				
				final String backgroundPic = node.getString("CatLogoPath").toString();
				
				// The title is always set. The image and size are set only when CatLogoPath is
				// non-empty; otherwise the image is cleared.
				holder.lbltitle.setText(Html.fromHtml(node.getString("CatDesc").toString()));
				if(backgroundPic.length() > 0){
					// Example: on a 1080x1920 screen the image is sized 1080 wide and 480 high, a
					// quarter of the screen height.
					int tempWidth = HeightCenter.DEVICE_WIDTH ;
					int tempHeight = HeightCenter.DEVICE_HEIGHT / 4;
					
					holder.imgBackground.setImageURI(Uri.parse(SkyzImage.ImageTransformation(backgroundPic, 600,-1)));
					holder.imgBackground.getLayoutParams().height = tempHeight;
					holder.imgBackground.getLayoutParams().width = tempWidth;
					
					Progress_Hide();
				}else{
					holder.imgBackground.setImageURI((Uri) null);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				convertView = new View(context);
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// position 0 is the no-content header view
			JSONObject obj = (JSONObject)getItem(position - 1);
			// A tap on the header gives index -1, which getItem returns as null, so the tap stops
			// here.
			if(obj == null){
				return;
			}
			
			try {
				// CatActionID "0" opens the category's activity list with its id and title; "1"
				// fetches babies for the selector dialog; any other value does nothing.
				if(obj.getString("CatActionID").toString().equals("0")){
					
					final String CatID = obj.getString("CatID").toString();
					final String title = obj.getString("CatDesc").toString();
					
					Intent newIntent = new Intent(getApplicationContext(),ActivitiesListActivity.class);
					newIntent.putExtra("CatID", CatID);
					newIntent.putExtra("Title", title);
					startActivity(newIntent);
				}else if(obj.getString("CatActionID").toString().equals("1")){
					GetBabiesList();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Collects member, location and device values from SessionCenter and GPSCenter, then
		 * requests the baby list; a successful reply fills the selector dialog and shows it.
		 */
		private void GetBabiesList() {

			try {

				Progress_Show(getResources().getString(R.string.Loading));

				final String pByMemID = SessionCenter
						.getMemID(getApplicationContext());

				// Appending an empty string turns the coordinate into text, whatever its numeric
				// type.
				final String pLatitude = GPSCenter.getLatitude(getApplicationContext())
						+ "";
				
				final String pLongitude = GPSCenter
						.getLongitude(getApplicationContext()) + "";
				
				final String pgAddr =  SessionCenter.getPublicIP(getApplicationContext());
				final String pAppKey =  SessionCenter.getAppKey(getApplicationContext());
				final String pMacAddr =  SessionCenter.getMAC(getApplicationContext());
				final String pLangCode =  SessionCenter.getLanguageCode(getApplicationContext());

				APICaller.App_VacBaby_ListGet(pMacAddr,pAppKey,pByMemID, pLangCode, pLatitude, pLongitude,pgAddr, 
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String error) {
								Progress_Hide();
								
								showAlert(
										getResources().getString(
												R.string.ShowAlertTitle_Error),
										getResources().getString(
												R.string.ShowAlert));
							}

							@Override
							public void onSuccess(String response) {
								try {

									Progress_Hide();

									JSONArray json_Response = APICaller.XMLtoJsonArray(response);

									// With no babies the adapter is left unchanged, yet the dialog
									// below is still shown.
									if (json_Response.length() > 0) {
										
										bbAdapter = new BabyListAdapter(
												getApplicationContext(),
												json_Response);

										listBBSelector.setAdapter(bbAdapter);
										listBBSelector.setOnItemClickListener(bbAdapter);
										
										
									} 

									selectorDialog.show();
								
								} catch (Exception ex) {
									ex.printStackTrace();
									Progress_Hide();
								}

							}
						});
			} catch (Exception ex) {
				// Reached if gathering the values or starting the request throws; the progress
				// indicator is hidden here because no callback may follow.
				Progress_Hide();
				ex.printStackTrace();
			}
		}

		class ViewHolder{
			SimpleDraweeView imgBackground;
			TextView lbltitle;
		}

	}
	
	/**
	 * Binds baby names and photos inside selectorDialog; GetBabiesList registers it as both
	 * adapter and click listener.
	 */
	private final class BabyListAdapter extends BaseAdapter implements ListView.OnItemClickListener {
		
		private final Context context;
		private JSONArray data;
		
		
		 public BabyListAdapter(Context context, JSONArray values) {
			 this.context = context;
			 this.data = values;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null || convertView.getTag() == null){
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_babyselector, parent, false);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblBabyName = (TextView) convertView.findViewById(R.id.lblBabyName);
				viewHolder.imgBaby = (SimpleDraweeView)convertView.findViewById(R.id.imgBaby);
				
				convertView.setTag(viewHolder);
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			try{
				JSONObject node = (JSONObject)getItem(position);
				holder.lblBabyName.setText(node.getString("BBName"));
				
				String pImageURL = General.imageTransformation(node.getString("BBPhotoPath"));
				// An empty transformed URL falls back to the bundled general baby avatar, loaded
				// through a resource URI.
				if(pImageURL.length() > 0)
				{
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));
				}
				else
				{
					holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
				// Same fallback as the category rows: a tagless blank view, which forces a fresh
				// inflate when it is recycled.
				convertView = new View(context);
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}
		 
		class ViewHolder{
			public RelativeLayout rlBaby;
			public TextView lblBabyName;						
			public SimpleDraweeView imgBaby;
		}
		
		
	}

	
}
