/*
 * Shows the photos of one album from the Picasa web albums feed in a grid and returns the ones the
 * user picks to the calling screen. onCreate reads the album, account and token extras, shows a
 * progress indicator and starts GetGooglePhotos, which fetches the feed on a worker thread and
 * fills photoList with one JSON object per JPEG photo. When the task completes, onPostExecute
 * wraps photoList in a PhotoGridAdapter. Each tap in the grid toggles a key in picSelected and
 * updates the cell and the title count. The done action, or the first tap in single-select mode,
 * finishes with the selected keys under result.
 */
package com.brirovan.firstsmile;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.StickyGridHeadersGridView;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PhotoSelectGooglePhotoDetails extends BaseActivity{

	Account[] accounts;
	int totalMonth;
    String year = "";
    private String albumID;
    private String accountID;
    private GridView photoGridView;
	/**
	 * Filled only by the background task with one object per JPEG photo (keys photoId,
	 * photoThumbnail, photoDate) and passed as-is to the grid adapter, so the adapter reads this
	 * same array.
	 */
	private JSONArray photoList;
	private PhotoGridAdapter photoAdapter;
	/**
	 * Set in onCreate from the isSingleSelect extra; when true, the first tap in the grid ends the
	 * activity.
	 */
	public boolean isSingleSelect;
	private String googleToken;
	private int selectedPhotosCount;
	/**
	 * Selection keys of the form thumbnail|date|Google, kept in tap order; the grid checks
	 * membership here both to draw a cell's selected state and to toggle it.
	 */
	private ArrayList<String> picSelected;
	private String photoType;
	private GenericDraweeHierarchyBuilder builder;
	private GenericDraweeHierarchyBuilder roundBuilder;
	private JSONArray TestArray;
	private String bbPhotoPath;
	private String bbID;
	private String bbName;
	private StickyGridHeadersGridView mGridView;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes back without setting a result; the done action returns the current selection.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_done:
			DoneSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_photo_multiple, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googlephotodetails_gv);
		
        photoGridView = (GridView) findViewById(R.id.gvPhotos);
		picSelected = new ArrayList<String>();
		selectedPhotosCount = 0;
		photoList = new JSONArray();
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle(getResources().getString(R.string.ActionBarTitle_GooglePhotos));
		albumID = getIntent().getExtras().getString("albumID");	
		accountID = getIntent().getExtras().getString("accountID");
		googleToken = getIntent().getExtras().getString("token");
		isSingleSelect = false;
		// The isSingleSelect extra must be present, because equals is called on it directly; any
		// value other than the exact string 1 keeps multi-select.
		if(getIntent().getExtras().getString("isSingleSelect").equals("1")){
			isSingleSelect =true;
		}

		// The progress indicator stays up until onPostExecute builds the adapter or the error
		// dialog hides it.
		Progress_Show(getResources().getString(R.string.Loading));
		GetGooglePhotos PhotosObj = new GetGooglePhotos();
		PhotosObj.execute(googleToken);
	}
	
	/**
	 * With nothing picked no result is set, so the caller receives the default cancelled result;
	 * otherwise the key list goes back under result.
	 */
	private void DoneSelection(){
		if (picSelected.size() > 0){
			Intent data = new Intent();
			data.putExtra("result", picSelected);
			setResult(RESULT_OK, data);			
		}		
		finish();
	}
	
	private void ShowErrorLoading()
	{
		Progress_Hide();
		String btnConfirmText = getResources().getString(R.string.Btn_OK);
		// The dialog offers only a confirm button, and confirming closes it and finishes the
		// activity, so a load error ends this screen.
		final CustomEditDialog dialog = new CustomEditDialog(this,getResources().getString(R.string.ShowAlert_Alert),getResources().getString(R.string.ShowAlert_UnableToGetGoogleList), "","",btnConfirmText,false);
		dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
			
			@Override
			public void onDialogConfirmClick(String resultTxt) {
				dialog.dismiss();
				Exit();
			}
		});
		dialog.show();
		dialog.hideNegativeButton();
	}
	
	private void Exit(){
		finish();
	}
	
    private class GetGooglePhotos extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
		 	  PicasawebService myService;
		 	  // The thread policy on this worker thread is set to permit everything before the
		 	  // blocking feed request.
		 	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		 	  StrictMode.setThreadPolicy(policy);
		 	  myService = new PicasawebService(getResources().getString(R.string.app_name));
		 	  myService.setAuthSubToken(googleToken, null);
				try {
					// A system property can override the feed prefix; the account and album ids
					// are appended as path segments, and kind=photo asks for photo entries only.
					URL feedUrl = new URL(System.getProperty("PICASA_FEED_URL", "https://picasaweb.google.com/data/feed/api/user/") + accountID + "/albumid/"+ albumID + "?kind=photo");
					AlbumFeed myPhotoFeed = myService.getFeed(feedUrl, AlbumFeed.class);
					
					for (PhotoEntry photo : myPhotoFeed.getPhotoEntries()) {
						
	                    // check are they JPEG photos
	                    if (photo.getMediaGroup().getContents().size() == 1)
	                        if (photo.getMediaGroup().getContents().get(0).getType().equals("image/jpeg")) {
				    			JSONObject photoObj = new JSONObject();
				    			photoObj.put("photoId", photo.getGphotoId());
				    			// Index 1 takes the second thumbnail listed for the entry.
				    			// photoDate holds the timestamp in milliseconds and is later read
				    			// back as a string to build the selection key.
				    			photoObj.put("photoThumbnail", photo.getMediaGroup().getThumbnails().get(1).getUrl());
				    			photoObj.put("photoDate", photo.getTimestamp().getTime());
				    			photoList.put(photoObj);
	                        }
	                }
					
				} catch (Exception e) {
					// Entries added before the failure stay in photoList, and onPostExecute still
					// runs afterwards and shows them in the grid.
					e.printStackTrace();
					// the error dialog must be created on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowErrorLoading();
						}
					});
				}
				
			return "";
		}
		
		protected void onPostExecute(String message) {
			try {
			      // Runs on the UI thread after doInBackground has returned, so it sees every
			      // entry the task added; an empty list simply gives an empty grid.
			      photoAdapter = new PhotoGridAdapter(getApplicationContext(), photoList);
			      photoGridView.setAdapter(photoAdapter);
			      Progress_Hide();
			}catch(Exception ex){
				ex.printStackTrace();
				ShowErrorLoading();
			}
		}
	}

    /**
     * Binds each object in the supplied array to a square cell. Selection is toggled through a
     * click listener on each image, not through onItemClick.
     */
    private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    
    private final Context context;
	private JSONArray data;
	private LayoutInflater mInflater;
	
	class ViewHolder {
		public View vSelected;
		public SimpleDraweeView imgPreview;
		public ImageView imgPlay;
		public ImageView imgSelect;
		public ImageView imgUploaded;
		public SimpleDraweeView imgView;
		public TextView txtDuration;
	}
  
	public PhotoGridAdapter(Context context,JSONArray data) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		this.context = context;
		this.data = new JSONArray();
		// The empty array is replaced at once, so the adapter holds the caller's array itself.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the index holds no JSON object, which getView then handles as a bind
		// failure.
		JSONObject obj = null;
 
		try {
			obj = data.getJSONObject(position);
		} catch (JSONException e) {
			obj = null;
		}
 
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		View view = convertView;
        
		// A new row looks up its views once and caches them in a ViewHolder stored as the row's
		// tag; recycled rows reuse that holder.
		if (view == null) {
			
			ViewHolder viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.row_photo_layout_selection, parent, false);
			
			viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.imgSelection);
			viewHolder.imgPreview = (SimpleDraweeView) view.findViewById(R.id.ImgPreview);
			viewHolder.vSelected = view.findViewById(R.id.viewSelected);	
			viewHolder.imgPlay = (ImageView) view.findViewById(R.id.ImgPlay);
			viewHolder.imgSelect = (ImageView) view.findViewById(R.id.ImgSelect);
			viewHolder.imgUploaded = (ImageView) view.findViewById(R.id.imgUploaded);
			viewHolder.txtDuration = (TextView) view.findViewById(R.id.lbl_duration);
			
			// The image and the selection overlay get the same fixed square size,
			// HeightCenter.PHOTO_MINI_By3 on each side.
			viewHolder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
			viewHolder.vSelected.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
			view.setTag(viewHolder);
		}
 
	    ViewHolder holder = (ViewHolder) view.getTag();

		try
    	{    		
    		JSONObject node = (JSONObject) getItem(position);
    		String pImageURL = node.getString("photoThumbnail");
    		// Every indicator is reset before binding because a recycled row may still show the
    		// state of an earlier photo.
    		holder.imgPlay.setVisibility(View.INVISIBLE);
    		holder.imgPreview.setVisibility(View.INVISIBLE);
    		holder.imgSelect.setVisibility(View.INVISIBLE);
    		holder.vSelected.setBackgroundColor(Color.parseColor("#00000000"));
    		holder.imgUploaded.setVisibility(View.INVISIBLE);
			
    		// With an empty thumbnail URL no image request is made.
    		if (!pImageURL.isEmpty()){
    			Uri uri = Uri.parse(pImageURL);
    			
    			// A new hierarchy is built on every bind, giving a 300 ms fade, a transparent
    			// placeholder and a circular progress drawable while the image loads.
    			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
					    .setFadeDuration(300)
					    .setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
					    .setProgressBarImage(new CircleBarDrawable())
					    .build();
    			
    			holder.imgView.setHierarchy(hierarchy);
    			holder.imgView.setImageURI(uri);				
    		}

    		// The key joins the thumbnail URL, the timestamp and the literal Google with pipes.
    		// For thumbnail T and timestamp 1400000000000 it is T|1400000000000|Google, the same
    		// key the click handler adds.
    		String joinData = node.getString("photoThumbnail") + "|" + node.getString("photoDate") + "|" + "Google";
			if (picSelected.contains(joinData)){
				holder.imgSelect.setVisibility(View.VISIBLE);
				holder.vSelected.setBackgroundResource(R.drawable.pic_selected);
			}
			
			// The click handler reads the row position back from this tag.
			holder.imgView.setTag(position);
			holder.imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                try {
	                    	// The holder is taken from the image's grandparent, so this depends on
	                    	// the row layout nesting the image two levels below the row root that
	                    	// carries the tag.
	                    	ViewHolder holder = (ViewHolder) ((View) v.getParent().getParent()).getTag();
	                    	int position = (Integer) v.getTag();
	                    	
	                    	JSONObject node = (JSONObject) getItem(position);
	                    	
	                		String joinData = node.getString("photoThumbnail") + "|" + node.getString("photoDate") + "|" + "Google";
	                    	
	                    	// A tap toggles the photo: an existing key is removed and the overlay
	                    	// cleared, otherwise the key is appended and the selected overlay
	                    	// drawn.
	                    	if (picSelected.contains(joinData)){
	                    		picSelected.remove(joinData);
	                    		holder.imgSelect.setVisibility(View.INVISIBLE);
	                    		holder.vSelected.setBackgroundColor(Color.parseColor("#00000000"));
	                    	}
	                    	else{
	                    		picSelected.add(joinData);
	                    		holder.imgSelect.setVisibility(View.VISIBLE);
	                    		holder.vSelected.setBackgroundResource(R.drawable.pic_selected);
	                    	}
	                    	
	                    	// In single-select mode the tap ends the activity at once. If the tap
	                    	// removed the only key, the list is empty and no result is set.
	                    	if (PhotoSelectGooglePhotoDetails.this.isSingleSelect){
	                    		DoneSelection();
	                    	}

	                    	
	                    	// The title shows the base title followed by the count in parentheses;
	                    	// after three picks it ends in (3).
	                    	PhotoSelectGooglePhotoDetails.this.getActionBar().setTitle(getResources().getString(R.string.ActionBarTitle_GooglePhotos) + " (" + picSelected.size() +")");
	        				
					} catch (Exception e) {
						e.printStackTrace();
					}

					
				}
			});
					
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// Any bind failure, such as a null item or a missing key, returns a blank view in
    		// place of the row.
    		view = new View(context); 
    	}


		return view; 	
		
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long entity_id) {
		
	}
	 
	 
}
}
