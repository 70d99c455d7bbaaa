/*
 * Opens a picture whose path comes in the launching intent, hands it to a CustomEffectView for
 * filters and adjustments, and writes the edited result as a JPEG to a second path from the
 * intent. Control moves through local broadcasts registered in onResume: THUMBNAIL_SAVED builds
 * the Filter/Adjust tab strip through initMenu, BITMAP_SAVED ends with finishEdit(true), and
 * GL_ERROR ends with finishEdit(false). Stickers are inflated views placed over the picture in
 * viewSurface, and each one's string tag is kept in tag_list so that selecting, dragging,
 * resizing, rotating and deleting can find it again. The decoded bitmaps theOriginal and theMini
 * live as long as the activity and are recycled in onDestroy.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomEditDialog.OnDialogConfirmClickListener;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.ImageFilters;
import com.brirovan.firstsmile.fragment.EmptyFragment;
import com.brirovan.firstsmile.widget.CustomEffectView;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip.IconTextTabProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Progress_Show and Progress_Hide are not declared here, so they are inherited through
 * BaseFragmentActivity.
 */
public class PhotoEditorActivity extends BaseFragmentActivity {
	
	/**
	 * Both are built in onCreate with a "file:" prefix, and only their getPath() is read later.
	 */
	Uri theOriginalFile, outputFile;
	
	MenuAdapter pAdapter;
	
	/**
	 * theOriginal is decoded in initImage. theMini is an 80x80 copy made on the first initEffects
	 * call.
	 */
	private Bitmap theOriginal = null, theMini = null; 
	private CustomEffectView mEffectView;
	private LinearLayout pnlStyle;
	private FrameLayout viewSurface;
	/**
	 * Stays visible until initMenu hides it, once the tab strip is ready.
	 */
	private View viewBlock;
	
	PagerSlidingTabStrip tabs;
	ViewPager vp;
	
	/**
	 * Holds the tag of each sticker on viewSurface. onPostExecute adds a tag, the delete handle
	 * removes it, and deactivateAllItem walks the list to hide every handle set.
	 */
	private ArrayList<String> tag_list = new ArrayList<String>();
		
