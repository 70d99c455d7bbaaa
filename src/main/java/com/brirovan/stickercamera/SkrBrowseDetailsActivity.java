/*
 * Lets the user pick one sticker from a category. It fetches the category's list of entries, then
 * fetches each entry's stickers one request at a time, adding a tab with a grid of thumbnails for
 * each reply. onCreate reads the category id, name and background colour from the Intent and calls
 * loadStickerCategory. Its reply fills categoryInfo and starts the loadStickerDetails chain, which
 * stickerPivot drives. ViewPagerAdapter titles each page in gvContentList from the categoryInfo
 * entry at the same index, so both lists must stay in the same order. Tapping a thumbnail returns
 * that sticker's details with RESULT_OK and closes the screen.
 */
package com.brirovan.stickercamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragmentActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkrBrowseDetailsActivity extends BaseFragmentActivity{

	private RelativeLayout rlRoot;
	private String selectedCategory;
	private String bgColor;
	private String catName;
	private GridView mGridView;
	private ViewPager pager;
	private LayoutInflater mInflater;
	private PagerSlidingTabStrip tabs;
	/**
	 * Parsed category list; each entry holds SkrCatID, used to request its stickers, and
	 * SkrCatName, used as its tab title.
	 */
	private JSONArray categoryInfo;
	/**
	 * Index into categoryInfo of the category whose stickers are being fetched; it only counts up,
	 * from 0 to categoryInfo.length() - 1.
	 */
	private int stickerPivot = 0;
	/**
	 * Page count follows gvContentList, so a category's page exists only once its sticker reply
	 * has arrived.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Each page inflates its own grid and uses the adapter at the same position; mGridView
			// ends up pointing at the page built last.
			ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.tab_skr_category, collection, false);
			mGridView = (GridView) layout.findViewById(R.id.gv_sticker_cat);
			mGridView.setAdapter(gvContentList.get(position));
			mGridView.setVerticalScrollBarEnabled(false);
			collection.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public int getCount() {
			// The adapter is set on the pager in onCreate before gvContentList is created, so a
			// null list counts as zero pages.
			return gvContentList != null ? gvContentList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title ="";
			try {
				// An entry named "Main" is shown under the catName from the Intent; a missing name
				// leaves the title empty.
				title = categoryInfo.getJSONObject(position).getString("SkrCatName").equals("Main")?catName:categoryInfo.getJSONObject(position).getString("SkrCatName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return title;
		}
	}
	
	/**
	 * Adapter over one category's sticker array, where each element is a JSON object with
	 * SkrFilePath, ID and SkrName.
	 */
	public class GridViewAdapter extends BaseAdapter{
		
		private JSONArray stickers;

		public GridViewAdapter(JSONArray json){
			stickers = json;
		}
		
		@Override
		public int getCount() {
			return stickers.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = stickers.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches the cell's views on the cell itself, so a recycled cell skips findViewById.
		 */
		public class ViewHolder {
			public SimpleDraweeView skrLogo;
			public TextView skrText;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			if (convertView == null){
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_skr_grid, parent, false);
				mViewHolder.skrLogo = (SimpleDraweeView) convertView.findViewById(R.id.sdv_logo);
				mViewHolder.skrText = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Every cell, new or recycled, hides its text, so only the image shows.
			mViewHolder.skrText.setVisibility(View.GONE);
			
			
			JSONObject json = (JSONObject) getItem(position);
			try {
				// The shared builder is reused for every cell, and each cell gets its own progress
				// drawable, since a drawable can serve only one hierarchy.
				CircleBarDrawable cellProgress = new CircleBarDrawable();
				cellProgress.setMyCustomColor("#FFFFFF");
				GenericDraweeHierarchy hierarchy = builder
					    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					    .setProgressBarImage(cellProgress)
					    .build();
				mViewHolder.skrLogo.setHierarchy(hierarchy);
				
				// Asks the image pipeline to resize each thumbnail toward 200 by 200 pixels before
				// it is shown in the grid.
				int width = 200;
				int height = 200;
				ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(json.getString("SkrFilePath")))
						.setResizeOptions(new ResizeOptions(width, height))
				        .build();
				// Passing the old controller lets a recycled cell reuse it instead of building a
				// new one.
				PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
		                .setOldController(mViewHolder.skrLogo.getController());
		        DraweeController controller = controllerBuilder.setImageRequest(imageRequest)
		                .build();
		        mViewHolder.skrLogo.setController(controller);
		        
				// The click handler reads this tag back to find which sticker was tapped.
				mViewHolder.skrLogo.setTag(Integer.valueOf(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mViewHolder.skrLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int position = (Integer) v.getTag();
						JSONObject json = (JSONObject) getItem(position);
						Intent i = new Intent();
						// Sends back the sticker's file path, ID and name plus the category name,
						// then closes this screen.
						i.putExtra("result", json.getString("SkrFilePath"));
						i.putExtra("skrID", json.getString("ID"));
						i.putExtra("skrName", json.getString("SkrName"));
						i.putExtra("skrCatName", catName);
						setResult(RESULT_OK, i);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
		
	}
	public List<GridViewAdapter> gvContentList;
	public ViewPagerAdapter vpaAdapter;
	/**
	 * Created once in onCreate and reused by every grid cell.
	 */
	GenericDraweeHierarchyBuilder builder;
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving this activity's window while a request
		// is still running.
		if(pdLoad!=null)
		{
			pdLoad.dismiss();
			pdLoad = null;
		}
		Runtime.getRuntime().gc();
	}
	ProgressDialog pdLoad;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate is handled as a back press.
		case android.R.id.home:
		    onBackPressed();
		    break;
		default:
		    retval = super.onOptionsItemSelected(item);
		}
		return retval;
  	}


	
	private Tracker tracker;
	private AppEventsLogger logger;
	private static final String SCREEN_NAME= "Edit Photo: Artwork Stickers";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skr_browse_details);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(tourguide.tourguide.R.color.Black)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		mGridView = (GridView) findViewById(R.id.gv_sticker_cat);
		// The pager gets its adapter while gvContentList is still null; getCount reports 0 until
		// the list exists.
		vpaAdapter = new ViewPagerAdapter();
		builder = new GenericDraweeHierarchyBuilder(getResources());
		pager = (ViewPager) findViewById(R.id.vp_content);
		pager.setAdapter(vpaAdapter);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.psts_tabs);
		tabs.setBackgroundColor(getResources().getColor(tourguide.tourguide.R.color.Black));
		tabs.setUnderlineColor(getResources().getColor(R.color.GreenMedium));
		tabs.setTextColor(getResources().getColor(tourguide.tourguide.R.color.White));
		gvContentList = new ArrayList<GridViewAdapter>();
		catName = getIntent().getStringExtra("catName");
		getActionBar().setTitle(catName);
		selectedCategory = getIntent().getStringExtra("categoryID");
		bgColor = getIntent().getStringExtra("bgColor");
		// bgColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this call
		// throws and onCreate fails.
		rlRoot.setBackgroundColor(Color.parseColor(bgColor));
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	      
		// Starts the two-stage load; pages appear later, as replies arrive.
		loadStickerCategory();

        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        logger = AppEventsLogger.newLogger(this);
        tagScreen(SCREEN_NAME, SCREEN_NAME);
	}
	
	private void tagScreen(String gScreen, String lScreen)
	{
		// Sends one screen-view hit to Google Analytics under the given screen name.
		tracker.setScreenName(gScreen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void loadStickerCategory(){
		// The same dialog stays up for the whole chain and is dismissed after the last category's
		// reply, on an empty category list, or on a failed category request.
		pdLoad = new ProgressDialog(this);
		pdLoad.setMessage(getResources().getString(R.string.Processing));
		pdLoad.show();
		APICaller.Sticker_CatListGet(SkrBrowseDetailsActivity.this, selectedCategory, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				// Stores the parsed list and starts the sticker chain at stickerPivot, which is 0
				// on the first load.
				categoryInfo = APICaller.XMLtoJsonArray(content);
				loadStickerDetails();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(pdLoad!=null && pdLoad.isShowing())
				{
					pdLoad.dismiss();
					// Closing the alert closes this empty screen; opening it again asks again.
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert), true);
				}
			}
		});
	}
	
	// Loads the stickers of each category one after another, adding a page per category
	private void loadStickerDetails(){
		// With no categories, no request is sent and the dialog is just dismissed.
		if(stickerPivot<categoryInfo.length()){
			try {
				APICaller.Sticker_ListGet(SkrBrowseDetailsActivity.this, categoryInfo.getJSONObject(stickerPivot).getString("SkrCatID"), new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String content) {
						// Pages are appended in reply order. Because the next request goes out
						// only after this reply, page i stays matched to categoryInfo entry i for
						// its title.
						gvContentList.add(new GridViewAdapter(APICaller.XMLtoJsonArray(content)));
						vpaAdapter.notifyDataSetChanged();

						// Re-binding and refreshing the tab strip is how the page just added gets
						// its tab.
						tabs.setViewPager(pager);
						
						tabs.notifyDataSetChanged();

						// With 3 categories, the reply for index 0 moves stickerPivot to 1 and
						// requests it, then 2; at index 2, 2 + 1 >= 3, so the dialog is dismissed
						// and the chain ends with 3 pages.
						if(stickerPivot+1>=categoryInfo.length()){
							if(pdLoad!=null)
							{
								if(pdLoad.isShowing())
								{
									pdLoad.dismiss();
								}
							}
						}else{
							if(stickerPivot<categoryInfo.length()-1){
								stickerPivot++;
								loadStickerDetails();
							}
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A category that fails to load gets an empty page, as an empty list does,
						// so later pages keep their titles and the chain goes on.
						onSuccess("[]");
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(pdLoad!=null && pdLoad.isShowing()){
			pdLoad.dismiss();
		}
	}
	
	/**
	 * Shows the dialog and fetches the category at pageNo; on success it appends a page and
	 * continues the chain from stickerPivot like the version above, while a failed reply adds no
	 * page.
	 */
	private void loadStickerDetails(int pageNo){
		pdLoad.show();
		try {
			APICaller.Sticker_ListGet(SkrBrowseDetailsActivity.this, categoryInfo.getJSONObject(pageNo).getString("SkrCatID"), new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String content) {
					gvContentList.add(new GridViewAdapter(APICaller.XMLtoJsonArray(content)));
					vpaAdapter.notifyDataSetChanged();

					tabs.setViewPager(pager);
					
					tabs.notifyDataSetChanged();

					if(stickerPivot+1>=categoryInfo.length()){
						if(pdLoad!=null)
							if(pdLoad.isShowing()){
								pdLoad.dismiss();
							}
					}else{
						if(stickerPivot<categoryInfo.length()-1){
							stickerPivot++;
							loadStickerDetails();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
