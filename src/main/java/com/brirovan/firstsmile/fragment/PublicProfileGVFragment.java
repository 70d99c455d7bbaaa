/*
 * Shows a baby book's public photos as a list whose rows each hold up to three thumbnails, and
 * loads further pages as the user scrolls toward the end. newInstance stores the book ID, name and
 * tab position in the arguments, onCreate reads them back, and onViewCreated adds a header
 * placeholder and a no-content footer to the list before it requests page 1. refreshData asks
 * APICaller for the page held in pages. Its response either creates the adapter (page 1) or is
 * appended to the adapter's JSONArray (later pages). onScroll forwards every scroll to the tab
 * holder and, once the first response has arrived, requests the next page near the list's end,
 * with loadmore blocking overlapping or exhausted requests.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.PublicCommentActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicProfileGVFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener{

	/**
	 * Keys of the arguments bundle written by newInstance and read by onCreate.
	 */
	private static final String ARG_POSITION = "position";
	private static final String ARG_BB_ID = "bbID";
	private static final String ARG_BB_NAME = "bbName";

	/**
	 * Tab index of this fragment, sent with every scroll forwarded to mScrollTabHolder.
	 */
	private int mPosition;

	private Context c;
	private LayoutInflater mainInflater;

	private ActionBar ab;
	private MenuItem menuItem;
	
	private PublicListAdapter mAdapter;
	private ListView listPublic;
	LinearLayout llBottomAction;

	EditText txtComment;
	TextView txtPhoto;
	TextView txtQuestion;
	TextView txtSearch;

	/**
	 * 1-based page number sent to the API; onScroll raises it before each next-page request.
	 */
	private int pages = 1;
	/**
	 * True while another page may be requested; false during a pending request and, from then on,
	 * after a page comes back empty.
	 */
	private boolean loadmore = true;
	private String bbID="";
	
	boolean loading = true;
	int previousTotal = 0;
	
	/**
	 * Stays true until the first successful response is handled; onScroll does no paging before
	 * then, and the no-content footer is only shown for an empty first response.
	 */
	boolean firstload = true;
	boolean firstload1 = true;
	float startY = 0.0f;
	float moveY = 0.0f;
	
	int isGridView = 0;
	int previousItem = 0;

	/**
	 * Sent as the search term with every page request; results for a new term replace the list
	 * only if pages is 1 when refreshData is called.
	 */
	public String searchText="";

	String bbName = "";

	@Override
	public void onResume() {
		super.onResume();
	}
	
    public static Fragment newInstance(Context c_Context, String babyBook_ID, String babyName, int position) {
    	PublicProfileGVFragment myFragment = new PublicProfileGVFragment();
    	// position, bbID and bbName go into the arguments bundle, so they are restored if the
    	// system recreates the fragment. c is a plain field set here; onCreate falls back to the
    	// activity when it is null.
    	myFragment.c = c_Context;
    	myFragment.bbID = babyBook_ID;
    	myFragment.bbName = babyName;
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_BB_ID, babyBook_ID);
        b.putString(ARG_BB_NAME, babyName);
        myFragment.setArguments(b);
        return myFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These reads overwrite the fields newInstance set directly, so the bundle's values are
        // the ones used from here on.
        mPosition = getArguments().getInt(ARG_POSITION);
        bbID = getArguments().getString(ARG_BB_ID);
        bbName = getArguments().getString(ARG_BB_NAME);
        if (c == null)
            c = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_public_profile_grid, container, false);		
		mainInflater = inflater;
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try{
			setHasOptionsMenu(true);
	        // The builder must exist before refreshData runs below, since getView builds every
	        // thumbnail's hierarchy from it.
	        builder = new GenericDraweeHierarchyBuilder(getResources());
	        ab = getActivity().getActionBar();
	        listPublic = (ListView) view.findViewById(R.id.listPublic);
			// The placeholder header is list position 0, so data rows start at position 1;
			// adjustScroll and the totalItemCount check in onScroll both count it.
			View placeHolderView = mainInflater.inflate(R.layout.view_header_placeholder, listPublic, false);
			listPublic.addHeaderView(placeHolderView);	
			//------- No Content

			LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			noContentView = inflater.inflate(R.layout.no_content, null);	
			txtNoContent = (TextView) noContentView.findViewById(R.id.txt1);
			
			noContent = (LinearLayout) noContentView.findViewById(R.id.nocontent1);

    		String noContentText = this.getActivity().getResources().getString(R.string.nocontent_pubicprofile);
    		// Replaces every #BabyName# token in the localized text with this book's name.
    		noContentText = noContentText.replace("#BabyName#", this.bbName);
			txtNoContent.setText(noContentText);
			
			// The footer stays in the list on every load; only its inner noContent layout is
			// hidden or shown, so the footer is counted in totalItemCount either way.
			listPublic.addFooterView(noContentView);
			
			noContent.setVisibility(View.GONE);

			listPublic.setOnScrollListener(this);
			pages = 1;
			firstload = true;
			refreshData();
		}
		catch(Exception ex){
			
		}
	}

	View noContentView;
	LinearLayout noContent;
	TextView txtNoContent;

	/**
	 * Requests the page held in pages, not necessarily page 1; a caller that wants the list
	 * rebuilt sets pages to 1 first, as onViewCreated does. The response is handled asynchronously
	 * in the handler below.
	 */
	public void refreshData(){
        try{
			String memid = SessionCenter.getMemID(c);
			String appkey = SessionCenter.getAppKey(c);
			String mac = SessionCenter.getMAC(c);
	    	String ip = SessionCenter.getPublicIP(c);
	    	String lang = SessionCenter.getLanguageCode(c);
	    	
	    	String pLat = GPSCenter.getLatitude(c) + "";
	    	String pLong = GPSCenter.getLongitude(c) + "";
	    	
	    	// Cleared before the request and set again in onSuccess, so onScroll cannot start
	    	// another page while this one is pending. A failure sets it true and steps pages back,
	    	// so the page is asked for again.
	    	loadmore = false;
	    	APICaller.App_Photo_PublicListGet(mac, appkey, bbID, "-1", searchText, memid, String.valueOf(pages), ip, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
	    		
	    		@Override
		        public void onFailure(Throwable arg0, String arg1) {
	    			// Only pages above 1 are stepped back, so pages never drops below 1.
	    			if (pages > 1)
	    				pages--;
	    			loadmore = true;
	    			// The user may have left the screen while the request was pending.
	    			if (isAdded()) {
	    				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
	    			}
		        }
	    		
	    		@Override
	            public void onSuccess(String xml_Response) {
	    			try{
		    			loadmore = true;
		    			// APICaller converts the XML body into a JSONArray of photo objects;
		    			// getView later reads each object's PhotoPath and PhotoType.
		    			JSONArray json_Response = APICaller.XMLtoJsonArray(xml_Response);

		    				if(json_Response.length() > 0){
		    					// Page 1 gets a new adapter, replacing any earlier list. Later
		    					// pages are appended to the same JSONArray, so indices already
		    					// stored as cell tags stay valid.
		    					if(pages == 1){
			    					noContent.setVisibility(View.GONE);
			    					mAdapter = new PublicListAdapter(getActivity(), json_Response);
			    					listPublic.setAdapter(mAdapter);
		    					}
		    					else{
		    						for (int i=0; i < json_Response.length(); i++) {
		    							mAdapter.data.put(json_Response.getJSONObject(i));   	
		    							mAdapter.notifyDataSetChanged();
		        					}	
		    					}
		    				}
		    				else{
		    					// An empty page ends paging: loadmore was set true above, and
		    					// clearing it here means onScroll requests nothing more, while
		    					// pages keeps the empty page's number.
		    					loadmore = false;		
		    					// load no content..
		    					if(pages == 1 && firstload){
		    						// An adapter over the empty array gives zero rows, so only the
		    						// header and the now-visible no-content footer remain.
		    						mAdapter = new PublicListAdapter(getActivity(), json_Response);
		    						noContent.setVisibility(View.VISIBLE);
		    						listPublic.setAdapter(mAdapter);
		    					}
		    				}
	    			
							// Cleared after either branch, so even an empty first page turns on
							// the scroll check in onScroll; loadmore, now false, then keeps that
							// check from requesting.
							firstload = false;
	    			}
	    			catch(Exception ex){
	    				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
	    			}
	            }
	        });
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
	}

    /**
     * Places position 1, the first data row after the placeholder, scrollHeight pixels below the
     * top of the list. When the height is zero and the list is already scrolled past the
     * placeholder, the list is left where it is.
     */
    public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && listPublic.getFirstVisiblePosition() >= 1) {
			return;
		}
		listPublic.setSelectionFromTop(1, scrollHeight);
	}

	int mLastFirstVisibleItem;
	int mLastVisibleItemCount;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// mScrollTabHolder comes from ScrollTabHolderFragment and may be unset; mPosition goes
		// with each forwarded scroll.
		if (mScrollTabHolder != null){
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}
		
		if(!firstload){
			// lastItem is one past the last visible position: with position 5 first visible and 6
			// items on screen, it is 11.
			int lastItem = firstVisibleItem + visibleItemCount;
			// totalItemCount includes the header placeholder and the footer. The next page is
			// requested once the visible end reaches that position or passes it, as a fling or a
			// short page does.
			if (lastItem >= totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD) {
				if(loadmore){
					// pages is raised before the call because refreshData sends its current value.
					// refreshData then clears loadmore, so further scroll events request nothing
					// until the response arrives.
					pages++;
					refreshData();	
				}
	        }
		}
	}

	ImageView Penguin;
	private int trans = 0;
	public GenericDraweeHierarchyBuilder builder;

	
	View.OnClickListener imgClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Each cell's tag is the index of its photo in mAdapter.data, set as an Integer in
			// getView; its text form is parsed back here.
			int position = Integer.parseInt(v.getTag().toString());
			try{
				JSONObject node = mAdapter.data.getJSONObject(position);
				final Intent newIntent = new Intent(getActivity(), PublicCommentActivity.class);
				// The whole photo object is passed as a JSON string under the "data" extra.
				newIntent.putExtra("data", node.toString());
				startActivity(newIntent);
			}
			catch(JSONException ex){
				ex.printStackTrace();
			}
		}
    };

	/**
	 * Maps the flat JSONArray of photos onto rows of three: row r shows photos 3r, 3r+1 and 3r+2.
	 */
	private final class PublicListAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{

		   private final Context context;
		   /**
		    * Public so refreshData can append later pages and imgClick can look up a tapped photo
		    * by index.
		    */
		   public JSONArray data;

		   public PublicListAdapter(Context context, JSONArray values) {
		       	this.context = context;
		       	this.data = values;
		   }

		   // one row shows up to three photos
		   public int getCount() {
			   	// Rounds up: 7 photos give 7/3 = 2 full rows plus 1 left over, so 3 rows; 0 photos
			   	// give 0 rows.
			   	int tempDataLength = data.length() / 3;
			   	int modulu = data.length() % 3;
			   	
			   	if(modulu > 0) tempDataLength++;
		   	   	return tempDataLength;
		   }

		   /**
		    * A row is not backed by a single item, so no item or ID is reported.
		    */
		   public Object getItem(int position) {
			   	return null;
		   }

		   public long getItemId(int position) {
		       	return 0;
		   }

		   @Override
		   public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		   }
		   
		   /**
		    * Caches each row's views for all three cells (frame, thumbnail, progress bar and video
		    * badge), so a recycled row skips findViewById.
		    */
		   class ViewHolder {
			    public SimpleDraweeView imgView1;
			    public SimpleDraweeView imgView2;
			    public SimpleDraweeView imgView3;			
			    public RelativeLayout rlImg1;
			    public RelativeLayout rlImg2;
			    public RelativeLayout rlImg3;

			    public ProgressBar progressBar1;
			    public ProgressBar progressBar2;
			    public ProgressBar progressBar3;

			    public ImageView imgCover1_Video;
			    public ImageView imgCover2_Video;
			    public ImageView imgCover3_Video;
			    
			  }
		   
		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		   	ViewHolder holder = null;
		   	View rowView = convertView;
		   	// A row with no tag is inflated anew; this also covers the plain View that the catch
		   	// below returns, which carries no holder.
		   	if (rowView == null || rowView.getTag() == null) {
		    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	rowView = inflater.inflate(R.layout.row_multipleimages, parent, false);
			    holder = new ViewHolder();
			    holder.imgView1 = (SimpleDraweeView) rowView.findViewById(R.id.imgView1);
			    holder.imgView2 = (SimpleDraweeView) rowView.findViewById(R.id.imgView2);
			    holder.imgView3 = (SimpleDraweeView) rowView.findViewById(R.id.imgView3);
			    
			    holder.imgCover1_Video = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
			    holder.imgCover2_Video = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
			    holder.imgCover3_Video = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
			    
			    holder.progressBar1 = (ProgressBar) rowView.findViewById(R.id.progressBar1);
			    holder.progressBar2 = (ProgressBar) rowView.findViewById(R.id.progressBar2);
			    holder.progressBar3 = (ProgressBar) rowView.findViewById(R.id.progressBar3);
			    
			    holder.rlImg1 = (RelativeLayout) rowView.findViewById(R.id.rlImg1);
				// Each cell frame gets the same fixed height that is later passed to
				// SkyzImage.ImageTransformation along with the photo path.
				holder.rlImg1.getLayoutParams().height = HeightCenter.PHOTO_MINI_By3;
				
			    holder.rlImg2 = (RelativeLayout) rowView.findViewById(R.id.rlImg2);
				holder.rlImg2.getLayoutParams().height = HeightCenter.PHOTO_MINI_By3;
				
			    holder.rlImg3 = (RelativeLayout) rowView.findViewById(R.id.rlImg3);
				holder.rlImg3.getLayoutParams().height = HeightCenter.PHOTO_MINI_By3;
				
				rowView.setTag(holder);
		   	}
		   	
		    holder = (ViewHolder) rowView.getTag();

		    try{
		    	
		    	// tempPosition is the row's last photo index: row 2 gives (2+1)*3-1 = 8, so its
		    	// cells show photos 6, 7 and 8.
		    	int tempPosition = ((position + 1) * 3) - 1;
		    	
		    	int img1 = tempPosition - 2;
		    	int img2 = tempPosition - 1;
		    	int img3 = tempPosition;

		    	// Listeners and badges are set again on every call because a recycled row still
		    	// holds the previous row's state; a badge is made visible again only for a video.
		    	holder.rlImg1.setOnClickListener(imgClick);
			    holder.rlImg2.setOnClickListener(imgClick);
			    holder.rlImg3.setOnClickListener(imgClick);
			    
    			holder.imgCover3_Video.setVisibility(View.INVISIBLE);
    			holder.imgCover2_Video.setVisibility(View.INVISIBLE);
    			holder.imgCover1_Video.setVisibility(View.INVISIBLE);
	
		    	// Because getCount rounds up, every row's first index is within the data.
		    	if(img1 < data.length()){
	    			String pCover1 = data.getJSONObject(img1).getString("PhotoPath");
	    			
	    			// A new hierarchy is built for each cell from the shared builder, as a Fresco
	    			// hierarchy belongs to a single view; the builder gets the same settings on
	    			// every call.
	    			GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setPlaceholderImage(c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(new CircleBarDrawable()).build();
                    holder.imgView1.setHierarchy(hierarchy); 
                    
                    holder.imgView1.setImageURI( Uri.parse(SkyzImage.ImageTransformation(pCover1, HeightCenter.PHOTO_MINI_By3, -1)) ); 
                    
    				holder.rlImg1.setTag(img1);

    				// The video badge is shown only when PhotoType equals General.PhotoTypeVideo.
    				if(data.getJSONObject(img1).getString("PhotoType").equals(General.PhotoTypeVideo)){
    					holder.imgCover1_Video.setVisibility(View.VISIBLE);
    				}

		    	}
		    	
		    	
		    	// Cells past the end of the data are hidden with GONE: with 7 photos, row 2 shows
		    	// photo 6 and hides both later cells.
		    	if(img2 < data.length()){
		    		holder.rlImg2.setVisibility(View.VISIBLE);

		    		String pCover2 = data.getJSONObject(img2).getString("PhotoPath");
		    		
	    			GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setPlaceholderImage(c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(new CircleBarDrawable()).build();
                    holder.imgView2.setHierarchy(hierarchy); 
                    
                    holder.imgView2.setImageURI( Uri.parse(SkyzImage.ImageTransformation(pCover2, HeightCenter.PHOTO_MINI_By3, -1)) ); 

    				holder.rlImg2.setTag(img2);

    				if(data.getJSONObject(img2).getString("PhotoType").equals(General.PhotoTypeVideo)){
    					holder.imgCover2_Video.setVisibility(View.VISIBLE);
    				}
		    	}
				else{
					holder.rlImg2.setVisibility(View.GONE);
	    		}
		

				
				if(img3 < data.length()){
					holder.rlImg3.setVisibility(View.VISIBLE);
					
		    		String pCover3 = data.getJSONObject(img3).getString("PhotoPath");
					
	    			GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setPlaceholderImage(c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(new CircleBarDrawable()).build();
                    holder.imgView3.setHierarchy(hierarchy); 
                    
                    holder.imgView3.setImageURI( Uri.parse(SkyzImage.ImageTransformation(pCover3, HeightCenter.PHOTO_MINI_By3, -1)) ); 

				    holder.rlImg3.setTag(img3);

				    if(data.getJSONObject(img3).getString("PhotoType").equals(General.PhotoTypeVideo)){
	    				holder.imgCover3_Video.setVisibility(View.VISIBLE);
	    			}
		    	}
				else{
					holder.rlImg3.setVisibility(View.GONE);
	    		}
			    
		    	
		    }
		    catch(Exception ex){
		    	ex.printStackTrace();
		    	// If anything fails while the row is being filled, a blank, untagged View is
		    	// returned in its place.
		    	rowView = new View(context);
		    }
		    
		   	return rowView;
		   }
	}


	
}
