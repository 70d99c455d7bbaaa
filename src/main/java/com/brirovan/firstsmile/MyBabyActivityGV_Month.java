/*
 * Shows one baby's photos for a chosen year as a grid split into month sections. onCreate reads
 * the baby, photo type and year from the intent extras, shows a progress indicator and calls
 * LoadPhotos. LoadPhotos requests the month list through APICaller, turns the XML reply into a
 * JSON array and sets a StickyGridAdapter on the grid. The adapter binds each item's thumbnail,
 * like and comment counts and video icon. A tap opens the full-screen gallery, the public comment
 * screen or the per-day grid, depending on the item's LastPhoto flag and the activity's photoType,
 * which onCreate sets.
 */
package com.brirovan.firstsmile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;
import com.brirovan.firstsmile.widget.StickyGridHeadersGridView;
import com.brirovan.firstsmile.widget.StickyGridHeadersSimpleAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyActivityGV_Month extends BaseActivity {

	private StickyGridHeadersGridView mGridView;
	/**
	 * Set once in onCreate from the intent extras and forwarded to whichever screen a grid tap
	 * opens; bbPhotoPath is held after General.imageTransformation.
	 */
	private String bbID,bbName,bbPhotoPath;
	String  sectionHeaderValue = ""; 
	/**
	 * getView reuses builder for every cell. Each bind sets the same scale type, placeholder and
	 * progress drawable on it and then builds a fresh hierarchy for that cell.
	 */
	private GenericDraweeHierarchyBuilder builder,roundBuilder;
	/**
	 * photoType picks the title and what a tap on a non-last photo opens; yearNo is sent with the
	 * month list request.
	 */
	private String photoType,yearNo;
	
	private JSONArray TestArray;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybaby_gv_month);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		builder = new GenericDraweeHierarchyBuilder(getResources());
		roundBuilder = new GenericDraweeHierarchyBuilder(getResources());
		
		// The extras bundle and its PhotoType string must be present, since equals is called on
		// the value straight away.
		photoType = getIntent().getExtras().getString("PhotoType");
		
		if (photoType.equals(General.SectionTypeMemoryLane))
			getActionBar().setTitle(getResources().getString(R.string.MLGridView));
		else
			getActionBar().setTitle(getResources().getString(R.string.PPGridView));
		
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
		
		mGridView.setAreHeadersSticky(false);
		
		bbID		= getIntent().getExtras().getString("BBID");
		bbName		= getIntent().getExtras().getString("BBName");
		bbPhotoPath	= General.imageTransformation(getIntent().getExtras().getString("BBPhotoPath"));
		
		yearNo = getIntent().getExtras().getString("yearNo");

	    Log.d("test", "year no :" + yearNo );
	    
	    mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
	    
	    mGridView.setAreHeadersSticky(true);

	    // LoadPhotos hides this indicator on success, on failure and when the app key is empty.
	    Progress_Show(getResources().getString(R.string.Loading_Wait));
	    
	    LoadPhotos();
	}
	
	/**
	 * Each item is one JSON object from the month list. getHeaderId groups items by TotalMonth,
	 * and getHeaderView labels a group with the item's BBAgeStr.
	 */
	public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
 
		private LayoutInflater mInflater;
		private JSONArray data;
		private final Context context;
		
		public StickyGridAdapter(Context context, JSONArray pData) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			data	= pData;
		}
		
		@Override
		public int getCount() {
			return data.length();
		}
		
		/**
		 * Returns null if the position is out of range or not an object. Callers call methods on
		 * the result directly, so the position must be valid.
		 */
		public JSONObject getItem(int position) {
		    JSONObject  tmpItem = null;
			try {
				tmpItem = data.getJSONObject(position) ;
			} catch (JSONException e) {
			}
		    return tmpItem;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, as items carry no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder mViewHolder;
			// Child views are looked up only when a new row is inflated; recycled rows get them
			// back from the tag set below.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.row_photogrid_item, parent, false);
				mViewHolder.imgGrid= (SimpleDraweeView) convertView.findViewById(R.id.imgPreview);
				mViewHolder.imgGrid_Vid= (ImageView) convertView.findViewById(R.id.imgPreview_Video);
				mViewHolder.txtCount= (TextView) convertView.findViewById(R.id.txtCount);
				mViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				// Every thumbnail gets the same fixed square size from
				// HeightCenter.PHOTO_MINI_By3.
				mViewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
				
				mViewHolder.lblCommentCount	= (TextView) convertView.findViewById(R.id.lblCommentCount);
				mViewHolder.lblLikeCount	= (TextView) convertView.findViewById(R.id.lblLikeCount);
				mViewHolder.llLikeComment	= (LinearLayout) convertView.findViewById(R.id.llLikeComment);
				
				mViewHolder.imgLike			= (ImageView) convertView.findViewById(R.id.imgLike);
				mViewHolder.imgComment		= (ImageView) convertView.findViewById(R.id.imgComment);
				
				mViewHolder.llLikeComment.setVisibility(View.VISIBLE);
				
				convertView.setTag(mViewHolder);
			
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A JSONException from a missing key stops binding at that point, and the row is
			// returned only partly updated.
			try {
				
				// Hidden first because a recycled row may still show the "+N" overlay of an
				// earlier item; only qualifying last-photo cells turn it back on.
				mViewHolder.txtCount.setVisibility(View.INVISIBLE);
				
				String pImageURL	= getItem(position).getString("PhotoPath");
				String pPhotoType	= getItem(position).getString("PhotoType");
				
				String lastPhoto	= getItem(position).getString("LastPhoto");
				
				// Counts arrive as strings. They are parsed only for the greater-than-zero test,
				// and the raw string is what gets displayed.
				if ( Integer.parseInt(getItem(position).getString("PhotoLoveCount")) > 0 )
				{
					mViewHolder.lblLikeCount.setVisibility(View.VISIBLE);
					mViewHolder.imgLike.setVisibility(View.VISIBLE);
					
					mViewHolder.lblLikeCount.setText(getItem(position).getString("PhotoLoveCount"));
					
					// A Loved value of "1" shows the liked drawable; any other value shows the
					// white outline.
					if (getItem(position).getString("Loved").equals("1"))
						mViewHolder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.liked));
					else
						mViewHolder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likes_white));	
					
				}
				else
				{
					mViewHolder.lblLikeCount.setVisibility(View.GONE);
					mViewHolder.imgLike.setVisibility(View.GONE);
				}
					
				
				if (Integer.parseInt(getItem(position).getString("PhotoCommentCount")) > 0 )
				{
					mViewHolder.lblCommentCount.setVisibility(View.VISIBLE);
					mViewHolder.imgComment.setVisibility(View.VISIBLE);
					
					mViewHolder.lblCommentCount.setText(getItem(position).getString("PhotoCommentCount"));
				}
				else
				{
					mViewHolder.lblCommentCount.setVisibility(View.GONE);
					mViewHolder.imgComment.setVisibility(View.GONE);
				}
				
				//Display/Hide Video Play Icon
				int viewstate = View.INVISIBLE;
				// The video play icon appears only when PhotoType equals General.PhotoTypeVideo;
				// an empty type keeps it invisible.
				if (!pPhotoType.equals(""))
				{
					if (pPhotoType.equals(General.PhotoTypeVideo)) {viewstate = View.VISIBLE;}
				}
				mViewHolder.imgGrid_Vid.setVisibility(viewstate);
				
			    // The click listener reads the item index back from this tag, so the index is
			    // always that of the item currently bound, even after recycling.
			    mViewHolder.imgGrid.setTag(position);
				// Clears the darkening a recycled last-photo cell may have kept.
				mViewHolder.imgGrid.setColorFilter(null);
				GenericDraweeHierarchy hierarchy =  builder
						.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
					    .setPlaceholderImage(getResources().getDrawable(R.color.transparent))
					    .setProgressBarImage(new CircleBarDrawable())
					    .build();
					mViewHolder.imgGrid.setHierarchy(hierarchy);
			    // The image URL is requested through SkyzImage.ImageTransformation at 150 by 150.
			    mViewHolder.imgGrid.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pImageURL, 150, 150)));

			    // Example: a cell with LastPhoto "1" and ViewMoreCount "12" shows "+12" in 32-size
			    // text over a darkened thumbnail. With a count of "0" it looks like a normal photo
			    // but still opens the day grid on tap.
			    if (lastPhoto.equals("1") && ( Integer.parseInt(getItem(position).getString("ViewMoreCount")) > 0 ))
				{
					mViewHolder.txtCount.setText("+" + getItem(position).getString("ViewMoreCount"));
					mViewHolder.imgGrid.setColorFilter(getResources().getColor(R.color.BlackPhotoTrans));
					mViewHolder.txtCount.setVisibility(View.VISIBLE);
					mViewHolder.txtCount.setTextSize(32);
				}


			    //Handle on imgGrid clicked event
			    mViewHolder.imgGrid.setOnClickListener(new View.OnClickListener() {
			    	
			    	@Override
			    	public void onClick(View v) {
			    		// The position is recovered from the tag rather than captured, because the
			    		// same view may be rebound to another item.
			    		int position =  Integer.parseInt(v.getTag().toString());
			    		JSONObject node = getItem(position);
			    		
					    try {
					    	
					    	// Any item not flagged as the last photo opens one photo; the last
					    	// photo leads to the per-day grid for its month.
					    	if (!node.getString("LastPhoto").equals("1"))
					    	{
					    		//Check is Memory Lane,go to OneBaby Photo Gallery
					    		if (photoType.equals(General.SectionTypeMemoryLane))
					    		{
					    			String one_childpic	= node.getString("PhotoPath");
					    			int selectedIndex	= 0;
					    			boolean addFlag 	= true;
					    			
					    			PhotoGalleryItemCreator creator	= new PhotoGalleryItemCreator();
					    			
					    			// Collects every item with the clicked item's BBAgeStr, in
					    			// array order, into the gallery list. selectedIndex counts
					    			// matches up to and including the first whose PhotoPath equals
					    			// the clicked one. Example: section items A, B and C with B
					    			// clicked gives counts 1 at A and 2 at B, then addFlag stops
					    			// counting, so nowSelect is 1, B's zero-based place. Duplicate
					    			// paths select the first.
					    			for (int i=0;i<data.length();i++)
					    			{
					    				JSONObject dataChild = data.getJSONObject(i);
					    				
					    				if (dataChild.getString("BBAgeStr").equals(node.get("BBAgeStr")))
					    				{
					    					String p = dataChild.getString("PhotoPath");
					    					if (addFlag == true)
					    						selectedIndex = selectedIndex + 1;
					    					if (one_childpic.equals(p))
					    						addFlag = false;
					    					
					    					// Every listed key must exist on each matching item.
					    					// One missing key throws, the catch below logs it, and
					    					// no screen opens.
					    					creator.addItem(dataChild.getString("PhotoID") ,
					    							dataChild.getString("PhotoPath") ,
					    							dataChild.getString("PhotoDesc") ,
					    							dataChild.getString("PhotoDate") ,
					    							dataChild.getString("PhotoLoveCount") , 
					    							dataChild.getString("PhotoCommentCount") , 
					    							dataChild.getString("CanEdit") ,
					    							dataChild.getString("CanDelete") ,
					    							dataChild.getString("CanPublic") ,
					    							dataChild.getString("CanShareToApps"),
					    							dataChild.getString("CanSetPrivate"),
					    							dataChild.getString("PhotoPrivate"),
					    							dataChild.getString("BBNamesStr"),
					    							dataChild.getString("Loved"),
					    							dataChild.getString("PhotoType"),
					    							dataChild.getString("VideoLink"),
					    							dataChild.getString("AlbumName"),
					    							dataChild.getString("CanDownload"),
					    							dataChild.getString("CanUpdateDate"),
					    							dataChild.getString("CanRemoveTag"),
					    							dataChild.getString("CanEditTag"),
					    							dataChild.getString("UploadedByStr")
					    					);
					    				}
					    			}
		        	
						    		//go to fullscreen page
						    		Intent newIntent	= new Intent(context, PhotoGalleryFullActivity.class);
		        	
						    		//nowSelect
						    		newIntent.putExtra("nowSelect", selectedIndex-1);
						    		
						    		newIntent.putExtra("BBName"		, bbName);
						    		newIntent.putExtra("BBPhotoPath", General.imageTransformation(bbPhotoPath));
						    		newIntent.putExtra("AlbumName"	, "");
						    		
				    		    	Bundle bundleObject = new Bundle();
				    		    	// The gallery screen receives the collected items as one
				    		    	// serializable extra.
				    		    	bundleObject.putSerializable("data", creator.getItemList());
				    		    	newIntent.putExtras(bundleObject);
				        	
				        	
						        	startActivity(newIntent);
					    		}
					    		else
					    		{
					    			//Go to Public Comment
					    			Intent newIntent	= new Intent(getApplicationContext(), PublicCommentActivity.class);
					    			// node is the same object the adapter's array holds, so BBID
					    			// stays added to that item for later taps.
					    			node.put("BBID", bbID);
				        	
					    			
					        		newIntent.putExtra("data", node.toString());
					        		startActivity(newIntent);
					    		}
					    	}
					    	else
					    	{
					    		//GO TO NEXT GRID, EACH DAY
					    		Intent newIntent	= new Intent(getApplicationContext(), MyBabyActivityGV_Day.class);
					    		
					    		// The day grid gets the month through TotalMonth as MonthNo, plus
					    		// the whole item as JSON text.
					    		String month	= node.getString("TotalMonth");
					    		newIntent.putExtra("PhotoType", photoType); 
					    		newIntent.putExtra("data", node.toString());
					    		newIntent.putExtra("MonthNo", month); 
					    		newIntent.putExtra("BBID", bbID);
					    		newIntent.putExtra("BBName", bbName);
					    		newIntent.putExtra("BBPhotoPath"	, General.imageTransformation(bbPhotoPath));
					    		
			        		
					    		startActivity(newIntent);
					    	}
					    
						} catch (JSONException e1) {
								e1.printStackTrace();
						}        	
			    		
			    	}
				});
						
				return convertView;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder mHeaderHolder;
			if (convertView == null) {
				mHeaderHolder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.row_line_section_photo_profile_grid, parent, false);
				mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.txtTitle);
				convertView.setTag(mHeaderHolder);
			} else {
				mHeaderHolder = (HeaderViewHolder) convertView.getTag();
			}

			try {
				// The header text comes from BBAgeStr of the item at the given position.
				mHeaderHolder.mTextView.setText(getItem(position).getString("BBAgeStr"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
		@Override
		public long getHeaderId(int position) {
			//headers are grouped by the item's total month
			long headerId = 0;
			try {
				// If TotalMonth is missing or not numeric, the id stays 0, so such items group
				// together under header id 0.
				headerId = getItem(position).getLong("TotalMonth");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return headerId;
		}


		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}
		
	 	public class ViewHolder {
		    public ImageView imgGrid_Vid;
		    public SimpleDraweeView imgGrid;
			public TextView txtCount, lblTitle,lblLikeCount, lblCommentCount;
		    public View viewLine;
		    public ProgressBar progressBar;
		    
		    public LinearLayout llLikeComment;
		    public ImageView imgLike,imgComment;
		}
	 	
		public class HeaderViewHolder {
		    public TextView mTextView;
		}
	}
	 
	private void LoadPhotos()
	{
	    try {
	    	// Session values and GPS coordinates are gathered before the request. The coordinates
	    	// are turned into strings by concatenation with an empty string.
	    	String memid = SessionCenter.getMemID(this);
	    	String appkey = SessionCenter.getAppKey(this);
	    	String mac = SessionCenter.getMAC(this);
	    	String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = "" + GPSCenter.getLatitude(this);
			String pLong = "" + GPSCenter.getLongitude(this);
	    	
			// With an empty app key no request is made, and the progress indicator shown in
			// onCreate is hidden straight away.
			if (appkey.length() > 0) {
				// The reply is handled in the callbacks below, which hide the progress indicator
				// on both success and failure.
				APICaller.App_Photo_ListMonthGet(mac, appkey, bbID, photoType, yearNo, memid, lang, pLat, pLong, ip,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
			   			try
			   			{
			   				// The XML reply is converted to a JSON array, whose objects become the
			   				// adapter's items.
			   				JSONArray json_Response = APICaller.XMLtoJsonArray(response);
			   				Log.d("test",json_Response.toString());
							// An empty list sets no adapter, so the grid keeps whatever it showed
							// before, which is nothing on first load.
							if (json_Response.length() > 0) {
								// The adapter uses the application context for its inflater and
								// for the gallery intent.
								mGridView.setAdapter(new StickyGridAdapter(getApplicationContext(), json_Response));
							}
			   				Progress_Hide();
			   			}
			   			catch (Exception ex)
			   			{
			   				// A parse or adapter error still hides the indicator so the screen is
			   				// not left blocked.
			   				Progress_Hide();
			   				ex.printStackTrace();
			   			}
			    	}
			        @Override 
			        public void onFailure(Throwable arg0, String postRequest) {
			        	Progress_Hide();
			        	Log.d("test", String.valueOf(postRequest));
			        }
				});
	        } else {
	        	Progress_Hide();
	        }
	    }
	    catch (Exception ex)
	    {
	    	// Any exception while reading the session or starting the request closes this screen.
	    	ex.printStackTrace();
	    	finish();
	    }
	}
}
