/*
 * Lets the user place, drag, flip and delete labelled tags on a photo shown in a square surface as
 * wide as the device, and returns them as strings when done. A tap on the image opens a two-button
 * panel at that point; choosing baby or other tag swaps the action bar for a search field and
 * fills a list from a server call. Picking a row calls addTag, which appends an entry to tagList
 * and bbList and draws a view that goes into tagItems. These three lists share indices, and each
 * tag view carries its index as its view tag, which the shared drag listener, the item menu and
 * deleteTag all rely on. Positions are stored for both axes as fractions of the device width, in
 * the form type,id,text;;x,y,direction, and are rewritten as tags move.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;
import com.brirovan.firstsmile.widget.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTagActivity extends BaseFragmentActivity {

	/**
	 * Photo location, always with a file: scheme by the end of onCreate; initImage loads it.
	 */
	Uri theOriginalFile;
	private SimpleDraweeView im;
	private FrameLayout viewSurface;
	private ListView listSearch;
	private ProgressBar pbLoading;
	private LinearLayout pnlStyle;
	EditText txtSearchEdit;
	ImageView imgSearch;
	RelativeLayout backButton;
	
	
	
	private Bitmap theOriginal = null;
	private Bitmap theMini = null;
	
	/**
	 * Which list the search shows, SEARCH_BABY or SEARCH_OTHER; SortWith reads it to decide
	 * whether to offer a create-tag row.
	 */
	public int CurrentType;
	public final int SEARCH_BABY = 1;
	public final int SEARCH_OTHER = 2;
	private SearchListAdapter adapter;
	
	/**
	 * One string per tag in the form type,id,text;;x,y,direction, with x and y as fractions of the
	 * device width; created lazily by addTag and returned by finishEdit.
	 */
	public ArrayList<String> tagList;
	/**
	 * Tag views in the same order as tagList; each view's tag is its index in both lists.
	 */
	public ArrayList<View> tagItems;
	/**
	 * Tag IDs at the same indices as tagList, removed together with it by deleteTag; the baby
	 * search hides babies listed here, and non-baby tags add -1.
	 */
	public ArrayList<String> bbList;
	
	/**
	 * True while the action bar shows the search field; it hides the NEXT item and makes back
	 * leave search instead of the screen.
	 */
	private boolean isSearching = false;
	/**
	 * True while the dot and the choice panel are on screen; mode_AddTag flips it.
	 */
	private boolean isAddTag = false;
	/**
	 * Last tapped point as fraction strings rounded to three decimals; the next tag picked from
	 * the search list is placed there.
	 */
	private String currentX = ""; 
	private String currentY = "";
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
		 // invalidateOptionsMenu in showSearch and restoreMenu rebuilds the menu, so the NEXT item
		 // exists only outside search mode.
		 if (isSearching == false){
	         menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.NEXT) )
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 }
	        return true;
	    }
		    
		 
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        boolean result = true;
		        switch (item.getItemId()) {
		        	// Item 1 is the NEXT action added above; it returns the tag list to the
		        	// caller.
		        	case 1:{
		        		finishEdit();
		        		break;
			        }
			        // Asks before leaving; only the discard button calls onBackPressed, which then
			        // sets the result and finishes because the home button is hidden while
			        // searching.
			        case android.R.id.home:
			        	
			        	String dialogTitle = getResources().getString( R.string.AlertDialog_cancelSelection );
						String dialogContent = getResources().getString( R.string.AlertDialog_cancelUpload_desc );
						String btnCancelText = getResources().getString(R.string.AlertDialog_keep);
						String btnConfirmText = getResources().getString(R.string.AlertDialog_discard);
						boolean showEditField = false;
						final CustomEditDialog dialog = new CustomEditDialog( this, dialogTitle, dialogContent, "", btnCancelText, btnConfirmText, showEditField );
						dialog.OnDialogConfirmClickListener( new CustomEditDialog.OnDialogConfirmClickListener() {
							@Override
							public void onDialogConfirmClick(String resultTxt) {
								dialog.dismiss();
								onBackPressed();
							}
						});
						dialog.show();

			            break;
			       
			        default:
			            result = super.onOptionsItemSelected(item);
		        }
		        return result;
		    }
		 
	 

	
	//////////////////////////// triggers //////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_phototag);
			
			// A missing extra makes this throw; the catch at the end only logs it, so the rest of
			// the setup is skipped.
			String picPath = getIntent().getExtras().getString("filepath");
			// A bare path gets the file: scheme so the parsed Uri names a local file, e.g.
			// /sdcard/a.jpg becomes file:/sdcard/a.jpg.
			if (picPath.startsWith("file:") == false){
				picPath ="file:"+picPath;
			}
	        
			theOriginalFile = Uri.parse(picPath);
			im = (SimpleDraweeView) findViewById(R.id.imgEdit);
			pnlStyle= (LinearLayout) findViewById(R.id.pnlStyle);
			viewSurface = (FrameLayout) findViewById(R.id.viewSurface);
			listSearch = (ListView) findViewById(R.id.listSearch);
			pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
			
			//set width
			im.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,HeightCenter.DEVICE_WIDTH));
			// Both the image and the overlay are a DEVICE_WIDTH square, which is why y positions
			// are also measured against the width.
			viewSurface.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,HeightCenter.DEVICE_WIDTH));
			

			// Must come after the views are found, since hideList uses pbLoading and listSearch.
			restoreMenu();
		
			// Returning true for every action, including ACTION_DOWN, keeps the gesture coming to
			// this view so ACTION_UP arrives; each tap toggles the add-tag panel.
			im.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
	                boolean result = false;
	                try{
		                switch(event.getAction()){
		                case MotionEvent.ACTION_UP:{
		                	mode_AddTag((int) event.getX(),(int) event.getY());
		                	break;
			                
		                }
		                }
		                result = true;
	                }catch(Exception e){
	                	result  = false;
	                }
	                return result;
				}
			});
			
			initImage();
			
			// Saved tags are redrawn; their direction is already set, so screen_AddTag places them
			// without adjusting.
			if (getIntent().hasExtra("taglist")){
				initTag(getIntent().getStringExtra("taglist"));
			}
			
		
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}
	
	
	private void initTag(String pTag){
		
		// The -1 limit keeps trailing empty parts; a part that fails to parse or lacks a field is
		// dropped by the empty catch.
		String[] allParam = pTag.split("\\|",-1);
		if (allParam.length>0){
			for (int i = 0; i < allParam.length ; i++) {
				try {
					JSONObject item = General.readTagToJSON(allParam[i]);
					String type = item.getString(General.TagSection.TYPE.toString());
					String id = item.getString(General.TagSection.ID.toString());
					String text = item.getString(General.TagSection.TEXT.toString());
					String dx = item.getString(General.TagSection.X.toString());
					String dy = item.getString(General.TagSection.Y.toString());
					String direction = item.getString(General.TagSection.DIRECTION.toString());
					addTag(type,id,text,dx,dy,direction);
					
				} catch (Exception e) {
					
				}
			}
		}
		
	}
	/**
	 * Toggles the add-tag overlay: a call while it is off draws a dot at the tap and a panel with
	 * two choices; the next call, whatever its arguments, fades the panel out and removes both
	 * views.
	 */
	private void mode_AddTag(int nowX, int nowY){
		if (isAddTag == false){
			
			isAddTag = true;
			
			// Y is divided by the width as well, since the surface is square. Example: width 1080
			// and a tap at (540, 333) give 0.5 and 0.30833, rounded to 0.308.
			float deviceWidth = HeightCenter.DEVICE_WIDTH*1.00f;
			float percentX = nowX/deviceWidth;
			float percentY = nowY/deviceWidth;
			// Locale.US keeps the decimal point parseable by Float.parseFloat
			percentX =Float.parseFloat( String.format(Locale.US, "%.3f", percentX));
			percentY =Float.parseFloat( String.format(Locale.US, "%.3f", percentY));
			
			currentX = String.valueOf(percentX);
			currentY = String.valueOf(percentY);
			
			// Margins come from the rounded fractions, so the dot is drawn where the stored point
			// will be: 0.308 times 1080 is 332.64, giving 332.
			int marginX = (int)(percentX*deviceWidth);
			int marginY = (int)(percentY*deviceWidth);
			
			//Add white dot
			View viewDot_AddTag = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_dot, null);
			RelativeLayout itemAnchor = (RelativeLayout) viewDot_AddTag.findViewById(R.id.itemAnchor);
			CircularImageView  itemDot = (CircularImageView) viewDot_AddTag.findViewById(R.id.itemDot);

			// The string tags let the closing branch and onAnimationEnd find these views again.
			viewDot_AddTag.setTag("viewDot_AddTag");
			viewSurface.addView(viewDot_AddTag);
			
			// Half the dot size is subtracted so the dot's centre, not its corner, lands on the
			// point.
			int adjustmentX = itemDot.getLayoutParams().width/2;
			int adjustmentY = itemDot.getLayoutParams().height/2;
			
			
			FrameLayout.LayoutParams anchorParams = (FrameLayout.LayoutParams)itemAnchor.getLayoutParams();
			anchorParams.leftMargin = marginX - adjustmentX;
			anchorParams.topMargin = marginY -adjustmentY;
				
			itemDot.setBorderColor(getResources().getColor(R.color.White));
			itemDot.setBorderWidth(1);
			itemDot.addShadow(4,0,0,Color.GRAY);
			
			
			//add white panel
			View viewPanel_AddTag = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_tagpanel, null);
			RelativeLayout itemAnchor_panel = (RelativeLayout) viewPanel_AddTag.findViewById(R.id.itemAnchor);
			CircularImageView  itemOther = (CircularImageView) viewPanel_AddTag.findViewById(R.id.itemOther);
			CircularImageView  itemBaby = (CircularImageView) viewPanel_AddTag.findViewById(R.id.itemBaby);
			
			
			
			viewPanel_AddTag.setTag("viewPanel_AddTag");
			// Starts invisible; the animation below fades it in.
			viewPanel_AddTag.setAlpha(0f);
			viewSurface.addView(viewPanel_AddTag);
			
			
			itemOther.setBorderColor(getResources().getColor(R.color.GreenMedium));
			itemOther.setBorderWidth(HeightCenter.dpToPx(1, getApplicationContext()));
			itemOther.addShadow(4,0,0,Color.GRAY);
			
			itemBaby.setBorderColor(getResources().getColor(R.color.GreenMedium));
			itemBaby.setBorderWidth(HeightCenter.dpToPx(1, getApplicationContext()));
			itemBaby.addShadow(4,0,0,Color.GRAY);
			
			itemOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearch(SEARCH_OTHER);
				}
			});
			
			
			itemBaby.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearch(SEARCH_BABY);
				}
			});
			
			//calculate 2 panel width
			int panelWidth = (itemOther.getLayoutParams().width*2)+HeightCenter.dpToPx(16, getApplicationContext())*2;
			// Panel width counts both icons plus 16dp twice; it is used only to keep the panel
			// inside the screen.
			int panelHeight = itemOther.getLayoutParams().height;
			
			FrameLayout.LayoutParams anchorPanelParams = (FrameLayout.LayoutParams)itemAnchor_panel.getLayoutParams();
			
			anchorPanelParams.leftMargin = stayInScreenX(marginX,panelWidth,HeightCenter.DEVICE_WIDTH);
			anchorPanelParams.topMargin = stayInScreenY(marginY,panelHeight,HeightCenter.DEVICE_WIDTH);
			
			//display panel animation
			
			AnimatorSet inPanel = new AnimatorSet();
	        // Over 250 ms the panel fades in while bouncing up 30px, back, up 15px and back.
	        inPanel.playTogether(
	        		
					ObjectAnimator.ofFloat(viewPanel_AddTag, "alpha", new float[] {0f,1f}),
					ObjectAnimator.ofFloat(viewPanel_AddTag, "translationY", new float[] {0f,0f,-30f,0f,-15f,0f,0f})
					
					);
	        inPanel.setDuration(250);
	        inPanel.start();

	        
	        
		}else{
			//turn off
			isAddTag = false;
			// The panel is only faded here; removal waits for the animation to end.
			View panel = viewSurface.findViewWithTag("viewPanel_AddTag");
			AnimatorSet outPanel = new AnimatorSet();
			outPanel.playTogether(ObjectAnimator.ofFloat(panel, "alpha", new float[] {1f,0f}));
			outPanel.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// Removing in onAnimationEnd keeps the views visible through the whole fade.
					viewSurface.removeView(viewSurface.findViewWithTag("viewDot_AddTag"));
					viewSurface.removeView(viewSurface.findViewWithTag("viewPanel_AddTag"));
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			outPanel.setDuration(250);
			outPanel.start();
		}
		
	}
	
	/**
	 * Centres a box of Width on marginX, then keeps it from starting before 0 or ending within 4dp
	 * of wrapperWidth. Example: marginX 20 and Width 300 give -130, raised to 0.
	 */
	private int stayInScreenX(int marginX, int Width,int wrapperWidth){
		int result = marginX - Width/2;
		
		if (result < 0){
			result = 0;
		}
		int maxX = wrapperWidth - Width - HeightCenter.dpToPx(4,getApplicationContext());
		if (result > maxX ){
			result = maxX;
		}
		
		return result;
	}
	/**
	 * In the lower half the panel goes 50dp above the point, also lifted by its own height;
	 * otherwise it goes 50dp below, so it does not cover the dot. No clamp is applied.
	 */
	private int stayInScreenY(int marginY, int Height,int wrapperHeight){
		int result;
		int midPoint = wrapperHeight/2;
		int distance = HeightCenter.dpToPx(50,getApplicationContext());
		if (marginY > midPoint){
			result = marginY - distance - Height;
		}else{
			result = marginY + distance;
		}
		
		return result;
	}
	

	
	/**
	 * Called from the panel's icons, which exist only while isAddTag is true, so the mode_AddTag
	 * call takes the closing branch and its -1 arguments go unused; currentX and currentY keep the
	 * tapped point.
	 */
	public void showSearch(int type){
		//lock END mode_AddTag
		mode_AddTag(-1,-1);
		
		//mode_search
		isSearching = true;
		// isSearching is set above before the menu is rebuilt, so the rebuild drops NEXT.
		ActionBar actionbar = getActionBar();
		actionbar.setCustomView(R.layout.actionbar_search_view);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		// Replaces all display flags with just the custom view, hiding the home button and title.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtSearchEdit = (EditText)actionbar.getCustomView().findViewById(R.id.searchfield);
        imgSearch = (ImageView)actionbar.getCustomView().findViewById(R.id.imgSearch);
        backButton = (RelativeLayout)actionbar.getCustomView().findViewById(R.id.backicon);
        
        // Rebuilds the options menu so onCreateOptionsMenu sees isSearching and leaves NEXT out.
        invalidateOptionsMenu();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

        txtSearchEdit.addTextChangedListener( new TextWatcher() 
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) { 
				if (adapter!=null){
					
					String text = s.toString();
					
					// Strips ';', ',' and '|', the separators of the tag string and tag list, so
					// typed text cannot break parsing. setText re-enters this callback with the
					// clean text, which then reaches SortWith; the cursor is moved to the end.
					String changeText = text.replace(";", "").replace(",", "").replace("|","");
					
					if (changeText.equals(text) == false){
						txtSearchEdit.setText(changeText);
						txtSearchEdit.setSelection(txtSearchEdit.getText().length());
					}else{
						adapter.SortWith(changeText);
					}
					
				}
			
			}
			
			@Override
			public void afterTextChanged( Editable s ) {}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
		});

        // The list is requested after the listeners are set; the keyboard is shown for the focused
        // field.
        showList(type);
        txtSearchEdit.requestFocus();
        showKeyboard(txtSearchEdit);	
	}
	
	public void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
	
	public void closeKeyboard(View v) {
  	   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  	   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
	
	
	
	public void restoreMenu()	{
		if ( txtSearchEdit != null ) this.closeKeyboard(this.txtSearchEdit);
		hideList();
		
		ActionBar actionbar = getActionBar();
		// Removing the custom view drops the search field; the next showSearch inflates a fresh
		// one with new listeners.
		actionbar.setCustomView(null);
		actionbar.setTitle("Tag Photo");
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
        
        invalidateOptionsMenu();
        
	}
	

	/**
	 * Draws the view into a new ARGB bitmap of its current size; the view must already be laid
	 * out, as a zero width or height makes createBitmap throw.
	 */
	public Bitmap loadBitmapFromView( View v ) 
	{
    Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888 );
    Canvas c = new Canvas( b );
    v.draw( c );
    return b;
	}
	
	/**
	 * FIT_CENTER shows the whole photo inside the square view; a transparent placeholder and a
	 * circular progress drawable show while theOriginalFile loads.
	 */
	private void initImage() {
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
		GenericDraweeHierarchy hierarchy = builder
				.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
				.setPlaceholderImage(getResources().getDrawable(R.color.transparent))
				.setProgressBarImage(new CircleBarDrawable())
				.build();
		im.setHierarchy(hierarchy);
		im.setImageURI(theOriginalFile);
	}
	
	
	
	public void goBackWithResult()	{
		finish(); 
	}

	/**
	 * Outside search this ends the screen, reporting OK if it was opened with a taglist and
	 * cancelled otherwise; in search it only leaves search mode and restores the action bar.
	 */
	@Override 
	public void onBackPressed() {
		try{
				if (isSearching == false){
					if (getIntent().hasExtra("taglist")){
						// Returning with existing tags reports OK without a data intent.
						setResult(RESULT_OK);
					}else{
						setResult(RESULT_CANCELED);
					}
					goBackWithResult();
					super.onBackPressed();
				}else{
					isSearching = false;
					restoreMenu();
					invalidateOptionsMenu();
				}
		}catch(Exception e){
			super.onBackPressed();
		}
		
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the full-size bitmap's pixels if one is held and drops the reference.
		if (theOriginal != null ) { 
			theOriginal.recycle();
			theOriginal = null;
		}
		
		//mini version of photo
		if (theOriginal != null) { 
			theMini.recycle();
			theMini = null;
		}

	}
	
	
	
	//////////////////////////// extend //////////////////////////////
	private void finishEdit(){
		try{
			// With no tags added an empty list is returned rather than null; the strings keep
			// tagList's format and order under the result key.
			if (tagList == null){
				tagList = new ArrayList<String>();
			}
			
			Intent returnIntent= new Intent();
			returnIntent.putExtra("result",tagList);
			setResult(RESULT_OK, returnIntent);
			goBackWithResult();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the previous adapter so stale rows vanish while the request runs; CurrentType is set
	 * before the request so SortWith knows the list type.
	 */
	private void showList(int type) {
		
		if (adapter != null){
			adapter.cleanAll();
		}
		
		pbLoading.setVisibility(View.VISIBLE);
		listSearch.setVisibility(View.VISIBLE);
		
		CurrentType = type;
		if ( type == SEARCH_BABY ) {
			GetBabiesList_Public();
		} else if ( type == SEARCH_OTHER) {
			GetTagList_Public();
		}
		
	}

	private void hideList() {
		pbLoading.setVisibility(View.GONE);
		listSearch.setVisibility(View.GONE);
	}
	
	
	/**
	 * Fetches the public baby list as XML, converts it to a JSON array and lists babies not yet
	 * tagged. Example: with bbList holding 12 and a response with BBIDs 12 and 15, only 15 is
	 * listed. A parse error or request failure shows a generic alert.
	 */
	private void GetBabiesList_Public() {
		try 
		{
			APICaller.VacBaby_ListPublicGet( getApplicationContext(), new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess( String response ) {
					try { 
						JSONArray json_Response = APICaller.XMLtoJsonArray( response );
						pbLoading.setVisibility(View.GONE);
						// On an empty response, the adapter is not replaced.
						if ( json_Response.length() > 0 ) 
						{
							JSONArray newArray = new JSONArray();
							// bbList stays null until the first tag is added, so then every baby
							// is listed.
							if (bbList==null){
								newArray = json_Response;
							}else{
								for (int i = 0; i < json_Response.length() ; i++) {
									 JSONObject item = json_Response.getJSONObject(i);
									 if (bbList.contains(item.getString("BBID"))==false){
										 newArray.put(item);
									 }
								}
							}
							
							// The adapter is also the list's click listener, so a picked row goes
							// to its onItemClick.
							adapter = new SearchListAdapter(getApplicationContext(), 
																newArray, SEARCH_BABY );
							
							
							
							listSearch.setAdapter(adapter);
							listSearch.setOnItemClickListener(adapter);
							pbLoading.setVisibility(View.GONE);
						} 
					} catch ( Exception e ) { 
						e.printStackTrace();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					} 
				}
				public void onFailure( Throwable arg0, String error ) {
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				} 
			});
		}catch ( Exception e ) { 
			e.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		} 
	} 
	

	/**
	 * Same flow as the baby list but for tag strings, with no filtering; rows use the SEARCH_OTHER
	 * layout.
	 */
	private void GetTagList_Public() {
		try 
		{
			APICaller.Photo_TagStrDBListGet(getApplicationContext(), new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess( String response ) {
					try { 
						JSONArray json_Response = APICaller.XMLtoJsonArray( response );
						pbLoading.setVisibility(View.GONE);
						if ( json_Response.length() > 0 ) 
						{
							adapter = new SearchListAdapter(getApplicationContext(), 
									json_Response, SEARCH_OTHER );
							listSearch.setAdapter(adapter);
							listSearch.setOnItemClickListener(adapter);
							pbLoading.setVisibility(View.GONE);
						} 
					} catch ( Exception e ) { 
						e.printStackTrace();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					} 
				}
				public void onFailure( Throwable arg0, String error ) {
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				} 
			});
		}catch ( Exception e ) { 
			e.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		} 
	} 

	

	/**
	 * Appends a tag and draws it at index size-1. An empty direction marks a tag just picked from
	 * search; a set one marks a saved or flipped tag.
	 */
	private void addTag(String type, String pID, String pText, String dx, String dy,String direction){
		
		// bbList is created together with tagList so both stay the same length with matching
		// indices.
		if (tagList == null){
			tagList = new ArrayList<String>();
			bbList = new ArrayList<String>();
		}
		
		
		
		// Example: type F, id -1, text Park, x 0.5, y 0.308 and no direction give
		// F,-1,Park;;0.5,0.308, ending in a comma.
		String item = type+","+pID+","+pText+";;"+dx+","+dy+","+direction;
		tagList.add(item);
		bbList.add(pID);
		
		
		screen_AddTag(tagList.size()-1, true);
	}
	
	/**
	 * Rewrites the entry at position with new fractions while keeping type, id and text; an empty
	 * direction keeps the stored one, as during a drag. A failure is only logged and the old entry
	 * stays.
	 */
	private void updateTag(int position,float dx, float dy,String direction){
		
		try {
			JSONObject item = General.readTagToJSON(tagList.get(position));
			if( direction.equals("")){
				direction = item.getString(General.TagSection.DIRECTION.toString());
			}
			
			String s = item.getString(General.TagSection.TYPE.toString())+","+item.getString(General.TagSection.ID.toString())+","+item.getString(General.TagSection.TEXT.toString())+";;"+dx+","+dy+","+direction;
			tagList.set(position, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void screen_AddTag(int position,boolean needAdjustment){
		try {
			if (tagItems==null){
				tagItems = new ArrayList<View>();
			}
			
			// An empty entry gets no view.
			if (tagList.get(position).isEmpty() == false){
				String pParam = tagList.get(position);
				JSONObject item = General.readTagToJSON(pParam);
				
				String pDirection =  item.getString(General.TagSection.DIRECTION.toString());
				// A non-empty direction means the stored x,y is already the view's top-left,
				// written back by an earlier call.
				boolean flipedBefore = true;
				if (pDirection.equals("")){
					flipedBefore = false;
				}
				
				float marginX = Float.parseFloat(item.getString(General.TagSection.X.toString())) * HeightCenter.DEVICE_WIDTH;
				float marginY = Float.parseFloat(item.getString(General.TagSection.Y.toString())) * HeightCenter.DEVICE_WIDTH;
				
				// The 14dp offset on each axis is applied only when needAdjustment is true and no
				// direction is stored; every other case uses the stored point as is.
				int adjustmentX = HeightCenter.dpToPx(14, getApplicationContext());
				int adjustmentY = HeightCenter.dpToPx(14, getApplicationContext());
				int newMarginX = (int) (marginX - adjustmentX);
				int newMarginY = (int) (marginY - adjustmentY);
				
				//Dot
				if (needAdjustment == true){
					if (flipedBefore==true){
						newMarginX = (int) marginX ;
						newMarginY = (int) marginY ;
					}
				}else{
					newMarginX = (int) marginX;
					newMarginY = (int) marginY ;
				}
				
				
				
				View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_tag, null);
		        RelativeLayout tagPanel = (RelativeLayout) v.findViewById(R.id.tagPanel);
		        View tagDot = v.findViewById(R.id.tagDot);
		        View tagDot2 = v.findViewById(R.id.tagDot2);
		        TextView tagText = (TextView) v.findViewById(R.id.tagText);
		        
		        // The index lets the drag listener and the item menu find this tag's entry;
		        // deleteTag renumbers it.
		        v.setTag(position);
		        tagItems.add(v);
		        
		        tagText.setText(item.getString(General.TagSection.TEXT.toString()));
		        
		        // Type F tags get the green panel; others keep the layout's default.
		        if (item.getString(General.TagSection.TYPE.toString()).equals("F")){
		        	tagPanel.setBackgroundResource(R.drawable.item_tag_green);
		        }
		        
		        viewSurface.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		        v.setOnTouchListener(dragt);

		        
		        // A fresh tag gets its direction from its side of the screen: left of the centre
		        // line it becomes L, otherwise R.
		        if (flipedBefore == false){
		        	if (needAdjustment == true){
			        	int centerLine = HeightCenter.DEVICE_WIDTH /2;
			        	if ( newMarginX  < centerLine ){
			        		pDirection = "L";
			        	}else{
			        		pDirection = "R";
			        	}
		        		
		        	}
		        }
		        
		        
		        
		        if (pDirection.equals("R")){
		        	if (flipedBefore == false && needAdjustment == true){
		        		// A fresh R tag is shifted left by its text width plus 18dp. Example:
		        		// width 1080, density 3, x 0.7 gives 756, minus 42 is 714, past 540 so R;
		        		// a 200px text gives 714 - 200 - 54 = 460.
		        		newMarginX = newMarginX  - getTextViewWidth(tagText)-HeightCenter.dpToPx(18, getApplicationContext());
		        	}
		        	// Only one dot stays visible: tagDot2 for R, tagDot for anything else.
		        	tagDot.setVisibility(View.GONE);
		        }else{
		        	tagDot2.setVisibility(View.GONE);
		        }
		        
				
				// The adjusted top-left and chosen direction are written back, so a later redraw
				// with this direction lands in the same place without adjusting again; 460 becomes
				// 460/1080, about 0.426.
				FrameLayout.LayoutParams tagLayout = (FrameLayout.LayoutParams)v.getLayoutParams();
				tagLayout.leftMargin = newMarginX;
				tagLayout.topMargin = newMarginY;

				//update tag
				updateTag(position,newMarginX*1.0f/HeightCenter.DEVICE_WIDTH ,newMarginY*1.0f/HeightCenter.DEVICE_WIDTH, pDirection);
				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	
	/**
	 * One listener is shared by every tag view. Height and Width are taken from the view being
	 * touched, on each touch.
	 */
	View.OnTouchListener dragt = new View.OnTouchListener() {
        // Last raw point of a drag; 0 means no move since the last ACTION_UP, so the next move
        // only records a start point.
        int previousY = 0;
        int previousX = 0;
        
        // Raw point of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
        int downPreviousY = 0;
        int downPreviousX = 0;
        
        int Height = 0;
        int Width = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An unmeasured view reports 0, so the last non-zero size is kept.
            if (v.getMeasuredHeight() != 0){
            	Height = v.getMeasuredHeight();
            	Width = v.getMeasuredWidth();
            }
            
            
            
            // The view tag is the tag's index in tagList, kept current by deleteTag.
            int pPosition =  Integer.parseInt( v.getTag().toString());
            FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)v.getLayoutParams();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            	 int nowY = (int) event.getRawY();
                 int nowX = (int) event.getRawX();
                 
            	downPreviousY = nowY;
            	
            	                   
            	downPreviousX = nowX;

            	break;
            }
            case MotionEvent.ACTION_MOVE: {
                int nowY = (int) event.getRawY();
                int nowX = (int) event.getRawX();
                
                if (previousY == 0) {
                	previousY = nowY;
                	previousX = nowX;
                    break;
                } else {
                    // Raw screen coordinates are used so the delta does not change as the view
                    // moves under the finger.
                    int differentY = nowY - previousY;
                    int newY = par.topMargin + differentY;
                    if (newY < 0) {
                        newY = 0;
                    }
                    // The view is kept inside the square surface on both axes, since its height
                    // equals DEVICE_WIDTH.
                    int limitY = HeightCenter.DEVICE_WIDTH - Height;
                    if (newY > limitY) {
                        newY = limitY;
                    }
                    par.topMargin = newY;
                    
                    
                    int differentX = nowX - previousX;
                    int newX = par.leftMargin + differentX;
                    if (newX < 0) {
                        newX = 0;
                    }
                    int limitX = HeightCenter.DEVICE_WIDTH - Width;
                    if (newX > limitX) {
                        newX = limitX;
                    }
                    par.leftMargin = newX;
                    
                    previousY = nowY;
                    previousX = nowX;
                    
                    // Negative right and bottom margins widen the space FrameLayout measures the
                    // view in, so a WRAP_CONTENT tag keeps its size near the far edges.
                    par.bottomMargin = Height*-2;
                    par.rightMargin = Width*-2;
                    v.setLayoutParams(par);
                    
                    
                    // Saves the new top-left as fractions; the empty direction keeps the stored
                    // one.
                    updateTag(pPosition,newX*1.00f/HeightCenter.DEVICE_WIDTH ,newY*1.00f/HeightCenter.DEVICE_WIDTH, "");
                    break;
                }
            
            }
            // A release at exactly the pressed raw point counts as a tap and opens the flip and
            // delete menu; a single pixel of movement does not.
            case MotionEvent.ACTION_UP:
                	int nowY2 = (int) event.getRawY();
                     int nowX2 = (int) event.getRawX();
                     
                    if (nowY2 == downPreviousY){
                    	if (nowX2 == downPreviousX){
                    		showItemMenu(pPosition,v);
                    	}
                    	
                    }
                     
                     // Resetting to 0 makes the next drag start fresh instead of jumping by the
                     // gap between gestures.
                     previousY = 0;
                     previousX = 0;
                     
                     downPreviousY = 0;
                     downPreviousX = 0;

            }
            // Consuming every event keeps MOVE and UP arriving after DOWN.
            return true;
        }
    };

    
    
    
	/**
	 * Measures the text from the view's typeface and size rather than the view's width, so it
	 * works on a view not yet laid out, as in screen_AddTag; the result is the glyph bounds'
	 * width.
	 */
	public int getTextViewWidth(TextView textView) {

        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(textView.getTypeface());
        float textSize = textView.getTextSize();
        paint.setTextSize(textSize);
        String text = textView.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }
	
	
	/**
	 * Removes the entry from tagList, tagItems and bbList at the same index, drops its view, then
	 * renumbers the remaining views so their tags match their new indices. Example: deleting 1
	 * from 0, 1, 2 turns the old 2 into 1.
	 */
	public void deleteTag(int pPosition){
		String s = tagList.get(pPosition);
	    JSONObject obj = General.readTagToJSON(s);
		
		//remove data backgroud tag
		tagList.remove(pPosition);
		
		//remove object option.
		viewSurface.removeView(tagItems.get(pPosition));
		tagItems.remove(pPosition);
		
		//remove bbid 
		bbList.remove(pPosition);
		
		//reindex object
        for (int i = 0; i <tagItems.size(); i++) {
			tagItems.get(i).setTag(i);;
		}
        
	}
	
	
	/**
	 * Reads the entry before deleteTag removes it, then re-adds it with the other direction: L
	 * becomes R, anything else, empty included, becomes L. The tag moves to the end of the lists,
	 * and since its direction is set it is redrawn at the stored top-left with only the dot side
	 * changed.
	 */
	public void flipTag(int pPosition){
		
				
		//create new tag data
		JSONObject obj = General.readTagToJSON(tagList.get(pPosition));
		
		//remove before position
		deleteTag(pPosition);
		

		try {
			String pType = obj.getString(General.TagSection.TYPE.toString());
			String pID = obj.getString(General.TagSection.ID.toString());
			String pText = obj.getString(General.TagSection.TEXT.toString());
			String dX = obj.getString(General.TagSection.X.toString());
			String dY = obj.getString(General.TagSection.Y.toString());
			
			String direction;
			
			if (obj.getString(General.TagSection.DIRECTION.toString()).equals("L")){
				direction = "R";
			}else{
				direction ="L";
			}
			
			
			addTag(pType,pID,pText,dX,dY,direction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Builds a two-entry menu, id 1 for flip and 2 for delete, and maps the chosen id to flipTag
	 * or deleteTag on the index captured when the tag was tapped.
	 */
	public void showItemMenu(int pPosition,View v){
		final int i = pPosition;
		
		JSONArray a = new JSONArray();
		JSONObject o = new JSONObject();
		
		 try{
		        JSONObject o2 = new JSONObject();
				o2.put("menu_icon", "");
				o2.put("menu_id", "1");
				o2.put("menu_name", getResources().getString(R.string.Flip_H));
				a.put(o2);
			
			 JSONObject o3 = new JSONObject();
				o3.put("menu_icon", "");
				o3.put("menu_id", "2");
				o3.put("menu_name", getResources().getString(R.string.Delete) );
				a.put(o3);
		 }catch(Exception e1) {
			e1.printStackTrace();
		}
		 
		
		GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
		menuDialog.show(getSupportFragmentManager(), "");
		menuDialog.menulist = a;
		menuDialog.setOnDialogSelectListener( new GenMenuDialogFragment.OnDialogSelectListener() {
			@Override
			public void onDialogSelect(String menuID) {
				if ( menuID.equals( "1" ) ) {
					 flipTag(i);
				} else if ( menuID.equals( "2" ) ) {
					 deleteTag(i);
				} 
			}
		});
	}
	
	
	
	//////////////////////////// Core data //////////////////////////////
	private final class SearchListAdapter extends  BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		/**
		 * Full list from the server.
		 */
		private JSONArray data;
		/**
		 * Rows currently shown: data itself or a filtered copy made by SortWith.
		 */
		private JSONArray sorted_data;
		private LayoutInflater mInflater;
		/**
		 * SEARCH_BABY or SEARCH_OTHER; fixed for the adapter's lifetime, so recycled rows always
		 * match the layout.
		 */
		private int rowType = 0;
		/**
		 * Set when some entry equals the query, ignoring case.
		 */
		private boolean exactSame = false;

		public SearchListAdapter(Context context ,JSONArray items, int RowType) {
			this.context = context;
			data = items;
			sorted_data = items;
			rowType = RowType;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Filters data by case-insensitive substring of the decoded name or tag text. Example:
		 * TagStr Beach and Beach day with query bea give a Create Tag "bea" row plus both; with
		 * query beach there is an exact match, so just the two.
		 */
		public void SortWith ( String pText ) {
			try 
			{
				sorted_data = new JSONArray();
				exactSame = false;
				
				
				if ( pText.equals( "" ) ) 
				{
					sorted_data = data;
				} 
				
				else {
					//add blank for first gridarrow 
					sorted_data.put(new JSONObject());
					for ( int i = 0; i < data.length(); i++ ) 
					{
						
						JSONObject item = data.getJSONObject( i );
						String pTarget;
						if ( rowType == SEARCH_BABY ) {
							// Decoding twice undoes double escaping, e.g. &amp;amp; becomes &amp;,
							// then &.
							pTarget = Html.fromHtml( Html.fromHtml(item.getString("BBName")).toString() ).toString();
						} else {
							pTarget = Html.fromHtml( Html.fromHtml(item.getString("TagStr")).toString() ).toString();
						}
						
						if ( pTarget.toLowerCase().contains(pText.toLowerCase()) )
						{
							sorted_data.put(item);
						}
						
						if( pTarget.toLowerCase().equals(pText.toLowerCase()) ){
							exactSame = true;
						}
					}
					
					//if it new data.
					if (CurrentType==SEARCH_OTHER && exactSame==false){
						// getView detects this row by its new key; onItemClick adds it with type N
						// and id -1. put(0, item) replaces the blank placeholder.
						JSONObject item = new JSONObject();
						item.put("TagStr", pText);
						item.put("TypeShortDesc", "N");
						item.put("new", 1);
						
						//add new tag to first order
						sorted_data.put(0,item);
					}else{
						//remove blank from first first gridarrow 
						JSONArray newArray = new JSONArray();
						// Copies everything except index 0, the blank placeholder.
						int delete=0;
						for (int i = 0; i < sorted_data.length(); i++) {
							if (i!= delete){
								newArray.put(sorted_data.getJSONObject(i));
							}	
						}
						sorted_data = newArray;
					}
					
				}
			} 
			catch ( Exception e ) {
				// On any error the full list is shown.
				sorted_data = data;
			}
			finally {
				// Runs on every path so the list always redraws.
				notifyDataSetInvalidated();
			}
		}

		/**
		 * Clears both arrays so the list shows nothing until the next response.
		 */
		public void cleanAll(){
			data = new JSONArray();
			sorted_data = new JSONArray();
			
			notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			return sorted_data.length();
		}

		@Override
		public Object getItem( int position ) {
			// An out-of-range position gives null instead of throwing.
			JSONObject object = null;
			try {
				object = sorted_data.getJSONObject( position );
			} catch ( JSONException e ) {}
			return object;
		}

		@Override
		public long getItemId( int position ) {
			// Rows are not identified by id; every position reports 0.
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View view = null;
			try {
				
				
				
				JSONObject node = (JSONObject) getItem( position );
				ViewHolder holder;
				
				// A recycled row without a holder is inflated fresh.
				if (convertView == null || convertView.getTag() == null) 
				{
					holder = new ViewHolder();
					
					switch ( rowType ) {
						case SEARCH_BABY: {
							convertView = mInflater.inflate( R.layout.row_babylist, parent, false );
							
							holder.lblBabyName = (TextView) convertView.findViewById( R.id.lblBabyName );
							holder.lblBabyAges = (TextView) convertView.findViewById( R.id.lblBabyAges );
							holder.lblRelationship = (TextView) convertView.findViewById( R.id.lblRelationship );
							holder.imgBaby = (SimpleDraweeView) convertView.findViewById(R.id.imgBaby);
							

							holder.lblBabyName.setTextColor(Color.WHITE);
							holder.lblRelationship.setVisibility(View.GONE);
							
							break;
						}
						
						case SEARCH_OTHER: {
							convertView = mInflater.inflate( R.layout.row_simpletext, parent, false );
							holder.lblBabyName = (TextView) convertView.findViewById( R.id.lblContent );
							holder.lblBabyName.setTextColor(Color.WHITE);
							break;
						}
					}

					
					convertView.setTag( holder );
				} else { 
					holder = (ViewHolder) convertView.getTag(); 
				}
				

				switch (rowType) {
				case SEARCH_BABY: {
					holder.lblBabyName.setText( Html.fromHtml( Html.fromHtml(node.getString("BBName")).toString() ).toString() );
					
					holder.lblBabyAges.setText( node.getString("BBAge") ); 
					// An empty result falls back to the bundled baby avatar.
					String pImageURL = General.imageTransformation( node.getString("BBPhotoPath") );
					if ( pImageURL.length() > 0 ) {
						holder.imgBaby.setImageURI( Uri.parse( pImageURL ) );
					} else {
						holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco( R.drawable.avatar_baby_general_use )));
					}
					
					break;
				}
				case SEARCH_OTHER: {
					holder = (ViewHolder) convertView.getTag(); 	
					String pTagStr =Html.fromHtml( Html.fromHtml(node.getString("TagStr")).toString() ).toString();
					boolean isCreate = false;
					try {
						// getString throws when the key is absent, so reaching the next line means
						// this is the create row from SortWith.
						node.getString("new");
						isCreate = true;
					} catch (Exception e) {
					}
					
					
					if (isCreate){

						pTagStr = "Create Tag \""+pTagStr+"\"";
						
					}
					holder.lblBabyName.setText(pTagStr);
					
					// F types are green, matching the green panel screen_AddTag draws for them.
					if (node.getString("TypeShortDesc").equals("F")){
						holder.lblBabyName.setTextColor(getResources().getColor( R.color.GreenMedium ));
					}else{
						holder.lblBabyName.setTextColor(getResources().getColor( R.color.White ));
					}
					
					break;
				}}
				
			
				view = convertView;
				
				
				
			} catch ( Exception e ) {
				e.printStackTrace();
				// A failed row becomes an empty view so the list still gets a view for every
				// position.
				view = new View( context );
			}

			return view;
		}

		/**
		 * Holds a row's subviews so recycled rows skip findViewById; lblBabyName also holds the
		 * single text of a tag row.
		 */
		public class ViewHolder {
			public TextView lblTitle;
			public TextView lblBabyName;
			public TextView lblBabyAges;
			public TextView lblRelationship;
			public SimpleDraweeView imgBaby;
		}

		/**
		 * Turns the picked row into a tag at the last tapped point with no direction, so
		 * screen_AddTag picks the side. Babies use type B and their BBID, other tags their
		 * TypeShortDesc and id -1; onBackPressed then leaves search mode, since isSearching is
		 * true.
		 */
		@Override
		public void onItemClick( AdapterView<?> arg0, View arg1, int position, long arg3 ) {
			try 
			{
				JSONObject node = (JSONObject) getItem( position );

				
				if ( rowType == SEARCH_BABY ) {
					String pBBID = node.getString("BBID");
					String pBBName = Html.fromHtml(Html.fromHtml(node.getString("BBName")).toString()).toString();
					
					addTag("B",pBBID,pBBName,currentX,currentY,"");
					
				} else if ( rowType == SEARCH_OTHER ) {
					String pTagStr = Html.fromHtml( Html.fromHtml(node.getString("TagStr")).toString() ).toString();
					String TypeShortDesc = node.getString("TypeShortDesc");
					
					addTag( TypeShortDesc,"-1",pTagStr,currentX,currentY,"");
					
				}
				
				

				onBackPressed();
				
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	
}
