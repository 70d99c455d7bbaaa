/*
 * Shows the photos of one album in a grid and opens the tapped item. onCreate reads the album id
 * and album JSON from the intent extras, then calls LoadPhotos. LoadPhotos shows a progress dialog
 * and requests the photo list through APICaller. The XML reply becomes a JSONArray that backs
 * PhotoGridAdapter, which draws each cell and also handles taps: a video opens VideoPlayActivity,
 * and any other photo opens PhotoGalleryFullActivity with the whole list. pdLoad is shared by the
 * request callbacks and onDestroy.
 */
package com.brirovan.firstsmile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyPhotoActivity extends BaseFragmentActivity implements 
	View.OnTouchListener {

    Drawable mActionBarBackgroundDrawable;

    /**
     * Taken from the "AlbumID" extra and sent as the album to list in LoadPhotos.
     */
    String albumID;
    /**
     * Parsed from the "AlbumData" extra string; onItemClick reads AlbumName, BBName and
     * BBPhotoPath from it.
     */
    JSONObject albumData;
    
	/**
	 * Created and shown by LoadPhotos, dismissed when the reply is handled, and nulled in
	 * onDestroy so later checks skip it.
	 */
	ProgressDialog pdLoad;

	GridView gvPhotos;
	PhotoGridAdapter pgAdapter;
	
	ActionBar ab;
	
    /**
     * Dismisses a dialog still open when the activity goes away, for example after the failure
     * alert's OK calls finish while the progress dialog is still up.
     */
    @SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();
		
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}

    /**
     * The home item is the up arrow enabled in onCreate, so tapping it acts like the back button;
     * any other item is left to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Returns true without inflating anything, so this class adds no menu items of its own.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it posts to the main
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Each run calls onResume and then posts itself again after 1000 ms, so once started it
	 * repeats every second for as long as the handler keeps the callback.
	 */
	private void doTheAutoRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onResume();

				doTheAutoRefresh();
			}
		}, 1000);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_mybaby_photogrid);
		

        // Shows the up arrow and hides the home icon; the tap on the arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        
		gvPhotos = (GridView) findViewById(R.id.gvPhotos);
		
        try {
        	
        	// If the extras are absent or AlbumData is not valid JSON, the exception is printed
        	// and LoadPhotos is never called, so the grid stays empty.
        	albumID = getIntent().getExtras().getString("AlbumID");
        	albumData = new JSONObject(getIntent().getExtras().getString("AlbumData"));
        	LoadPhotos();        	
        	
        } catch (Exception e) {
        	e.printStackTrace();
        };
        
	}
	
	/**
	 * Shows the dialog first and then starts the request asynchronously, so the dialog is
	 * dismissed in the callbacks or in the empty-key branch. An exception while gathering the
	 * parameters finishes the activity.
	 */
	private void LoadPhotos(){
		pdLoad = new ProgressDialog(this);
		pdLoad.setMessage(getResources().getString(R.string.Processing));
		pdLoad.show();
		try{
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
	    	String mac = SessionCenter.getMAC(this);
	    	String ip = SessionCenter.getPublicIP(this);
	    	String lang = SessionCenter.getLanguageCode(this);
	    	// Concatenating with "" turns the numeric coordinates into the strings the API call
	    	// takes.
	    	String pLat = GPSCenter.getLatitude(this)+"";
	    	String pLong = GPSCenter.getLongitude(this)+"";
	        // An empty app key skips the request entirely, and the dialog is dismissed straight
	        // away.
	        if (appkey.length() > 0) {
	        	
	        	APICaller.App_Photo_ListGetByAlbumID(mac, appkey,
	        			albumID, "1", memid, lang, pLat, pLong, ip, 
	       			new AsyncHttpResponseHandler() {

	   		@Override
	   		public void onFailure(Throwable e, String errContent) {
	   			// The alert's OK button finishes the activity; the progress dialog is not
	   			// dismissed here, but onDestroy closes it then.
	   			showAlert(
	   				getResources().getString(
	   					R.string.ShowAlertTitle_Error),
	   				getResources().getString(
	   					R.string.ShowAlert));
	   		}
	   		
	   		@Override
	   		public void onSuccess(String content) {
	   			try {
	   				// Each element of the converted array is a photo object whose keys getView and
	   				// onItemClick read by name.
	   				JSONArray json_Response = APICaller
	   					.XMLtoJsonArray(content);
	   				
	   				// The adapter is installed only when at least one photo comes back; the
	   				// dialog is dismissed either way.
	   				if (json_Response.length() > 0) {
	   					
	   					// The adapter keeps this context for inflating cells and for building the
	   					// Intents started on a tap.
	   					pgAdapter = new PhotoGridAdapter(getApplicationContext(), json_Response);
			        	gvPhotos.setAdapter(pgAdapter);
			        	// The same adapter is the click listener, so a tap reads the same array
			        	// the cells were drawn from.
			        	gvPhotos.setOnItemClickListener(pgAdapter);
			        }
			        	
			        	if (pdLoad != null) {
			        		if (pdLoad.isShowing()) {
			        			pdLoad.dismiss();
			        		}
			        	}
	   				
	   			} catch (Exception ex) {
	   				ex.printStackTrace();
	   				// On a parse error no adapter is set; only the dialog is closed.
	   				if (pdLoad != null) pdLoad.dismiss();
	   			}
	   		}
	   	});

	        } else {
	        	pdLoad.dismiss();
	        }
		}catch (Exception ex){
			finish();
		}
	}
	
	/**
	 * Skipped while the activity is finishing, so no alert is shown on a closing window; pressing
	 * OK closes this screen.
	 */
	@Override
	protected void showAlert(String pTitle, String pMsg) {
		if(!isFinishing()){
			CustomAlert ca = new CustomAlert(MyBabyPhotoActivity.this, pTitle, pMsg);
			ca.OnOkAlertClickListener(
					new CustomAlert.OkAlertClickListener() {
						@Override
						public void OnOkAlertClick() {
							MyBabyPhotoActivity.this.finish();
						}
					});
			ca.show();
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so the views receive them as usual.
		return false;
	}
	
/**
     * Adapter for the photo grid.
     */
    private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        /**
         * Holds the very array passed to the constructor, so getCount, getItem and onItemClick all
         * read the server reply.
         */
        private JSONArray data;

        public PhotoGridAdapter(Context context, JSONArray dataArray) {
            this.context = context;
            data = new JSONArray();
            data=dataArray;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * Caches the child views of one inflated cell; it is stored as the cell's tag so a
         * recycled cell skips the findViewById lookups.
         */
        class ViewHolder {
            public ImageView imgGrid_Vid;
			public TextView lblTitle, txtCount;
            public View viewLine;
            public SimpleDraweeView imgGrid;
            public ProgressBar progressBar;
            
            public TextView lblLikeCount;
			public TextView lblCommentCount;
			public ImageView imgLike;
			public ImageView imgComment;
        }
        
        @Override
        public Object getItem(int position) {
            // Returns null when the position is out of range or the element is not an object;
            // getView then fails on node and falls into its catch.
            JSONObject object = null;

            try {
                object = data.getJSONObject(position);
            } catch (JSONException ignore) {

            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	View rowView = convertView;
        	
        	int type = getItemViewType(position);
        	
        	// A recycled view without a holder tag, such as the bare View made in the catch below,
        	// is not reused; a fresh cell is inflated instead.
        	if (rowView == null || rowView.getTag() == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_photogrid_item, parent, false);

                viewHolder.imgGrid = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);
				viewHolder.imgGrid_Vid = (ImageView) rowView.findViewById(R.id.imgPreview_Video);
				viewHolder.txtCount = (TextView) rowView.findViewById(R.id.txtCount);
				
                viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
				
                // The thumbnail is forced into a square, HeightCenter.PHOTO_MINI_By3 on each side.
                viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(
                		HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));

                
                viewHolder.lblLikeCount = (TextView) rowView.findViewById(R.id.lblLikeCount);
    			viewHolder.lblCommentCount = (TextView) rowView.findViewById(R.id.lblCommentCount);
    			
    			viewHolder.imgLike = (ImageView) rowView.findViewById(R.id.imgLike);
    			viewHolder.imgComment = (ImageView) rowView.findViewById(R.id.imgComment);

                // The count label is hidden in every cell this adapter creates.
                viewHolder.txtCount.setVisibility(View.GONE);
				rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            
            try {
            	JSONObject node;
                String pImageURL;
                node = (JSONObject) getItem(position);
                pImageURL = node.getString("PhotoPath");

                String photoType = node.getString("PhotoType");
                // The video marker is visible only when PhotoType equals General.PhotoTypeVideo.
                // It is set on every bind, so a recycled cell never keeps the previous item's
                // marker.
                int displayVideo=View.INVISIBLE;
                if (!photoType.equals("")) {
                	if(photoType.equals(General.PhotoTypeVideo)){
						displayVideo=View.VISIBLE;
					}else{
						displayVideo=View.INVISIBLE;
					}
				}else{
					displayVideo=View.INVISIBLE;
				}
				
				viewHolder.imgGrid_Vid.setVisibility(displayVideo);
				
				// An empty PhotoPath skips loading, so the drawee keeps whatever it already shows.
				if (!pImageURL.isEmpty()) {
                    
					// Asks for a 150 by 150 version of the image through SkyzImage.
					String thePhoto = SkyzImage.ImageTransformation(pImageURL, 150, 150);
					Uri uri = Uri.parse(thePhoto);
					
					// Builds a new hierarchy on each bind: a 300 ms fade, a transparent
					// placeholder and a circular progress drawable while the image loads.
					GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setFadeDuration(300)
                            .setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
                            .setProgressBarImage(new CircleBarDrawable())
                            .build();
		                            
                	viewHolder.imgGrid.setHierarchy(hierarchy);
                    viewHolder.imgGrid.setImageURI(uri);

                }
                
                // The count string is parsed as an int. For example, "0" hides the label and the
                // heart, while "3" shows "3" with the liked icon if Loved is "1" and the white
                // icon otherwise. A non-numeric value throws and ends in the catch below.
                if(Integer.parseInt(node.getString("PhotoLoveCount")) > 0){
            		viewHolder.lblLikeCount.setVisibility(View.VISIBLE);  
            		viewHolder.imgLike.setVisibility(View.VISIBLE);
            		if(node.getString("Loved").equals("1")){
            			viewHolder.imgLike.setImageResource(R.drawable.liked);	
            		}else{
            			viewHolder.imgLike.setImageResource(R.drawable.likes_white);	
            		}
            		viewHolder.lblLikeCount.setText(node.getString("PhotoLoveCount"));
            	}else{
            		viewHolder.lblLikeCount.setVisibility(View.GONE);	
            		viewHolder.imgLike.setVisibility(View.GONE);
            	}
            	// The same show-or-hide rule as the like count, with a single icon that does not
            	// change.
            	if(Integer.parseInt(node.getString("PhotoCommentCount")) > 0){
            		viewHolder.lblCommentCount.setVisibility(View.VISIBLE);	
            		viewHolder.imgComment.setVisibility(View.VISIBLE);
            		viewHolder.lblCommentCount.setText(node.getString("PhotoCommentCount"));
            	}else{
            		viewHolder.lblCommentCount.setVisibility(View.GONE);	
            		viewHolder.imgComment.setVisibility(View.GONE);
            	}
                
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure replaces the cell with an empty, untagged View, so that position
                // shows blank.
                rowView = new View(context);
            }

			return rowView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
					JSONObject node = (JSONObject) getItem(position);
			        
			        String pPhotoType = node.getString("PhotoType");

			        // For a video, only its link and its PhotoPath, used as the cover image, are
			        // handed to the player.
			        if (pPhotoType.equals(General.PhotoTypeVideo)) {
			            Log.d("Test", node.toString());
			            String videoLink = node.getString("VideoLink");
			            Intent videoIntent = new Intent(context, VideoPlayActivity.class);               
			            videoIntent.putExtra("video_link", videoLink);
			            videoIntent.putExtra("cover_img", node.getString("PhotoPath"));
			            startActivity(videoIntent);
			        }else{
                        // The tapped photo is found again by its PhotoPath. If paths repeat, the
                        // last match wins; if nothing matches, the index stays 0. With unique
                        // paths, tapping the third cell gives 2.
                        String current = node.getString("PhotoPath");
                        int selectedIndex = 0;

                        PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();
                        JSONObject dataChild;

                        for (int i = 0; i < data.length(); i++) {
                            dataChild = data.getJSONObject(i);
                            String p = dataChild.getString("PhotoPath");
                            if (current.equals(p)) {
                                selectedIndex = i;
                            }

                            String v = dataChild.getString("PhotoType");

                            // Every entry, videos included, is added in grid order, so the gallery
                            // index matches the grid position. Each item gets the album name from
                            // albumData.
                            creator.addItem(
                                    dataChild.getString("PhotoID"),
                                    dataChild.getString("PhotoPath"),
                                    dataChild.getString("PhotoDesc"),
                                    dataChild.getString("PhotoDate"),
                                    dataChild.getString("PhotoLoveCount"),
                                    dataChild.getString("PhotoCommentCount"),
                                    dataChild.getString("CanEdit"),
                                    dataChild.getString("CanDelete"),
                                    dataChild.getString("CanPublic"),
                                    dataChild.getString("CanShareToApps"),
                                    dataChild.getString("CanSetPrivate"),
                                    dataChild.getString("PhotoPrivate"),
                                    dataChild.getString("BBNamesStr"),
                                    dataChild.getString("Loved"),
                                    dataChild.getString("PhotoType"),
                                    dataChild.getString("VideoLink"),
                                    albumData.getString("AlbumName"),
                                    dataChild.getString("CanDownload"),
                                    dataChild.getString("CanUpdateDate"),
                                    dataChild.getString("CanRemoveTag"),
                                    dataChild.getString("CanEditTag"),
                                    dataChild.getString("UploadedByStr")
                            );
                        }

                        Intent _intent = new Intent(context,
                                PhotoGalleryFullActivity.class);

                        // Tells the gallery which item to open first, and passes the album's name
                        // and its BBName and BBPhotoPath values.
                        _intent.putExtra("nowSelect", selectedIndex);
                        _intent.putExtra("BBName", albumData.getString("BBName"));
                        _intent.putExtra("BBPhotoPath", General.imageTransformation(albumData.getString("BBPhotoPath")));
                        _intent.putExtra("AlbumName", albumData.getString("AlbumName"));

                        Bundle mBundle = new Bundle();
                        // The item list is passed as a Serializable under the key "data".
                        mBundle.putSerializable("data", creator.getItemList());
                        _intent.putExtras(mBundle);

                        startActivity(_intent);
                    }
			    
		    } catch (Exception ex) {
		    	// A missing key in any entry aborts the tap, and no screen is opened.
		    	ex.printStackTrace();		    	
		    }
			
		}
    }
    
}
