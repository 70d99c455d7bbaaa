/*
 * Shows the photos of one baby taken on one date as a grid, with a list of per-baby photo totals
 * below it. The activity reads BBID and PhotoDate from its intent, then LoadPhotos fetches that
 * day's photos into the GridView, which sits in a non-selectable header of the ListView. Only
 * after a non-empty photo response does LoadBB fetch the totals and set the ListView's own
 * adapter. Tapping a grid cell opens a full-screen gallery of every photo in the grid at the
 * tapped one. Tapping a total row opens all photos of that baby, if the row grants access.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyPhotoSelectedActivity extends BaseActivity {
	GridView gdPhotos;
	ListView listMain;
	PhotoListAdapter lAdapter;
	/**
	 * Baby id and date string from the launching intent; every API call in this activity sends
	 * both or BBID alone.
	 */
	String BBID;
	String PhotoDate;
	 /**
	  * Counts onResume calls, starting at 1, so the resume that follows onCreate can be told apart
	  * from later returns.
	  */
	 int openCount= 1;
	PhotoGridAdapter uAdapter;
	/**
	 * Parses server dates such as "12/25/2015 11:04:05 PM"; the fixed US locale lets the AM/PM
	 * marker parse whatever the device language is.
	 */
	private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy h:m:s a", Locale.US);
	private static final DateFormat DATE_FORMAT_DAYS = new SimpleDateFormat("d");
	/**
	 * Day-month-year header format, using the device's default locale for the month name.
	 */
	private static final DateFormat DATE_FORMAT_HEADER = new SimpleDateFormat("d MMMM yyyy");
	private FileHandler fileHandler;
	
	
	/**
	 * Holds the header text of the last photo parsed in LoadPhotos, which then becomes the action
	 * bar title.
	 */
	String sectionHeaderValue="";
	/**
	 * onCreate has already loaded the photos, so the first resume (openCount 1) never reloads;
	 * later resumes reload only if some other screen set LoadIndicator.loadPhotoGridSelected to 1.
	 */
	@Override
	protected void onResume() {
	super.onResume();
	
	
	if(LoadIndicator.loadPhotoGridSelected==1 && openCount>1){
		
		LoadPhotos();
		
	}
	// The flag is cleared on each resume, so one request from elsewhere causes at most one reload.
	LoadIndicator.loadPhotoGridSelected=0;
	openCount++;
	
	
	}
 /**
  * The action bar's up arrow acts as Back; other items go to the base class.
  */
 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	
            onBackPressed();
            break;
            default:
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }




	/**
	 * Any exception during setup, such as an intent with no extras, ends the activity instead of
	 * showing a half-built screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 try{
		setContentView(R.layout.activity_photogrid_selection);
	 	
		
		BBID = getIntent().getExtras().getString("BBID");
		PhotoDate = getIntent().getExtras().getString("PhotoDate");
	
		ActionBar ab = getActionBar();
		ab.setTitle(getResources().getString(R.string.photos1));
		ab.setDisplayHomeAsUpEnabled(true); 
		
		
		
		listMain=(ListView)findViewById(R.id.listMain);
		
		// The grid is inflated inside a header view, so the photos scroll together with the totals
		// list below them.
		ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_photogrid_static, null, false);
		
		gdPhotos=(GridView)header.findViewById(R.id.gdPhotos);
		
		
		
		// The header is added before any adapter is set on the list, as ListView requires on older
		// platform versions; passing false keeps it from being clickable.
		listMain.addHeaderView(header, null, false);
		
		LoadPhotos();
		
		
		
		 }
		    catch(Exception ex){
		    	finish();
		    }
	}
	
	

	 //Showing total photo counts per baby
	private void LoadBB() {
		 try{
		String memid=SessionCenter.getMemID(this);
		String appkey=SessionCenter.getAppKey(this);
		String mac= SessionCenter.getMAC(this);
		String ip= SessionCenter.getPublicIP(this);	
		String lang= SessionCenter.getLanguageCode(this);
		String pLat= GPSCenter.getLatitude(this) +"";
		String pLong= GPSCenter.getLongitude(this)+"";
		// With an empty app key nothing is requested and the list stays without an adapter.
		if(appkey.length()>0){
			
		 // The response arrives asynchronously as XML and is turned into a JSON array before use.
		 APICaller.App_Photo_TotalPhotosByBBIDs(mac,appkey, BBID,memid,lang,pLat,pLong,ip,new AsyncHttpResponseHandler() {
		     @Override
		     public void onSuccess(String response) {
		             
		  
		      
		      try {
		    	  
		      Log.d("Test", response);
		      JSONArray json_Response = APICaller.XMLtoJsonArray(response);
		      // An empty result leaves the list unchanged.
		      if(json_Response.length()>0){
		    	  
		    	  lAdapter=new PhotoListAdapter(
							getApplicationContext());
		    	  
		    	  
		    	  	   for(int b=0;b<json_Response.length();b++){
		    	  		  JSONObject obj = json_Response.getJSONObject(b);
							// Every row is tagged with a layout type other than "BreakLine", so
							// the adapter draws each one as a baby row.
							obj.put("LayoutType", "Layout_BBTotalPhoto");
		    	  		  //Add to list
		    	  		lAdapter.addItem(obj);
		    	  	   }
		    	  	   
		    	  	   
		    	  	   // Setting a new adapter replaces any rows from an earlier load; the header
		    	  	   // with the grid stays in place.
		    	  	   listMain.setAdapter(lAdapter);
		    	  	  
		    	  	   listMain.setOnItemClickListener(lAdapter);
		    	  	   
		    	  	   
		      }
		      	    		 
		  } catch (Exception ex) {
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
			
		  }
		             
		         
		     }
		     

		     
		     
		     @Override
		     public void onFailure(Throwable error, String detail) {
		      //Handling error in case of API failure
		    	 showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));    	 
		     }
		 });
		
		}
		}
		        catch(Exception ex){
		        // A failure while preparing the request closes the activity; errors inside the
		        // callbacks only show an alert.
		        finish();
		        }
	
	}
	 
//Showing Photos
private void LoadPhotos() {
	 try{
		 
	 	  
	String memid=SessionCenter.getMemID(this);
	String appkey=SessionCenter.getAppKey(this);
	String mac= SessionCenter.getMAC(this);
	String ip= SessionCenter.getPublicIP(this);	
	String lang= SessionCenter.getLanguageCode(this);
	String pLat= GPSCenter.getLatitude(this) +"";
	String pLong= GPSCenter.getLongitude(this)+"";
	if(appkey.length()>0){
		
	 // The photo list for the chosen baby and date comes back asynchronously; the grid and the
	 // totals list are both filled from its callback.
	 APICaller.App_Photo_ListGetByBBIDPhotoDate(mac,appkey, BBID,PhotoDate,memid,lang,pLat,pLong,ip,new AsyncHttpResponseHandler() {
	     @Override
	     public void onSuccess(String response) {
	             

	      try {
	    	  
	     
	      JSONArray json_Response = APICaller.XMLtoJsonArray(response);
	      // If no photos come back, the grid keeps whatever adapter it had, and LoadBB is not
	      // called.
	      if(json_Response.length()>0){
	    	  
	    		  

					uAdapter = new PhotoGridAdapter(getApplicationContext());
					
					
				
					for (int b = 0; b < json_Response.length(); b++) {
						JSONObject obj = json_Response.getJSONObject(b);
							// Only the first 22 characters are parsed with DATE_FORMAT_FROM_DB. A
							// shorter value is parsed whole.
							String photoDateValue=obj.getString("PhotoDate");
							// For "12/25/2015 11:04:05 PM" the 22-character prefix is the whole
							// value; any longer tail is dropped before parsing.
							sectionHeaderValue=photoDateValue.substring(0,Math.min(22,photoDateValue.length()));
						Date photoDate = DATE_FORMAT_FROM_DB.parse(sectionHeaderValue);
						// That example becomes "25 December 2015" under an English default locale;
						// since every item overwrites the value, the title shows the last photo's
						// date.
						sectionHeaderValue = DATE_FORMAT_HEADER.format(photoDate);
						uAdapter.addItem(obj);
					}
					
					
					
					
					
					ActionBar ab = getActionBar();
					ab.setTitle(sectionHeaderValue);
					gdPhotos.setAdapter(uAdapter);
					gdPhotos.setOnItemClickListener(uAdapter);
					
					
					// The totals list loads only after the photo grid is in place, so the two
					// requests run one after the other.
					LoadBB();
				
					
	    		 } } catch (Exception ex) {
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
			  
		  }
	             
	  
	     }
	     
	     @Override
	     public void onFailure(Throwable error, String detail) {
	      //Handling error in case of API failure
	    	 showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));    	 
	     }
	 });
	}}
	        catch(Exception ex){
	        // Any exception before the request is sent closes the activity.
	        finish();
	        }
}






	// private member class that is used as the adapter for the ListView
		// Dump for the array list
        private final class PhotoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

			/**
			 * View type values; both lie below the count returned by getViewTypeCount, as ListView
			 * requires.
			 */
			private static final int TYPE_ITEM_Baby = 1;
			private static final int TYPE_ITEM_LINE = 2;
			private final Context context;

			// data
			private JSONArray data;

			/**
			 * Constructor
			 * 
			 * @param context
			 */
			public PhotoListAdapter(Context context) {
				this.context = context;
				data = new JSONArray();
			}

			/**
			 * Add item to the json array
			 * 
			 * @param item
			 */
			public void addItem(final JSONObject item) {
				data.put(item);
				notifyDataSetChanged();
			}
			

			
			/**
			 * A row whose LayoutType is "BreakLine" is drawn as a divider; any other value, or a
			 * missing key, gives a baby row.
			 */
			@Override
			public int getItemViewType(int position) {
				int type = TYPE_ITEM_Baby;
				try {

					JSONObject object = data.getJSONObject(position);
					// parse the current json object

					String code = object.getString("LayoutType");

					// for each element in the list, create a "view type" that
					// will store a view layout
					if (code.equals("BreakLine"))
						type = TYPE_ITEM_LINE;
					else
						type = TYPE_ITEM_Baby;
				} catch (JSONException e) {
					// error reading json, what you going to do?
				}
				return type;
			}

			@Override
			public int getViewTypeCount() {
				// need to do this so that the list isn't
				// recycling views across different inflaters
				return 3;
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
					object = null;
				}

				return object;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// recycle existing view if passed as parameter
				// This will save memory and time on Android
				// This only works if the base layout for all classes are the
				// same
				View rowView = convertView;
				int rowType = getItemViewType(position);
				ViewHolder viewHolder;
				
				

				// Views are recycled only when they carry a ViewHolder tag; ListView hands back a
				// convertView only of the same view type.
				if (rowView == null || rowView.getTag() == null) {
					viewHolder = new ViewHolder();
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					switch (rowType) {
					case TYPE_ITEM_Baby: {
						rowView = inflater.inflate(
								R.layout.row_bbtotalphoto, parent, false);
						viewHolder.imgBB = (SimpleDraweeView) rowView
								.findViewById(R.id.imgBB);
						viewHolder.lblName = (TextView) rowView
								.findViewById(R.id.lblName);
						viewHolder.lblTotal = (TextView) rowView
								.findViewById(R.id.lblTotalPhoto);
						
					}
						break;
// Divider rows get an empty holder, since their layout has no data to fill.
case TYPE_ITEM_LINE: {
	rowView = inflater.inflate(R.layout.row_line,
			parent, false);
	
			
}
break;
					default:
						break;
					}
					rowView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) rowView.getTag();

				}

				// fill data
				try {

					JSONObject node = (JSONObject) getItem(position);
					switch (rowType) {
					case TYPE_ITEM_Baby: {
						viewHolder.lblName.setText(node.getString("BBName"));
						viewHolder.lblTotal.setText(node.getString("TotalPhotos")+ " photos");
						
						
						// If the transformed profile path is not a valid URL, a bundled avatar is
						// shown instead.
						String BbProfile = General.imageProfileTransformation(node.getString("BBPhotoPath"));
						
						if (URLUtil.isValidUrl(BbProfile))
							{
					viewHolder.imgBB.setImageURI(Uri.parse(BbProfile));
					}else{
						viewHolder.imgBB.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
					}
					}
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					Log.d("test", ex.toString());
					// Any missing field replaces the whole row with an empty view, so one bad
					// record never stops the list from drawing.
					rowView = new View(context);
				}

				return rowView;
			}

			
			
			
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				// the list has a header view, so shift the position by one
				int pos=position-1;
				try{
				
					// The click position counts the grid header as row 0, so one is subtracted to
					// index the data; a tap that lands off the data makes getItem return null and
					// the resulting exception is only printed.
					JSONObject node = (JSONObject) getItem(pos);
					String HasAccess=node.getString("HasAccess");
					
					// Only the exact string "1" grants access; anything else shows the no-access
					// alert.
					if (HasAccess.equals("1"))
					{
					Intent newIntent = new Intent(this.context,
							MyBabyPhotoAllActivity.class);
					newIntent.putExtra("BBID", node.getString("BBID"));
					

					startActivity(newIntent);
					
					}
					else{
						showAlert(getResources().getString(R.string.ShowAlert_NoAccess),getResources().getString(R.string.ShowAlert_NoAccessMsg));
						   
						    }
				} catch (Exception ex) {
					
					ex.printStackTrace();
				}}
		
			
			
			
			/**
			 * Holds the row's child views so a recycled row skips the lookups; only imgBB, lblName
			 * and lblTotal are filled by this adapter.
			 */
			class ViewHolder {
				public SimpleDraweeView imgBB;
				public ImageView imgGrid;
				public View viewLine;
				public TextView lblName;
				public TextView lblTotal;
				
				public TextView lblTitle;
				public TextView lblDays;
			
			}
		}
	
	
	
	
	
	
	
	
	
	// private member class that is used as the adapter for the GridView
	// Dump for the array list