	/**
	 * Any GL_ERROR broadcast closes the editor with RESULT_CANCELED and writes nothing.
	 */
	private BroadcastReceiver mErrorReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	finishEdit(false);
	    }
    };
    
    /**
     * A BITMAP_SAVED broadcast starts the capture that writes the output file.
     */
    private BroadcastReceiver mSavedReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	finishEdit(true);
	    }
    };
    
    /**
     * A THUMBNAIL_SAVED broadcast builds the tabs. It can run more than once, and each run
     * rebuilds the adapter and the filter row.
     */
    private BroadcastReceiver mThumbReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	initMenu();
	    	
	    }
    };
    
    /**
     * These are parallel arrays: index i gives tab i its icon and label. onPageSelected maps page
     * 0 to initEffects and page 1 to initAdjustment, so reordering them changes which panel each
     * tab opens.
     */
    private int[] MENU_RES_ID = { R.drawable.effecttab_filter_selector, R.drawable.effecttab_adjust_selector };
    private String[] MENU_TEXT = { "Filter", "Adjust" };
    
    /**
     * Only STICKER_ID's length is read, and it drives the loop in initSticker that indexes
     * STICKER_RES_ID. It must not be longer than STICKER_RES_ID, or the lookup goes out of bounds.
     */
    private int[] STICKER_ID = {1};
    private int[] STICKER_RES_ID = { R.drawable.sticker_bear };
	
    @Override
    public void onPause() {
    	// Pairs with the registrations in onResume. While the activity is paused, none of the
    	// three broadcasts is delivered here.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mThumbReceiver);
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mSavedReceiver);
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mErrorReceiver);
    	
        super.onPause();
    }
    
    @Override
    public void onResume() {    	
        super.onResume();
        
        LocalBroadcastManager.getInstance(this).registerReceiver(mThumbReceiver, new IntentFilter(General.THUMBNAIL_SAVED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSavedReceiver, new IntentFilter(General.BITMAP_SAVED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mErrorReceiver, new IntentFilter(General.GL_ERROR));
    }
        
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item id 1 is the value matched by case 1 in onOptionsItemSelected.
		menu.add(0, 1, 0, getResources().getString(R.string.NEXT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnVal = true;
		
		switch(item.getItemId()){
		
		    case 1:
		    	
		    	// Only a flag is set here. The file itself is written in finishEdit(true), which
		    	// runs when BITMAP_SAVED reaches mSavedReceiver.
		    	mEffectView.setNeedSave(true);
				
			    break; 
		 
		    case android.R.id.home:
		    	
		    	// The Up arrow goes through the same keep/discard dialog as the Back key.
		    	onBackPressed();
		    	
		    	break;
		    	
		    default :
		    	returnVal = super.onOptionsItemSelected(item);
		    	
		} 
		return returnVal;       
	}
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // If either extra is missing, the NullPointerException from startsWith lands in this catch
        // and is printed, and initImage is never reached.
        try{
        
        	setContentView(R.layout.activity_photosticker);
            
            ActionBar ab = getActionBar();
			ab.setTitle(getResources().getString(R.string.Title_EditPhoto));
			ab.setDisplayHomeAsUpEnabled(true);
			 
			String picPath = getIntent().getExtras().getString("filepath"), outputPath = getIntent().getExtras().getString("destPath");
		            
			// With the prefix, Uri.parse returns a file URI whose getPath gives back the plain
			// path. For example, "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg", and getPath returns
			// "/sdcard/a.jpg".
			if(!picPath.startsWith("file:"))
				picPath = "file:" + picPath;
			
			if(!outputPath.startsWith("file:"))
				outputPath = "file:" + outputPath;
			
            theOriginalFile = Uri.parse(picPath);
            outputFile = Uri.parse(outputPath);
            
            mEffectView = (CustomEffectView) findViewById(R.id.effectsview);
            pnlStyle = (LinearLayout) findViewById(R.id.pnlStyle);
            viewSurface = (FrameLayout) findViewById(R.id.viewSurface);
            viewBlock = findViewById(R.id.blockView);
            
            tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            tabs.setIndicatorColorResource(R.color.GreenMedium);
            vp = (ViewPager) findViewById(R.id.vp);
            
            // The effect view and the sticker layer get the same height,
            // HeightCenter.DEVICE_WIDTH, so stickers sit over the same area as the picture.
            mEffectView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, HeightCenter.DEVICE_WIDTH));
            viewSurface.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HeightCenter.DEVICE_WIDTH));
            
            // Tapping the picture itself clears the selection from every sticker.
            mEffectView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deactivateAllItem();
				}
			});
			        
            // This runs last because it uses mEffectView and viewSurface, which are looked up
            // above.
            initImage();
            
        }catch(Exception e){
        	e.printStackTrace();
        }
	        
   }
   
   /**
    * Draws the view at its current size into a new ARGB_8888 bitmap. The view must already be laid
    * out, because a width or height of zero makes Bitmap.createBitmap throw
    * IllegalArgumentException.
    */
   public Bitmap loadBitmapFromView(View v) {
		
		Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
   }
       
   /**
    * Only finishes the activity, so callers set the result code before calling it.
    */
   public void goBackWithResult(){
	   
	   finish();
	   
   }
   
   /**
    * Shows a keep/discard dialog. Only the confirm (discard) button is wired here, and it closes
    * the editor with RESULT_CANCELED.
    */
   @Override
	public void onBackPressed() {
		try {

			String dialogTitle = getResources().getString(R.string.AlertDialog_cancelSelection);
			String dialogContent = getResources().getString(R.string.AlertDialog_cancelUpload_desc);

			String btnCancelText = getResources().getString(R.string.AlertDialog_keep);
			String btnConfirmText = getResources().getString(R.string.AlertDialog_discard);

			// No text field is shown, so the empty default text is never edited.
			boolean showEditField = false;

			final CustomEditDialog dialog = new CustomEditDialog(this, dialogTitle, dialogContent, "", btnCancelText, btnConfirmText, showEditField);

			dialog.OnDialogConfirmClickListener(new OnDialogConfirmClickListener() {

				@Override
				public void onDialogConfirmClick(String resultTxt) {
					dialog.dismiss();

					setResult(RESULT_CANCELED);
					goBackWithResult();
				}
			});
			dialog.show();

		} catch (Exception e) {
			// If building or showing the dialog fails, the default Back behavior runs and finishes
			// without setting a result.
			super.onBackPressed();
		}

	}
   
   
   @Override
   protected void onDestroy() {
	   
	   // Setting the fields to null after recycling keeps a later check from recycling the same
	   // bitmap twice.
	   super.onDestroy();
	   
	   if(theOriginal!=null){
		   theOriginal.recycle();
		   theOriginal = null;
	   }
	   
	   if(theMini!=null){
		   theMini.recycle();
		   theMini = null;
	   }
	   
   }
   
   /**
    * Both endings go through here: the saved broadcast passes true and writes the JPEG, while the
    * error broadcast and initImage failures pass false.
    */
   private void finishEdit(boolean needCapture){
	   
	   try{
		   
		   // Sticker handles are hidden before the capture starts.
		   deactivateAllItem();
		      
		   // With needCapture false nothing is written, and the result is RESULT_CANCELED.
		   if(needCapture){
		   
			   // FileOutputStream replaces any existing file at the output path.
			   File file = new File(outputFile.getPath());
			   
			   OutputStream fOut = new FileOutputStream(file);
			   Bitmap b = mEffectView.getSavedBitmap();
			   // The bitmap is written as a JPEG at quality 100. It is flushed and closed before
			   // being recycled on the next step.
			   b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			   fOut.flush();
			   fOut.close();
			   
			   b.recycle();
			      	
		      	// The scan is asynchronous, and the activity finishes right after without waiting.
		      	// The callback only logs the scanned path and URI.
		      	MediaScannerConnection.scanFile(getApplicationContext(),
		      			new String[] {file.toString() }, null, 
		      			new MediaScannerConnection.OnScanCompletedListener(){
		      		
		                    public void onScanCompleted(String path, Uri uri) {
		                    	
		                        Log.i("ExternalStorage", "Scanned " + path + ":");
		                        Log.i("ExternalStorage", "-> uri=" + uri);
		                        
		                    }
		        	    }
		  		);
		      	
		   }
		   
		   // setResult comes before goBackWithResult, so the caller receives this code.
		   setResult(needCapture ? RESULT_OK : RESULT_CANCELED);
	       goBackWithResult();
	      
			   
	   }catch(Exception e){
		   // A failed write skips setResult and goBackWithResult, so the editor stays open.
		   e.printStackTrace();
	   }
	   
   }
   
   /**
    * The progress indicator shown here is hidden at the end of initMenu, when the thumbnail
    * broadcast arrives. If loading throws, the editor closes through finishEdit(false).
    */
   private void initImage(){
		
	    Progress_Show(getResources().getString(R.string.Processing));
	    
	    try{
	    	
	    	// BitmapFactory.decodeFile returns null, rather than throwing, when the file cannot be
	    	// decoded.
	    	theOriginal = BitmapFactory.decodeFile(theOriginalFile.getPath());
	    	
	    	viewSurface.setBackgroundResource(android.R.color.background_dark);
	    	
	    	mEffectView.loadBitmap(theOriginal);
	    	mEffectView.MakeThumbnail();
	    	
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	finishEdit(false);
	    }
        
    }
   
   /**
    * Builds the tab pager, hides the blocking view, fills the style row for the first tab, and
    * listens for tab changes.
    */
   private void initMenu() {
		
		pAdapter = new MenuAdapter(getSupportFragmentManager(), MENU_TEXT, MENU_RES_ID);
		vp.setAdapter(pAdapter);
		 
		tabs.setIsMain(false);
		tabs.setViewPager(vp);
		tabs.setShouldExpand(false);
		viewBlock.setVisibility(View.GONE);
		// Called directly because ViewPager does not fire onPageSelected for the page it starts
		// on.
		initEffects();
		 
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		     @Override
		     public void onPageSelected(int position) {
		     
		     
		    	 // Positions follow the MENU_TEXT order: 0 is Filter and 1 is Adjust.
		    	 if ( position == 0 ) {
		    		 initEffects();
		    	 }
		    	 else if ( position == 1 ) {
		    		 initAdjustment();
		    	 }
		     }
		    
		     @Override
		     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
		    
		     @Override
		     public void onPageScrollStateChanged(int state){}
		 });
		 
		 Progress_Hide();
				
	}
   
   /**
    * Adds one row per STICKER_ID entry to pnlStyle without clearing it first. Each row's tag is
    * its index, which later picks STICKER_RES_ID[index].
    */
   private void initSticker(){
	    
	    int totalEffect = STICKER_ID.length;
	    
	    for(int i=0;i<totalEffect;i++){
	    	
	       	View hv = LayoutInflater.from(this).inflate(R.layout.row_picturestyle,null);
	        
	        LinearLayout pnl = (LinearLayout) hv.findViewById(R.id.pnl);
	        ImageView imgSample = (ImageView) hv.findViewById(R.id.imgSample);
	        TextView lblStyle = (TextView) hv.findViewById(R.id.lblStyle);
	        
	        pnl.setTag(i);
	        lblStyle.setText("");
	        
	        pnl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 // The tag is an Integer, so it is turned back into the index by way of its
					 // string form.
					 stickerSelection(Integer.parseInt(v.getTag().toString()));
				 
				}
			});
			
			imgSample.setImageResource(STICKER_RES_ID[i]);
																	 
		    pnlStyle.addView(hv);
	    }
	    
	    Progress_Hide();
			
   }
   
   /**
    * The Loading indicator shown here is hidden in StickerAddTask.onPostExecute.
    */
   private void stickerSelection(int selection) {
	   
	   Progress_Show(getResources().getString(R.string.Loading));
	   new StickerAddTask().execute(selection);
				
   }
   
   /**
    * Looks up each tag in tag_list on viewSurface. This works because the delete handle removes a
    * sticker's view and its tag together.
    */
   private void deactivateAllItem(){
	   
	   for(int i=0;i<tag_list.size();i++){
		   toggleOneItem(viewSurface.findViewWithTag(tag_list.get(i)), false);
	   }
	   
   }
   
   /**
    * v must be a sticker root that holds all of these ids; otherwise findViewById returns null and
    * setVisibility throws. The "on" or "off" tag on imgItem is what dragt reads to decide between
    * selecting and moving.
    */
   private void toggleOneItem(View v, boolean showIt){
	   
	   View lineTop = v.findViewById(R.id.lineTop);
	   View lineBottom = v.findViewById(R.id.lineBottom);
	   View lineRight = v.findViewById(R.id.lineRight);
	   View lineLeft = v.findViewById(R.id.lineLeft);
	   
	   View imgResize = v.findViewById(R.id.imgResize);
	   View imgRotate = v.findViewById(R.id.imgRotate);
	   View imgDelete = v.findViewById(R.id.imgDelete);
	   View im = v.findViewById(R.id.imgItem);
	   
	   int showIndicator = View.VISIBLE;
	   String status = "on";
	   
	   if(!showIt) {
		   showIndicator = View.INVISIBLE;
		   status = "off";
	   }
	   
	   lineTop.setVisibility(showIndicator);
	   lineBottom.setVisibility(showIndicator);
	   lineRight.setVisibility(showIndicator);
	   lineLeft.setVisibility(showIndicator);
	   imgResize.setVisibility(showIndicator);
	   imgRotate.setVisibility(showIndicator);
	   imgDelete.setVisibility(showIndicator);
	   
	   im.setTag(status);
	   
   }
   
   /**
    * Turns a horizontal drag on the rotate handle into rotation of the sticker. With raw x going
    * from 300 to 320, different is 20, and the rotation drops by 20 degrees. A previousX of 0
    * means no drag is in progress: the first move only records x, and ACTION_UP resets it.
    */
   OnTouchListener dragRotate = new OnTouchListener() {
		
		int previousX = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// The handle's parent is the sticker's anchor layout, and only that id is acted on.
			View itemView = (View)v.getParent();
			
			switch (itemView.getId()) {
	        
				case R.id.itemAnchor:
	            
					switch (event.getAction()) {
	                
						case MotionEvent.ACTION_DOWN: 
							break; 
	                
						case MotionEvent.ACTION_MOVE:
							
							int newX = (int)event.getRawX();
							
							if(previousX==0){
								previousX = newX;
							}
							else{
								
								int different = newX-previousX;
								
								itemView.setRotation( itemView.getRotation() - different );
	                        
								previousX = newX;
								
							}
	                    	                    	
							break;
	                
						case MotionEvent.ACTION_UP:
	                
							previousX = 0;
	                    
							break;
		                
						default:
							break;
				}
			}
	            
			// Returning true keeps the move and up events coming to this handle.
			return true;
	    }
	};
	
   /**
    * Resizes the sticker by how far the finger is from the delete handle on the opposite corner.
    * The change in that distance is added to both width and height, so a 200x100 sticker whose
    * distance goes from 100 to 130 becomes 230x130.
    */
   OnTouchListener dragResize = new OnTouchListener() {
		
		int previousY = -1, previousX = -1; double previousDistance = 0;
				
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			View itemView = (View)v.getParent(), OppositeView = itemView.findViewById(R.id.imgDelete);
			FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) itemView.getLayoutParams();
				
			switch (itemView.getId()) {
	        
				case R.id.itemAnchor:
	            
					switch (event.getAction()) {
	                
						case MotionEvent.ACTION_UP: 
		
							previousY = -1;
							previousX = -1;
							previousDistance = 0;
							
							break; 
	                
						case MotionEvent.ACTION_MOVE:
							
							int newY = (int)event.getRawY(), newX = (int)event.getRawX();
	                    
							// -1 marks that no gesture is in progress. The first move fixes the
							// reference corner, and ACTION_UP clears it again.
							if(previousY==-1){
								
								// distance is measured from the delete handle on the opposite corner
								int[] loc = new int[2];
								// The corner's screen position is read once per gesture and is not
								// updated while the sticker grows.
								OppositeView.getLocationOnScreen(loc);
								previousY = loc[1];
								previousX = loc[0];
								
								previousDistance = Math.sqrt( Math.pow(newX-previousX, 2) + Math.pow(newY-previousY, 2) );
							}
							else{
								
								double newDistance = Math.sqrt( Math.pow(newX-previousX, 2) + Math.pow(newY-previousY, 2) );
								
								double different = newDistance - previousDistance;
								
								// The cast truncates toward zero, but previousDistance keeps the
								// exact value. A step from 100.0 to 100.7 adds 0 px, and the next
								// step is measured from 100.7.
								par.height += (int)different;
								par.width += (int)different;
								
								previousDistance = newDistance;
	                       
								itemView.setLayoutParams(par);
								
							}
							
							break;
		                
						default:
							break;
				}
			}
	            
			return true;
	    }
	};
	
   /**
    * Handles touches on the sticker image. An image tagged "off" is selected by the touch: the
    * other stickers lose their handles and this one shows its own. An image tagged "on" is moved
    * by changing its anchor's margins.
    */
   OnTouchListener dragt = new OnTouchListener() {
		
		int previousY = 0, previousX = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			String pStatus = v.getTag().toString();
			
			// The image sits one layout level below the anchor, so the anchor is two parents up.
			View itemView = (View)v.getParent().getParent();
			
			if(pStatus.equals("off")){
				
				deactivateAllItem();
				
				toggleOneItem(itemView, true);
				
			}else{
			
				FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) itemView.getLayoutParams();
				          
		        switch (itemView.getId()) {
		        
		            case R.id.itemAnchor:
		            
		                switch (event.getAction()) {
		                
		                    case MotionEvent.ACTION_DOWN: 
		                        break; 
		                
		                    case MotionEvent.ACTION_MOVE:
		                        int newY = (int)event.getRawY();
		                        int newX = (int)event.getRawX();
		                    	
		                        // The first move only records the point. After that, each move
		                        // adds the change: from (200,500) to (195,510), leftMargin changes
		                        // by -5 and topMargin by +10.
		                        if(previousY==0){
		                        	previousY = newY;
		                        	previousX = newX;
		                        }else{
		                        	
		                        	int differentY = newY-previousY;
		                        	par.topMargin += differentY;
		                        	
		                        	
		                        	int differentX = newX-previousX;
		                        	par.leftMargin += differentX;
		                        	
		                        	previousY = newY;
			                        previousX = newX;
		                        
		                        	itemView.setLayoutParams(par);
		                        	
		                        }
		                    	                    	
		                        break;
		                
		                    case MotionEvent.ACTION_UP:
		                
		                    	previousY = 0;
		                    	previousX = 0;
		                    
		                        break;
		                }
		            
		            default:
		                break;
		        }
			}
				 
		    return true;
	    }
	};
	   
   /**
    * Decodes the chosen sticker off the UI thread, then builds and attaches its view in
    * onPostExecute on the UI thread.
    */
   private class StickerAddTask extends AsyncTask<Integer, Integer, Bitmap> {

	   @Override
	   protected Bitmap doInBackground(Integer... selections) {
			
		   int selection = selections[0];   
	       Bitmap b = null;
			
	       b  = process_AddSticker(selection);
			
	       return b;	   
	   }

	   @Override
	   protected void onProgressUpdate(Integer... progress) {
		   
	   }

	   @Override
	   protected void onPostExecute(Bitmap result) {
			
		   int id = viewSurface.getChildCount();
		   while(tag_list.contains("anchor_"+ id)) id++;
			
		   // The tag starts from the child count when the sticker is added and skips tags still in
		   // use: with two children it is "anchor_2" unless that is taken. deactivateAllItem and the
		   // delete handle find the sticker through this tag.
		   String nowTag = "anchor_"+ id;
			
		   //Add sticker
		   View hv = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sticker,null);

		   RelativeLayout itemAnchor = (RelativeLayout) hv.findViewById(R.id.itemAnchor);
		   ImageView im = (ImageView) hv.findViewById(R.id.imgItem);
		   ImageView imgResize = (ImageView) hv.findViewById(R.id.imgResize);
		   ImageView imgRotate = (ImageView) hv.findViewById(R.id.imgRotate);
		   ImageView imgDelete = (ImageView) hv.findViewById(R.id.imgDelete);
		   
		   im.setImageBitmap(result);
		   
		   // The anchor is made 15 dp wider and taller than the sticker bitmap.
		   int addSpace = HeightCenter.dpToPx(15, getApplicationContext());
		    
		   itemAnchor.setLayoutParams( new FrameLayout.LayoutParams( result.getWidth()+addSpace, result.getHeight()+addSpace ) );
		   
		   im.setOnTouchListener(dragt);
		   imgResize.setOnTouchListener(dragResize);
		   imgRotate.setOnTouchListener(dragRotate);
		   
		   imgDelete.setTag("delete_"+ nowTag);
		   itemAnchor.setTag(nowTag);
		   // The new sticker starts selected. deactivateAllItem runs below before its tag joins
		   // tag_list, so its handles stay visible.
		   im.setTag("on");
		   
		   imgDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing the "delete_" prefix gives back the anchor tag that was set above.
					String tag = v.getTag().toString().replace("delete_", "");
					
					viewSurface.removeView(viewSurface.findViewWithTag(tag));
					tag_list.remove(tag);
					
				}
			});
		   
		   deactivateAllItem();
		   
		   viewSurface.addView(hv);
		   tag_list.add(nowTag);
		   
		   Progress_Hide();
			
	   }

   }
	   
   /**
    * Runs on the AsyncTask worker thread. selection must be a valid index into STICKER_RES_ID.
    */
   private Bitmap process_AddSticker(int selection){
	   
	    int res = STICKER_RES_ID[selection];
	    
	    return BitmapFactory.decodeResource(getResources(), res);
	    
   }
   
   /**
    * Rebuilds pnlStyle with one row per available effect. The row is built only when there are as
    * many thumbnails as effect names; otherwise it is left empty.
    */
   private void initEffects() {
		
		pnlStyle.removeAllViews();
		
		aEffectList = new ArrayList<String>();
		aEffectList = mEffectView.getAvailableEffects();
		
		aEffectThumb = new ArrayList<Bitmap>();
		aEffectThumb = mEffectView.getAllThumbnail();
			
		// theOriginal must be non-null here, because createScaledBitmap is given it directly. The
		// copy is made once and kept.
		if(theMini==null)
			theMini = Bitmap.createScaledBitmap(theOriginal, 80, 80, false);
		  
		int totalEffect = aEffectList.size();
		int totalThumnail = aEffectThumb.size();
		           
		if(totalEffect == totalThumnail){
		        
			for(int i=0;i<totalEffect;i++){
				        
				View hv = LayoutInflater.from(this).inflate(R.layout.row_picturestyle,null);
				        
				LinearLayout pnl = (LinearLayout) hv.findViewById(R.id.pnl);
				ImageView imgSample = (ImageView) hv.findViewById(R.id.imgSample);
				TextView lblStyle = (TextView) hv.findViewById(R.id.lblStyle);
				        
				// The row index is stored as the tag, and clicking looks up the effect name in
				// aEffectList at that moment.
				pnl.setTag(i);
				lblStyle.setText( aEffectList.get(i) );
				lblStyle.setTextColor( Color.WHITE );
				
				pnl.setOnClickListener(new OnClickListener() {
									
					@Override
					public void onClick(View v) {
											
						int pos = Integer.parseInt( v.getTag().toString() ); 
						
						mEffectView.setCurrentEffect(aEffectList.get(pos));												 
					}
				});
										
				imgSample.setImageBitmap(aEffectThumb.get(i));
											
				pnlStyle.addView(hv);
			}
		
		 }
		
   }

   /**
    * Both lists are replaced on each initEffects call and read by the row click listeners.
    */
   ArrayList<String> aEffectList = new ArrayList<String>();
   ArrayList<Bitmap> aEffectThumb = new ArrayList<Bitmap>();
    
   /**
    * Both lists are replaced on each initAdjustment call and read by the row click listeners.
    */
   ArrayList<String> aAdjustList = new ArrayList<String>();
   ArrayList<Integer> aAdjustIcon = new ArrayList<Integer>();
    
   /**
    * Rebuilds pnlStyle with one row per adjustment. aAdjustIcon needs at least as many entries as
    * aAdjustList, or get(i) throws.
    */
   private void initAdjustment() {
		
		pnlStyle.removeAllViews();
		
		aAdjustList = new ArrayList<String>();
		aAdjustList = mEffectView.getAvailableAdjustment();
		
		aAdjustIcon = new ArrayList<Integer>();
		aAdjustIcon = mEffectView.getAvailableAdjustmentIcon();
		       
	    int totalAdjust = aAdjustList.size();
	        
	    for(int i=0;i<totalAdjust;i++){
	        	
	       	View hv = LayoutInflater.from(this).inflate(R.layout.row_picturestyle,null);
	        
	        LinearLayout pnl = (LinearLayout) hv.findViewById(R.id.pnl);
	        ImageView imgSample = (ImageView) hv.findViewById(R.id.imgSample);
	        TextView lblStyle = (TextView) hv.findViewById(R.id.lblStyle);
	        
	        pnl.setTag(i);
	        lblStyle.setText(aAdjustList.get(i));
	        lblStyle.setTextColor(Color.WHITE);
			
			imgSample.setImageResource(aAdjustIcon.get(i));
			// With CENTER, the icon keeps its own size instead of being scaled to fit.
			imgSample.setScaleType(ScaleType.CENTER);
																	 
		    pnl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int pos = Integer.parseInt( v.getTag().toString() ); 
					
					mEffectView.setCurrentAdjust(aAdjustList.get(pos));
				 
				}
			});
			    
		    pnlStyle.addView(hv);
		}
			
   }
   
   /**
    * Runs process_Photo on theOriginal, without the logo, off the UI thread. onPostExecute hides
    * the indicator shown by filterStyleSelection.
    */
   private class FilterPictureTask extends AsyncTask<Integer, Integer, Bitmap> {

	   @Override
	   protected Bitmap doInBackground(Integer... selections) {
			
		   int selection = selections[0];   
	       Bitmap b = null;
			
	       b = process_Photo( theOriginal, selection, false );
			
	       return b;
			
	   }

	   @Override
	   protected void onProgressUpdate(Integer... progress) {
		   
	   }

	   @Override
	   protected void onPostExecute(Bitmap result) {
	         
		   Progress_Hide();
			
	   }

   }
   
   private void filterStyleSelection(int selection) {
		
	   Progress_Show(getResources().getString(R.string.Loading));
			
	   new FilterPictureTask().execute(selection);
			
   }
   
   /**
    * Picks a filter by number from 1 to 9; any other number leaves result null. Selection 1
    * returns the same bitmap object it was given, and only when that bitmap is non-null. Several
    * numbers use the sepia routine with different arguments.
    */
   private Bitmap process_Photo(Bitmap theImage, int selection, boolean withLogo) {

	     Bitmap result = null;

	     ImageFilters imgFilter = new ImageFilters();
	  
	     if (selection == 1 && theImage != null) {
	    	 
	    	 result = theImage; 
	    	 
	     }else if (selection == 2) {
	 
	    	result = imgFilter.applyGreyscaleEffect(theImage);
	 
	     } else if (selection == 3) {
	    	 
	    	 result = theImage;
	    	 result = imgFilter.applySepiaToningEffect(result, 130, 0.7, 0.3, 0.12);
	 
	     } else if (selection == 4) {

	 	      result = imgFilter.applyBrightnessEffect(theImage, 80);

	     } else if (selection == 5) {

	    	 result = imgFilter.applyContrastEffect(theImage, 30.0D);

	     } else if (selection == 6) {
	 
	   	     result = imgFilter.applyGaussianBlurEffect(theImage);

	     }else if (selection == 7) {
	    	 
	    	 result = theImage;
	    	 result = imgFilter.applySepiaToningEffect(result, 150, 0.8, 0.2, 0.0D);
	    	 
	     }else if (selection == 8) {
	    	 
	    	 result = theImage;
	    	 result = imgFilter.applySepiaToningEffect(result, 150, 0.0, 0.2, 0.8);
	    	 
	     }else if (selection == 9) {
	    	 
	    	 result = imgFilter.applyMeanRemovalEffect(theImage);
	     } 

	     // When withLogo is set, a fixed watermark text is drawn over whatever the chosen filter
	     // returned.
	     if(withLogo)
	    	 result = imgFilter.applyWaterMarkEffect(result, "Studio.example", 10, 630, Color.WHITE, 200, 20, false);

	     return result;

  }
   
   /**
    * Serves the tab pager, with one EmptyFragment per tab and labels and icons taken from parallel
    * arrays. getCount reads title, which only the three-argument constructor sets.
    */
   public class MenuAdapter extends FragmentStatePagerAdapter implements IconTextTabProvider {
		 
		 @Override
		 public int getItemPosition(Object object) {
		     return super.getItemPosition(object);
		 }

		 public String[] title;
		 private int[] ICONS;
		 public MenuAdapter(FragmentManager fm) {
		     super(fm);
		 }

		 public MenuAdapter(FragmentManager fm, String[] title, int[] iconsInt) {
		     super(fm);
		     this.title = title;
		     this.ICONS = iconsInt;
		 }

		 @Override
		 public Fragment getItem(int position) {
			  
			 // Every position gets a new empty fragment. The style rows are shown in pnlStyle, not
			 // in the pages.
			 return EmptyFragment.newInstance(getApplicationContext());
		 		    
		 }

		 @Override
		 public CharSequence getPageTitle(int position) {
		     return title[position];
		 }

		 @Override
		 public int getCount() {
		     return title.length;
		 }

		 @Override
		 public int getPageIconResId(int position) {
		     return ICONS[position];
		 }

		 @Override
		 public String getPageText(int position) {
		     return title[position];
		 }
   }
   
}
