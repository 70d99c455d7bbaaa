/*
 * Shows the signed-in member's upload queue in a grid, split into a "Memory" and a "Public"
 * section, and lets the user retry, stop or clear those uploads. refreshList loads the rows for a
 * section from DatabaseHandler into one reused GridAdapter and switches between the grid panel and
 * the empty-queue panel. Whether UploadPhotoService2 is running decides the bottom buttons
 * (refreshPanel) and whether Clear asks to stop or to delete. While the screen is resumed, a local
 * broadcast receiver on the service's upload action refreshes the buttons and the list. Stopping
 * marks the queue cancelled, broadcasts a stop action and refreshes after a delay.
 */
package com.brirovan.firstsmile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadQueueActivity extends BaseActivity{
	GridView mGridView;
	Button btnMemory;
	Button btnPublic;
	Button btnRetry;
	Button btnClear;
	
	View btnMemory_Line;
	View btnPublic_Line;
	View panelBottom;
	View panelNoUpload;
	
	GridAdapter mAdapter;
	/**
	 * Last list loaded by refreshList; the adapter is handed this same array reference.
	 */
	JSONArray uploadQueue;
	
	/**
	 * Holds "Memory" or "Public"; refreshList treats any value other than "Memory" as the public
	 * section.
	 */
	String currentSection;
	String sectionHeaderValue = "";
	
	PagerSlidingTabStrip tabs;
	/**
	 * Set true when a stop is sent and false on retry; getView uses it so a compressing row is not
	 * drawn with a percentage after a stop.
	 */
	boolean stoppedUpload = false;
	
	DatabaseHandler dbHelper;
	DatabaseHandler.QueueDB queueDB;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) { 
		boolean ret = true;
		switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            ret = true;
	            break;
	         // The clear menu item empties the whole queue table, unlike the Clear button, which
	         // only cleans the current member's rows.
	         case R.id.clear:
	        	 	clearCache();
		            ret = true;
		            break;
	    	default:
	    		ret = super.onOptionsItemSelected(item);
	    		break;
	    }
		return ret;
    }
	
	/**
	 * Refuses while the upload service runs. Otherwise it drops and recreates the queue table and
	 * resets both sections' fail-view settings to "0". refreshList("") loads the public list, so
	 * the grid ends on public data whatever currentSection holds.
	 */
	private void clearCache() {
		if (General.isMyServiceRunning(getApplicationContext(), UploadPhotoService2.class)){
			CustomAlert alert = new CustomAlert(UploadQueueActivity.this,"Warning","Uploading process is running!");
			alert.show();
		}else{
			dbHelper.DropQueueTable();
			dbHelper.reCreateQueueTable();
			dbHelper.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "0", "");
			dbHelper.updateGenSetings(General.DBGenTblFailUploadPublicView, "0", "");
			refreshList("Memory");
			refreshList("");
			CustomAlert alert = new CustomAlert(UploadQueueActivity.this,getResources().getString(R.string.clear_cache),getResources().getString(R.string.clear_cache_done));
			alert.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_menu_clear, menu);
	    return true;
	}
	
	/**
	 * Each upload broadcast hides the retry progress dialog, then re-reads the service state and
	 * the current section's rows.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  Progress_Hide();
			  refreshPanel();
			  if(currentSection.isEmpty()){
				  refreshList("Memory");
			  }else{
				  refreshList(currentSection);
			  }
		  }
	};
	
	@Override
	public void onPause() {
	  // Unregistering here pairs with the registration in onResume, so the receiver only updates
	  // views while the screen is in front.
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	  super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD));
		refreshPanel();
		if(currentSection.isEmpty()){
			refreshList("Memory");
		}else{
			refreshList(currentSection);
		}
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadqueue);
        // dbHelper is shared by refreshList and by the adapter's per-row video status lookup.
        dbHelper = new DatabaseHandler(this);
        queueDB = dbHelper.new QueueDB();
        
        ActionBar ab = getActionBar();
        ab.setTitle(getResources().getString(R.string.Title_Upload_Queue));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        
    	mGridView = (GridView) findViewById(R.id.asset_grid1);
    	btnMemory = (Button) findViewById(R.id.btnMemory);
    	btnPublic = (Button) findViewById(R.id.btnPublic);
    	btnClear = (Button) findViewById(R.id.btnClear);
    	btnRetry = (Button) findViewById(R.id.btnRetry);
    	
    	btnMemory_Line = findViewById(R.id.btnMemory_Line);
    	btnPublic_Line = findViewById(R.id.btnPublic_Line);
    	panelBottom = findViewById(R.id.panelBottom);
    	panelNoUpload = findViewById(R.id.panelNoUpload);
    	
    	// The tab clicks are the only shown code that swaps the highlight colour and underline;
    	// each also reloads the list.
    	btnMemory.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				btnMemory.setTextColor(getResources().getColor(R.color.GreenMedium));
				btnMemory_Line.setVisibility(View.VISIBLE);
				btnPublic.setTextColor(getResources().getColor(R.color.GreyMedium));
				btnPublic_Line.setVisibility(View.INVISIBLE);
				currentSection = "Memory";
				refreshList(currentSection);
			}
    	});
    	
    	btnPublic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				btnPublic.setTextColor(getResources().getColor(R.color.GreenMedium));
				btnPublic_Line.setVisibility(View.VISIBLE);
				btnMemory.setTextColor(getResources().getColor(R.color.GreyMedium));
				btnMemory_Line.setVisibility(View.INVISIBLE);
				currentSection = "Public";
				refreshList(currentSection);
			}
    	});
    	
    	// One button does two jobs: its label comes from refreshPanel, and the click checks again
    	// whether the service is running.
    	btnClear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (isMyServiceRunning(UploadPhotoService2.class)){
					askStop();
				}else{
					askDelete();
				}
			}
    	});
    	
    	btnRetry.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Resets the member's queue rows for another attempt and zeroes only the current
				// section's fail-view setting. The progress dialog stays up until the receiver
				// hears the next upload broadcast. The service is told which section to process
				// through the "Section" extra.
				DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
				dbHandler.retryQueueStatus(SessionCenter.getMemID(getApplicationContext()));
				if(currentSection.equals("Memory")){
					dbHandler.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "0","");
				}else{
					dbHandler.updateGenSetings(General.DBGenTblFailUploadPublicView, "0","");	
				}
				
				Progress_Show(getResources().getString(R.string.Retrying));
				Intent newService = new Intent(getApplicationContext(), UploadPhotoService2.class);
				newService.putExtra("Section", currentSection);
				startService(newService);
				stoppedUpload = false;
			}
    	});
    	
		// The section defaults to Memory. Only a "Section" extra equal to "Public" selects the
		// public list, and it does so without restyling the tabs.
		currentSection = "Memory";
		if(getIntent().hasExtra("Section")){
			if(getIntent().getStringExtra("Section").equals("Public")){
				currentSection = "Public";
			}
		}
		
		refreshList(currentSection);
		refreshPanel();
    	// A "Param" extra of "Public" goes through the tab click, so the public tab is also
    	// highlighted and the list is loaded a second time.
    	if(getIntent().hasExtra("Param")){
			if(getIntent().getStringExtra("Param").equals("Public")){
				btnPublic.performClick();
			}
		}
	}
    
    /**
     * "Memory" loads the memory list and any other string loads the public one. An empty result
     * hides the bottom button panel and shows the no-upload panel. The adapter is created once;
     * later calls swap its data and notify the grid.
     */
    private void refreshList(String pSection) {
    	if(pSection.equals("Memory")){
    		uploadQueue = dbHelper.getQueueStatusList_Memory(SessionCenter.getMemID(getApplicationContext()));
    	}else{
    		uploadQueue = dbHelper.getQueueStatusList_Public(SessionCenter.getMemID(getApplicationContext()));
    	}
        
        if(uploadQueue.length() == 0){
        	panelBottom.setVisibility(View.GONE);
        	panelNoUpload.setVisibility(View.VISIBLE);
        }else{
        	panelBottom.setVisibility(View.VISIBLE);
        	panelNoUpload.setVisibility(View.GONE);
        }
        
        if(mAdapter == null){
        	mAdapter = new GridAdapter(getApplicationContext(), uploadQueue);
        	mGridView.setAdapter(mAdapter);
        }
        else{
        	mAdapter.updateData(uploadQueue);
        	mAdapter.notifyDataSetChanged();
        }
	}
    
    /**
     * Binds one queue row per grid cell from the JSONArray. Each row is a JSONObject with type,
     * paths, numeric status, status text and id.
     */
    public class GridAdapter extends BaseAdapter {
    	private final Context context;
		private LayoutInflater mInflater;
		private JSONArray data;
		private RelativeLayout viewOverLay;
		
		public GridAdapter(Context context, JSONArray data) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.data =data;
		}
		
		public void updateData(JSONArray pData){
			data = pData;
		}
		
		@Override public int getCount() { return data.length(); }
		/**
		 * Returns null when the position cannot be read; getView's catch then turns the resulting
		 * exception into an empty cell.
		 */
		@Override public JSONObject getItem(int position) {JSONObject object = null;try {object = data.getJSONObject(position);} catch (JSONException e) {}return object;}
		@Override public long getItemId(int position) { return position; }

		public class ViewHolder{
			public TextView lblTitle;
			public TextView txtCount;
			public SimpleDraweeView imgGrid;
			public SimpleDraweeView imgGrid_Vid;
			public ProgressBar progressBar;
			public RelativeLayout viewOverLay;
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			try{
				ViewHolder mViewHolder;
				// A recycled view without a tag, such as the empty View made by the catch below,
				// is inflated afresh rather than cast.
				if (convertView == null || convertView.getTag() == null) {
					mViewHolder = new ViewHolder();
					vi = mInflater.inflate(R.layout.row_uploadstatus, parent, false);
					mViewHolder.imgGrid = (SimpleDraweeView)vi.findViewById(R.id.imgProcess);
					mViewHolder.txtCount = (TextView) vi.findViewById(R.id.lblProcess);
					mViewHolder.progressBar = (ProgressBar) vi.findViewById(R.id.pbProcess);
					mViewHolder.viewOverLay = (RelativeLayout)vi.findViewById(R.id.viewOverLay);
					mViewHolder.progressBar.setMax(100);
					// The thumbnail and its half-transparent overlay share the same square size,
					// so the overlay covers exactly the image.
					mViewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3,HeightCenter.PHOTO_MINI_By3));
					mViewHolder.viewOverLay.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3,HeightCenter.PHOTO_MINI_By3));
					mViewHolder.viewOverLay.setAlpha(0.5f);
					vi.setTag(mViewHolder);
				}else{
					mViewHolder = (ViewHolder) vi.getTag();
				}
				JSONObject node = getItem(position);
		    	String pType = node.getString("upload_type");
		    	String pPhotoPath = node.getString("photo_path");
		    	String pThumb = node.getString("photo_thumb");
		    	int pStatus = node.getInt("upload_status");
		    	// The key is read exactly as spelled; if the row lacks it, getString throws and
		    	// the cell is drawn empty.
		    	String pStatusString = node.getString("uplaod_status_text");
	    	
		    	Boolean isCompressing = false;
		    	// COMPRESSING marks a video that is still being compressed
		    	if(dbHelper.getVideoImportStatus(node.getInt("id"))==DatabaseHandler.ImportVideoDB.COMPRESSING){
		    		isCompressing = true;
		    	}
		    	
		    	String pImageURL = "";
		    	
		    	// Videos show their thumbnail file and photos their own path; an empty result
		    	// falls back to the launcher icon.
		    	if(pType.equals(General.PhotoTypeVideo)){
		    		pImageURL = pThumb;
		    	}else{
		    		pImageURL = pPhotoPath;
		    	}
		    	
		    	if(pImageURL.length() >0){
		    		mViewHolder.imgGrid.setController(General.FrescoImageResize(pImageURL,mViewHolder.imgGrid, 100, 100));
		    	}else{
		    		mViewHolder.imgGrid.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.ic_launcher)));
		    	}
		    	
		    	// Chooses the status display. Ready and not compressing shows a spinning bar.
		    	// Success shows a full bar and "DONE". Uploading, or compressing with status text
		    	// before any stop, shows the text as a percentage, e.g. "42" gives a bar at 42 and
		    	// "42%". Everything else shows "FAIL". A ready row that is compressing falls
		    	// through to the percentage branch.
		    	if(pStatus == DatabaseHandler.QueueDB.READY_TO_UPLOAD && isCompressing == false){
		    		mViewHolder.progressBar.setVisibility(View.VISIBLE);
		    		mViewHolder.progressBar.setIndeterminate(true);
		    		mViewHolder.txtCount.setText("");
		    	}else if (pStatus ==DatabaseHandler.QueueDB.SUCCESS && isCompressing == false){
		    		mViewHolder.progressBar.setVisibility(View.VISIBLE);
		    		mViewHolder.progressBar.setIndeterminate(false);
		    		mViewHolder.progressBar.setProgress(100);
		    		mViewHolder.txtCount.setText("DONE");
		    	}else if (pStatus == DatabaseHandler.QueueDB.UPLOADING || (isCompressing == true && !pStatusString.isEmpty() && stoppedUpload ==false )){
		    		
		    		mViewHolder.progressBar.setVisibility(View.VISIBLE);
		    		mViewHolder.progressBar.setIndeterminate(false);
		    		// An empty or non-numeric status text makes parseInt throw, and the row
		    		// becomes an empty cell.
		    		mViewHolder.progressBar.setProgress(Integer.parseInt(pStatusString));
		    		mViewHolder.txtCount.setText(Integer.parseInt(pStatusString)+"%");
		    	}else{
		    		mViewHolder.progressBar.setVisibility(View.INVISIBLE);
		    		mViewHolder.txtCount.setText("FAIL");
		    	}
			}catch (Exception e) {
				e.printStackTrace();
				vi =new View(context);
			}
			return vi;
		}
		
		/**
		 * True when Double.parseDouble accepts the text, e.g. "42" or "4.5"; false for "" or
		 * "abc".
		 */
		public boolean isNumeric(String str){
			try{
				@SuppressWarnings("unused")
				double d = Double.parseDouble(str);
			}catch(NumberFormatException nfe){
				return false;
			}
			return true;
		}
	}
    
    /**
     * Reached only when the service is not running. On confirmation it removes the member's queue
     * rows, zeroes the current section's fail-view setting, deletes the compressed-video folder
     * and reloads the list.
     */
    private void askDelete(){
    	CustomAlert ca = new CustomAlert(UploadQueueActivity.this,getResources().getString(R.string.AlertDialog_Title_Confirmation),getResources().getString(R.string.CustomDialog_Confirm_Delete));
    	ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener(){
			@Override
			public void OnOkAlertClick() {
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				db.CleanQueueTable(SessionCenter.getMemID(getApplicationContext()));
				if(currentSection.equals("Memory")){
					db.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "0", "");
				}else{
					db.updateGenSetings(General.DBGenTblFailUploadPublicView, "0", "");
				}
				
				File f = new File(Environment.getExternalStorageDirectory(), File.separator + "FirstSmile/compress/");
				deleteCacheVideo(f);
				refreshList(currentSection);
			}
    	});
    	ca.show();
    }
    
    /**
     * Depth-first delete: children go first because File.delete does not remove a directory that
     * still has entries. A missing path is not a directory, and delete then returns false without
     * throwing.
     */
    private void deleteCacheVideo(File f){
    	if(f.isDirectory()){
    		for (File child : f.listFiles()){
				deleteCacheVideo(child);
			}
    	}
	    f.delete();
    }
    
    /**
     * Confirms before stopping; the dialog itself changes nothing unless OK is pressed.
     */
    private void askStop(){
    	CustomAlert ca = new CustomAlert(UploadQueueActivity.this,getResources().getString(R.string.AlertDialog_Title_Confirmation),getResources().getString(R.string.CustomDialog_Confirm_Stop));
    	ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener(){
			@Override
			public void OnOkAlertClick() {
				sendStopSignalToService();
			}
    	});
    	ca.show();
    }
    
    /**
     * While the service runs, retry is hidden and Clear reads "STOP UPLOAD"; otherwise retry shows
     * and Clear reads "CLEAR ALL".
     */
    public void refreshPanel(){
    	if(isMyServiceRunning(UploadPhotoService2.class)){
    		btnRetry.setVisibility(View.GONE);
    		btnClear.setText("STOP UPLOAD");
    	}else{
    		btnRetry.setVisibility(View.VISIBLE);
    		btnClear.setText("CLEAR ALL");
    	}
    }
    
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name with each running service's component class name, asking for
        // every running service through Integer.MAX_VALUE.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
 
    public void sendStopSignalToService()
    {
    	DatabaseHandler dbHandle = new DatabaseHandler(this);
        // The queue is marked cancelled in the database before the stop broadcast goes out.
        dbHandle.cancelQueueStatus(SessionCenter.getMemID(getApplicationContext()));

        Intent sendBroadCast = new Intent(UploadPhotoService2.BROADCAST_UPLOAD_STOP);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendBroadCast);
        
       
        // The refresh runs 1500 ms later on this thread's looper, so the service check and the
        // list reload happen after that delay, not right after the broadcast.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
		     @Override
		     public void run() {
		    	refreshPanel();
		 		refreshList(currentSection);
		     }
		}, 1500);
        // Set before the delayed refresh runs, so that refresh already draws compressing rows
        // without a percentage.
        stoppedUpload = true;
    }
}