private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	

	private final Context context;

	// data
	private JSONArray data;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PhotoGridAdapter(Context context) {
		this.context = context;
		data = new JSONArray();
	}

	/**
	 * Add item to the json array
	 * 
	 * @param item
	 */
	public void addItem(final JSONObject item) {
		data.put(item);
		notifyDataSetChanged();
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
			object = null;
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// recycle existing view if passed as parameter
		// This will save memory and time on Android
		// This only works if the base layout for all classes are the
		// same
		
		View rowView = convertView;
		getItemViewType(position);
		
		ViewHolder viewHolder;

		if (rowView == null || rowView.getTag() == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Every grid cell uses one layout, so any tagged recycled view can be reused.
			rowView = inflater.inflate(R.layout.row_photogrid_item,
					parent, false);
			viewHolder.imgGrid = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);
			// Each thumbnail is forced to a square of HeightCenter.PHOTO_MINI_By4 on both sides.
			viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(
					HeightCenter.PHOTO_MINI_By4, HeightCenter.PHOTO_MINI_By4));
			viewHolder.lblDays= (TextView) rowView.findViewById(R.id.lblDays);
			// The day label is hidden when the cell is created, so the day number set below is not
			// shown.
			viewHolder.lblDays.setVisibility(View.GONE);
			
			
			
			
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();

		}

		// fill data
		try {

			JSONObject node = (JSONObject) getItem(position);
			
			
			String pImageURL = node.getString("PhotoPath");
			
			
				// Reading MemID throws when the key is absent, which sends the cell to the
				// empty-view fallback.
				node.getString("MemID");
				
					if (!pImageURL.isEmpty()) {
						// A non-empty path is transformed with 250 by 250 arguments; an empty path
						// shows the bundled avatar.
						String thePhoto = SkyzImage.ImageTransformation(pImageURL, 250, 250);
							
						viewHolder.imgGrid.setImageURI(Uri.parse(thePhoto));
									
						
						
						
					} else {
						viewHolder.imgGrid.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
					}
			
			
			
				String PhotoDate =node.getString("PhotoDate");
				// Same 22-character cut as in LoadPhotos; "12/25/2015 11:04:05 PM" gives the day
				// text "25".
				PhotoDate = PhotoDate.substring(0,Math.min(22,PhotoDate.length()));
				Date phtDate = DATE_FORMAT_FROM_DB.parse(PhotoDate);
				String Days = DATE_FORMAT_DAYS.format(phtDate);
				viewHolder.lblDays.setText(Days);
				
		

		} catch (Exception ex) {
			Log.d("test", ex.toString());
			rowView = new View(context);
		}

		return rowView;
	
	}

	/**
	 * The grid has no header of its own, so the position indexes the data directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,
			final View view, int position, long id) {

		try {
			JSONObject node = (JSONObject) getItem(position);
			
			String current= node.getString("PhotoPath");
			
			
			
		
			int k=0,i=0;
				
			PhotoGalleryItemCreator conversionHelper;
			conversionHelper=new PhotoGalleryItemCreator();					
			// Every photo in the grid goes into the gallery list in grid order, so the gallery can
			// page through the whole day.
			for (i = 0; i < data.length(); i++) {
				

					JSONObject dataChild = data.getJSONObject(i);
					
					String p= dataChild.getString("PhotoPath");
					
					// remember the index of the clicked photo
					if (current.equals(p))
						k=i;
				
					
				
					// The clicked photo is found by its PhotoPath; if two photos share a path, the
					// later one's index is kept. Fields this screen does not have are passed as
					// empty strings, and any missing key aborts the whole click with only a
					// printed stack trace.
					conversionHelper.addItem(dataChild.getString("PhotoID"), dataChild.getString("PhotoPath"), dataChild.getString("PhotoDesc"),
							dataChild.getString("PhotoDate"), dataChild.getString("PhotoLoveCount"), dataChild.getString("PhotoCommentCount"), dataChild.getString("CanEdit"),
							dataChild.getString("CanDelete"), dataChild.getString("CanPublic"), dataChild.getString("PhotoPrivate"), "", "", "", "", dataChild.getString("PhotoType"),
							dataChild.getString("VideoLink"), "", dataChild.getString("CanDownload"), dataChild.getString("CanUpdateDate"), dataChild.getString("CanRemoveTag"), dataChild.getString("CanEditTag"), "");
				}
			
				
			
				Intent newIntent = new Intent(this.context, PhotoGalleryFullActivity.class); 
			
				
				// k starts at 0, so the gallery opens at the first photo if no path matches.
				newIntent.putExtra("nowSelect", k);
				
				
				Bundle bundleObject = new Bundle();
				
				// The full item list travels as a serialized extra under "data", together with the
				// start index "nowSelect".
				bundleObject.putSerializable("data", conversionHelper.getItemList());
				newIntent.putExtras(bundleObject);
				startActivity(newIntent);

		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}

		
	/**
	 * Holds the cell's thumbnail and day label; viewLine and lblTitle are never assigned here.
	 */
	class ViewHolder {
		public SimpleDraweeView imgGrid;
		public View viewLine;
		public TextView lblTitle;
		public TextView lblDays;

	}
}

	

	
}
