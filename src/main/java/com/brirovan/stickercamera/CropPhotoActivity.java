/*
 * Loads a photo from the intent's URI and lets the user pick one of three framings: the whole
 * image, a zoomable square crop, or a zoomable 16:9 wide crop. Each tap on rotate turns the shared
 * oriBitmap a further 90 degrees. The Next menu item builds the output bitmap on a worker thread.
 * It writes the bitmap to the caller's target path or to a cache file and returns that file's URI
 * as the result. crop_method selects which view is shown and which crop routine runs. initWidth
 * and initHeight are captured once in initView, so initView must run before any crop math.
 */
package com.brirovan.stickercamera;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.imagezoom.ImageViewTouch;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.stickercamera.util.FileUtils;
import com.brirovan.stickercamera.util.IOUtil;
import com.brirovan.stickercamera.util.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class CropPhotoActivity extends CameraBaseActivity {
	/**
	 * Upper bound for the side used in wrapImage's size calculation: the longer image side is
	 * capped at this value.
	 */
	private static final int MAX_WRAP_SIZE = 512;
	/**
	 * Filled in by the ratio bar's layout listener from the theme's actionBarSize attribute. It
	 * must be positive before the first-time guide can appear.
	 */
	int actionBarHeight;

	// constants
	private static final String SCREEN_NAME = "Edit Photo: Crop & Rotate";
	/**
	 * 16:9 target ratio. The wide view's height is the screen width divided by this, e.g. 1080 /
	 * 1.78 gives 606 px.
	 */
	private static final double WIDE_RATIO = 1.78;
	/**
	 * Together with WIDE_RATIO_MAX this forms the half-open range [1.78, 1.79) that
	 * decodeRegionCropWide reads as the untouched initial zoom.
	 */
	private static final double WIDE_RATIO_MIN = 1.78;
	private static final double WIDE_RATIO_MAX = 1.79;
	
	private static final boolean IN_MEMORY_CROP = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;


	TextView tvNext;
	ViewGroup drawArea;
	ImageViewTouch cropImage;
	ImageViewTouch cropImage2;
	ImageView btnCropOriginal;
	ImageView btnCropSquare;
	ImageView btnCropWide;
	ImageView btnRotate;
	LinearLayout llBottom;
	RelativeLayout rlBottomRatio;
	RelativeLayout rlBottom1;
	RelativeLayout rlContainer;
	RelativeLayout rlBottomInner;

	/**
	 * Shown only in whole-image mode. Tapping imageCenter toggles its selected state.
	 */
	View wrapImage;

	ImageView imageCenter;

	/**
	 * Measured by layout listeners. showGuide uses rlBottomInnerHeight as the guide's bottom
	 * margin.
	 */
	int rlBottomInnerHeight;
	int rlBottomHeight;

	private ProgressDialog pdLoad;
	private Uri fileUri;
	private Bitmap oriBitmap;
	/**
	 * 0 means the caller gave none, and onCreate replaces it with General.DefaultPhotoSize. In the
	 * wide crop it is the size above which the result is scaled to 512 px wide.
	 */
	private int maxSize = 0; // the value has been set from calling activity
	private boolean isPublic = false; // hides the wide crop option for public photo
	/**
	 * Null or empty means the result is written to temp.jpg in the cache directory instead.
	 */
	private String targetOutput = "";
	/**
	 * Size of the bitmap as decoded in initView. It is not updated on rotation, so all crop
	 * coordinates use the load-time orientation.
	 */
	private int initWidth;
	private int initHeight;
	
	/**
	 * Always one of the three constants below. It starts in whole-image mode, which matches the
	 * button highlighted in initView.
	 */
	private int crop_method = 1;
	private final int CROP_ORIGINAL = 1;
	private final int CROP_SQUARE = 2;
	private final int CROP_WIDE = 3;
	
	/**
	 * Each rotation_* field holds the step of one tap (90), not a running total. The *_count
	 * fields count taps, so a count % 4 of 1 or 3 means the image is turned a quarter or three
	 * quarters.
	 */
	private int rotation_original = 0;
	private int rotation_original_count = 0;
	private int rotation_square = 0;
	private int rotation_wide = 0;
	private int rotation_wide_count = 0;
	/**
	 * Width divided by height of the loaded bitmap, e.g. 1080x1920 gives 0.5625. Used to pick the
	 * starting zoom of the square and wide views.
	 */
	double imgRatioForWideCrop = 0;
	double zoomScale = 0;
	
	TextView lblPortrait;
	TextView lblSquare;
	TextView lblLandscape;
	
	/**
	 * One-shot guards: the first-run check and the guide's click wiring each happen at most once
	 * per activity instance.
	 */
	boolean isShownTutorial = false;
	boolean isInitTutorial = false;
	
	private Tracker tracker;
	private AppEventsLogger logger;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Item id 1 is the Next action handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.Guide_Next)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch(item.getItemId())
		{
			case 1:
			{
				pdLoad = new ProgressDialog(CropPhotoActivity.this);
				pdLoad.setMessage(getResources().getString(R.string.Processing));
				pdLoad.setCancelable(false);
				pdLoad.show();
				// Cropping and encoding run off the UI thread. The thread then dismisses pdLoad
				// and finishes, so the activity closes even when nothing was saved and no result
				// was set.
				Thread trd = new Thread()
				{
					@Override
					public void run() {
						if( crop_method == CROP_ORIGINAL )
						{
							wrapImage();
						} else {
							cropImage();
						}
						if (pdLoad != null && pdLoad.isShowing()) {
							pdLoad.dismiss();
						}
						finish();
					}
				};
				trd.start();
				break;
			}
			case android.R.id.home:
            {
                onBackPressed();
                break;
            }
            default:
            {
                flag = super.onOptionsItemSelected(item);
                break;
            }
		}
		return flag;
	};
	
	/**
	 * These overrides are empty, so the dismissProgressDialog call in saveImageToCache has no
	 * effect. The visible dialog is pdLoad.
	 */
	public void showProgressDialog(String title) {
	}
	
	public void showProgressDialog(String title, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
	}
	
	public void dismissProgressDialog() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_new_crop);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.crop));
		
		// init views
		cropImage = (ImageViewTouch) findViewById(R.id.crop_image);
		cropImage2 = (ImageViewTouch) findViewById(R.id.crop_image2);
		drawArea = (ViewGroup) findViewById(R.id.draw_area);

		wrapImage = findViewById(R.id.wrap_image);
		btnCropSquare = (ImageView) findViewById(R.id.btn_crop_square);
		btnCropOriginal = (ImageView) findViewById(R.id.btn_crop_portrait);
		btnCropWide = (ImageView) findViewById(R.id.btn_crop_landscape);
		imageCenter = (ImageView) findViewById(R.id.image_center);
		btnRotate = (ImageView) findViewById(R.id.btn_rotate);
		lblSquare = (TextView) findViewById(R.id.lbl_square);
		lblLandscape = (TextView) findViewById(R.id.lbl_landscape);
		lblPortrait = (TextView) findViewById(R.id.lbl_portrait);
		rlBottomRatio = (RelativeLayout) findViewById(R.id.rl_bottom);
		rlBottomInner = (RelativeLayout) findViewById(R.id.rl_bottom_inner);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		// for initialization 
		fileUri = getIntent().getData(); // get image uri
		
		// get max size from caller, set default if 0
		maxSize = getIntent().getIntExtra("maxSize", 0);
		
		targetOutput = getIntent().getStringExtra("target");

		if( maxSize == 0 )
			maxSize = General.DefaultPhotoSize;
		
		// Any non-empty string value, even "0", marks the photo public and hides the wide option.
		if(getIntent().hasExtra("isPublic") && 
				getIntent().getStringExtra("isPublic") != null && 
				getIntent().getStringExtra("isPublic").length() > 0){
			isPublic = true;
		}
		
		if( isPublic ){
			btnCropWide.setVisibility(View.INVISIBLE);
			lblLandscape.setVisibility(View.INVISIBLE);
		}
		
		// If the shared display size has not been measured yet (1 px or less), it is initialised
		// from this activity before initView sizes the draw area from the screen width.
		if( DisplayParams.getDisplayParam().getScreenWidth() <= 1 || DisplayParams.getDisplayParam().getScreenHeight() <= 1 ){
			DisplayParams.getDisplayParam();
			DisplayParams.initDisplayParams(this);
		}
		
		initView();
		initEvent();
		
		// Stores the inner bar's height on every layout, so showGuide sees the latest measured
		// value.
		rlBottomInner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				rlBottomInnerHeight = rlBottomInner.getMeasuredHeight();
			}
		});
		
		// On the first layout where both the bar and the action bar heights are positive, the
		// first-crop setting is read from the database. If it is absent, it is written as "1"
		// before the guide is shown, so the guide appears only while that row is missing.
		rlBottomRatio.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				rlBottomHeight = rlBottomRatio.getMeasuredHeight();
				
				actionBarHeight = 0;
				TypedValue tv = new TypedValue();
				if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
				    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
				}
				
				if(rlBottomHeight > 0 && actionBarHeight > 0 && !isShownTutorial){
					isShownTutorial = true;
					
					// show the guide only the first time
					DatabaseHandler db = new DatabaseHandler(getApplicationContext());
					General_Settings firstCrop = db.getSingleGenSettings(General.DBGenTblFirstTimeCrop);
					if(firstCrop == null){
						db.updateGenSetings(General.DBGenTblFirstTimeCrop, "1", "");
						showGuide();
					}
				}
			}
		});
		
		// Tracking is created only when isPhotoEdit is "1". Otherwise tracker stays null, and
		// tagScreen is only reached from here.
		if(getIntent().getStringExtra("isPhotoEdit").equals("1")){
			tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
			logger = AppEventsLogger.newLogger(this);
			tagScreen(SCREEN_NAME, SCREEN_NAME);
		}
	}
	
	/**
	 * Shows the first-run guide as a full-screen, transparent, undimmed dialog that can only be
	 * closed through its Next label. Its container's bottom margin is set to rlBottomInnerHeight
	 * so the guide sits above the bottom bar. On the first layout where the label has a width,
	 * rlBottomInner is made visible and the label's click dismisses the dialog and hides
	 * rlBottomInner again.
	 */
	private void showGuide(){
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_photo_edit_crop);
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        
        rlBottom1 = (RelativeLayout) dialog.findViewById(R.id.rl_bottom1);
		rlContainer = (RelativeLayout) dialog.findViewById(R.id.rl_container);
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) rlContainer.getLayoutParams();
		bottomParams.setMargins(0, 0, 0, rlBottomInnerHeight);
		rlContainer.setLayoutParams(bottomParams);
        tvNext = (TextView) dialog.findViewById(R.id.lbltxt4);
        tvNext.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if(!isInitTutorial && tvNext.getMeasuredWidth() > 0){
					isInitTutorial = true;
					
					rlBottomInner.setVisibility(View.VISIBLE);
					
					tvNext.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	dialog.dismiss();
			            	rlBottomInner.setVisibility(View.INVISIBLE);
			            }
			        });
				}
			}
		});
	}
	
	/**
	 * Sends one screen-view hit under screen_name. It needs the tracker created in onCreate.
	 */
	private void tagScreen(String screen_name, String label){
		tracker.setScreenName(screen_name);
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Resets all three labels and icons to white, so the caller can then highlight only the chosen
	 * mode in green.
	 */
	private void restoreTextColor(){
		lblPortrait.setTextColor(getResources().getColor(tourguide.tourguide.R.color.White));
		lblSquare.setTextColor(getResources().getColor(tourguide.tourguide.R.color.White));
		lblLandscape.setTextColor(getResources().getColor(tourguide.tourguide.R.color.White));
		btnCropSquare.setColorFilter(getResources().getColor(tourguide.tourguide.R.color.White), PorterDuff.Mode.SRC_ATOP);
		btnCropWide.setColorFilter(getResources().getColor(tourguide.tourguide.R.color.White), PorterDuff.Mode.SRC_ATOP);
		btnCropOriginal.setColorFilter(getResources().getColor(tourguide.tourguide.R.color.White), PorterDuff.Mode.SRC_ATOP);
	}
	
	private void initEvent() {	
		
		// Each tap rotates oriBitmap a further 90 degrees and replaces it, then shows it in the
		// view of the current mode. Because oriBitmap is shared, the rotation carries into the
		// other modes, but only the square and wide crops read a tap count (the square mode keeps
		// none).
		btnRotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				switch( crop_method ){
				case CROP_ORIGINAL:
					rotation_original = 90;
					rotation_original_count++;
					matrix.postRotate(rotation_original,imageCenter.getDrawable().getBounds().width()/2,imageCenter.getDrawable().getBounds().width()/2);
					// createBitmap fits the result to the rotated bounds, so width and height swap
					// on every tap.
					oriBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
					imageCenter.setImageBitmap(oriBitmap);
					break;
				case CROP_SQUARE:
					rotation_square = 90;
					
					matrix.postRotate(rotation_square,cropImage.getDrawable().getBounds().width()/2,cropImage.getDrawable().getBounds().width()/2);
					oriBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
					cropImage.setImageBitmap(oriBitmap);
					break;
				case CROP_WIDE:
					rotation_wide = 90;
					rotation_wide_count++;
					matrix.postRotate(rotation_wide,cropImage2.getDrawable().getBounds().width()/2,cropImage2.getDrawable().getBounds().width()/2);
					oriBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
					cropImage2.setImageBitmap(oriBitmap);
					break;
				}
			}
		});
		
		btnCropSquare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restoreTextColor();
				lblSquare.setTextColor(getResources().getColor(R.color.GreenLight));
				btnCropSquare.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
				cropImage.needZoomTo = true;
				// Ratio folded to at most 1, so zoomScale becomes long side / short side, e.g.
				// 3000x2000 gives 1.5 either way round.
				double temp = imgRatioForWideCrop;
				if( temp > 1 )
					temp = 1/imgRatioForWideCrop;
				cropImage.zoomScale = (float)(1/temp);
				
				cropImage.setVisibility(View.VISIBLE);
				cropImage2.setVisibility(View.GONE);
				wrapImage.setVisibility(View.GONE);
				
				crop_method = CROP_SQUARE;
			}
		});
		
		btnCropOriginal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restoreTextColor();
				lblPortrait.setTextColor(getResources().getColor(R.color.GreenLight));
				btnCropOriginal.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
				
				cropImage.setVisibility(View.GONE);
				cropImage2.setVisibility(View.GONE);
				wrapImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				wrapImage.setVisibility(View.VISIBLE);
				
				crop_method = CROP_ORIGINAL;
			}
		});
		
		btnCropWide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restoreTextColor();
				lblLandscape.setTextColor(getResources().getColor(R.color.GreenLight));
				btnCropWide.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
				
				wrapImage.setVisibility(View.GONE);
				
				cropImage2.needZoomTo = true;
				// Starting zoom from the aspect ratio: 2 for landscape (above 1), 4 for ratios in
				// (0.5, 1], otherwise 6. For example, 1080x1920 (0.5625) gets 4.
				if( imgRatioForWideCrop > 1 )
					cropImage2.zoomScale = (float) 2;
				else if( imgRatioForWideCrop > 0.5 )
					cropImage2.zoomScale = (float) 4;
				else
					cropImage2.zoomScale = 6;
				cropImage2.setVisibility(View.VISIBLE);
				cropImage.setVisibility(View.GONE);
				
				crop_method = CROP_WIDE;
			}
		});
		
		imageCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wrapImage.setSelected(!wrapImage.isSelected());
			}
		});
		
	}
	
	/*
	 * draw the whole (rotated) image onto a new bitmap and save it
	 */
	protected void wrapImage() {
		// width is the longer side and imageSize is that side capped at 512. A non-positive
		// imageSize means the image has no size.
		int width = initWidth > initHeight ? initWidth : initHeight;
		int imageSize = width < MAX_WRAP_SIZE ? width : MAX_WRAP_SIZE;
		
		int move = (int) ((((initHeight - initWidth) / 2) / (float) width) * imageSize);
		
		int moveX = initWidth < initHeight ? move : 0;
		int moveY = initHeight < initWidth ? -move : 0;
		
		if( rotation_original_count%4 == 1 || rotation_original_count%4 == 3 ){
			int temp = moveY;
			moveY = moveX;
			moveX = temp;
		}
		
		Bitmap croppedImage = null;
		
		try {
			if (imageSize <= 0)
				finish();
			
			// The canvas is the size of the current oriBitmap, including any rotations, and the
			// bitmap is drawn with an identity matrix, so the output is the whole rotated image in
			// RGB_565 (no alpha).
			croppedImage = Bitmap.createBitmap(oriBitmap.getWidth(), oriBitmap.getHeight(),
					Bitmap.Config.RGB_565);
			
			Canvas canvas = new Canvas(croppedImage);
			Paint p = new Paint();
			p.setColor(Color.TRANSPARENT);
			canvas.drawRect(0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), p);
			
			Matrix matrix = new Matrix();
			
			canvas.drawBitmap(oriBitmap, matrix, null);
		} catch (OutOfMemoryError e) {
			Log.e("OOM cropping image: " + e.getMessage(), e.toString());
			System.gc();
		}
		
		saveImageToCache(croppedImage);
	}

	/**
	 * Init the views, load the image from the given uri.
	 */
	private void initView() {
		// make the draw area square (height = screen width)
		drawArea.getLayoutParams().height = DisplayParams.getDisplayParam().getScreenWidth();
		
		InputStream inputStream = null;
		try {
			double rate = ImageUtils.getImageRadio(getContentResolver(), fileUri);
			oriBitmap = ImageUtils.decodeBitmapWithOrientationMax(fileUri.getPath(), 
					DisplayParams.getDisplayParam().getScreenWidth(), 
					DisplayParams.getDisplayParam().getScreenHeight());
			// Recorded from the decoded bitmap, not the file, so the crop rectangles are in
			// decoded-bitmap pixels.
			initWidth = oriBitmap.getWidth();
			initHeight = oriBitmap.getHeight();
			
			imageCenter.setImageBitmap(oriBitmap);
			cropImage.setImageBitmap(oriBitmap, new Matrix(), (float) rate, 
					10.0F);
			
			Matrix matrix = new Matrix();
			// rotation_original is still 0 here, so temp has the loaded orientation and is what
			// the wide view starts with.
			matrix.postRotate(rotation_original,oriBitmap.getWidth()/2,oriBitmap.getWidth()/2);
			Bitmap temp = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
			
			// For example, 1920x1080 gives 1.78. Computed before any rotation.
			imgRatioForWideCrop =((float)oriBitmap.getWidth())/oriBitmap.getHeight();
			cropImage2.setImageBitmap(temp, new Matrix(), -1, 10.0F);
			
			// The wide view is sized to the full screen width with a 16:9 height.
			int height = (int) (DisplayParams.getDisplayParam().getScreenWidth() / WIDE_RATIO);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cropImage2.getLayoutParams();
		    params.width = DisplayParams.getDisplayParam().getScreenWidth();
		    params.height = height;
			cropImage2.setLayoutParams(params);
			lblPortrait.setTextColor(getResources().getColor(R.color.GreenLight));
			btnCropOriginal.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} finally {
			IOUtil.closeStream(inputStream);
		}
	}

	/**
	 * Picks the crop routine for the current mode. Only decodeRegionCrop rethrows
	 * IllegalArgumentException. The fallback crops the square view, and the wide routine swallows
	 * every error and can return null.
	 */
	private void cropImage() {
		Bitmap croppedImage;

		// Generate cropped output bitmap, preferred using region decoder
		try {
			if(crop_method == CROP_WIDE){
				croppedImage = decodeRegionCropWide(cropImage2);
			} else {
				croppedImage = decodeRegionCrop(cropImage);
			}
		} catch (IllegalArgumentException e) {
			croppedImage = inMemoryCrop(cropImage);
		}

		saveImageToCache(croppedImage);
	}

	private void saveImageToCache(Bitmap croppedImage) {
		try {
			if (croppedImage != null)
			{
				if(getIntent().getStringExtra("isPhotoEdit").equals("1")){
				}
				
				Intent i = new Intent();
				if(targetOutput != null && !targetOutput.isEmpty()){
					File tempPhoto = new File(targetOutput);
					if( tempPhoto.exists() )
						tempPhoto.delete();
					ImageUtils.saveToFile(targetOutput, false, croppedImage);
				
					i.setData(Uri.parse("file://" + targetOutput));
				} else {
					File tempPhoto = new File(FileUtils.getInst().getCacheDir() + "/" + "temp.jpg");
					if( tempPhoto.exists() )
						tempPhoto.delete();
					ImageUtils.saveToFile(FileUtils.getInst().getCacheDir() + "/" + "temp.jpg", false, croppedImage);
				
					i.setData(Uri.parse("file://" + FileUtils.getInst().getCacheDir() + "/" + "temp.jpg"));
				}
				
				setResult(RESULT_OK, i);
				
				dismissProgressDialog();
				CropPhotoActivity.this.finish();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap decodeRegionCropWide(ImageViewTouch cropImage) {
		// Maps the wide view's pan and zoom back to a 16:9 rectangle of oriBitmap pixels. width is
		// the shorter load-time side. For portrait images, scale is the view scale divided by the
		// long:short ratio; for landscape images, it is the raw view scale.
		Boolean noZoom = false;
		Boolean isLandscape = (initWidth > initHeight);
		int width = initWidth > initHeight ? initHeight : initWidth;
		int screenWidth = DisplayParams.getDisplayParam().getScreenWidth();

		float scale = cropImage.getScale() / getImageRadio();
		RectF rectf = cropImage.getBitmapRect();
		// for landscape images use the raw scale of the view
		if (isLandscape)
		{
			scale = cropImage.getScale();
		}

		// ensure crop_wide scale is correct
		if (scale >= WIDE_RATIO_MIN && scale < WIDE_RATIO_MAX) {
			// not zoomed in
			scale = 1;
			// A scale in [WIDE_RATIO_MIN, WIDE_RATIO_MAX) is read as the untouched initial zoom.
			// It is reset to 1 and the branch below keeps the 16:9 ratio.
			noZoom = true;
		} else if (scale <= 0) {
			// just in case when scale value will return 0
			scale = 1;
		} else if (scale > 1) {
			scale = (float) (scale / WIDE_RATIO);
		}
		
		int left, top, right, bottom;
		// rectf.left and rectf.top are the bitmap's on-screen offset, negative when panned.
		// Scaling by width / screenWidth / scale turns them into source pixels. Example: width
		// 1080, screen 1080, scale 1, rectf (0, -200) gives the rect 0, 200, 1080, 806.
		if (noZoom) {
			// keep the 16:9 ratio when not zoomed in
			left = -(int) (rectf.left * width / screenWidth / scale);
			right = left + (int) (width / scale);

			top = -(int) (rectf.top * width / screenWidth / scale);
			bottom = top + (int) ((right - left) / WIDE_RATIO);
		} else {
			left = -(int) (rectf.left * width / screenWidth / scale);
			top = -(int) (rectf.top * width / screenWidth / scale);
			right = left + (int) (width / scale);
			bottom = top + (int) ((right - left) / WIDE_RATIO);
			
			// After an odd number of quarter turns, scale is multiplied back by 1.78 and the
			// rectangle is recomputed from the same offsets.
			if( rotation_wide_count%4 == 1 || rotation_wide_count%4 == 3 ){
				scale = (float) (scale * WIDE_RATIO);
				left = -(int) (rectf.left * width / screenWidth / scale);
				top = -(int) (rectf.top * width / screenWidth / scale);
				right = left + (int) (width / scale);
				bottom = top + (int) ((right - left) / WIDE_RATIO);
			}
		}

		// create Rect for cropping
		Rect rect = new Rect(left, top, right, bottom);

		InputStream is = null;
		System.gc();
		Bitmap croppedImage = null;

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.outWidth = maxSize;
			option.outHeight = maxSize;

			ByteArrayOutputStream baos;
			baos = new ByteArrayOutputStream();
			// oriBitmap is re-encoded as JPEG at quality 100 in memory so the region decoder can
			// read it. The rectangle is therefore in oriBitmap's current pixels.
			oriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			is = new ByteArrayInputStream(baos.toByteArray());

			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
			croppedImage = decoder.decodeRegion(rect, option);
			
			// If oriBitmap exceeds maxSize on either side, the crop is scaled to 512 px wide with
			// its ratio kept, e.g. 1080x606 becomes 512x287.
			if( (oriBitmap.getHeight() > maxSize) || (oriBitmap.getWidth() > maxSize) ){
				int nh = (int) ( croppedImage.getHeight() * (512.0 / croppedImage.getWidth()) );
	        	croppedImage = Bitmap.createScaledBitmap(croppedImage, 512, nh, true);
			}
		} catch (Throwable e) {
		} finally {
			IOUtil.closeStream(is);
		}

		return croppedImage;
	}
	
	/**
	 * Generate cropped output bitmap using built-in BitmapRegionDecoder. This
	 * is only supported in API level 10 or above.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap decodeRegionCrop(ImageViewTouch cropImage) {
		// Square version of the region crop: both sides are width / scale, with width being the
		// shorter load-time side. Example: a 1080x1920 image on a 1080 px screen at view scale
		// 1.78 gives scale 1; with rectf.top = -400 the rect is 0, 400, 1080, 1480.
		int width = initWidth > initHeight ? initHeight : initWidth;
		int screenWidth = DisplayParams.getDisplayParam().getScreenWidth();
		float scale = cropImage.getScale() / getImageRadio();
		RectF rectf = cropImage.getBitmapRect();
		int left = -(int) ((rectf.left * width / screenWidth) / scale);
		int top = -(int) ((rectf.top * width / screenWidth) / scale);
		int right = left + (int) (width / scale);
		int bottom = top + (int) (width / scale);
		Rect rect = new Rect(left, top, right, bottom);

		InputStream is = null;
		System.gc();
		Bitmap croppedImage = null;
		
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.outWidth = 500;
			option.outHeight = 500;

			ByteArrayOutputStream baos;
			baos = new ByteArrayOutputStream();
			oriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			is = new ByteArrayInputStream(baos.toByteArray());

			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
			croppedImage = decoder.decodeRegion(rect, option);
			
			// The threshold here is a fixed 500, not maxSize. Larger source bitmaps yield a crop
			// 512 px wide.
			if( (oriBitmap.getHeight() > 500) || (oriBitmap.getWidth() > 500) ){
				int nh = (int) ( croppedImage.getHeight() * (512.0 / croppedImage.getWidth()) );
	        	croppedImage = Bitmap.createScaledBitmap(croppedImage, 512, nh, true);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Throwable e) {
		} finally {
			IOUtil.closeStream(is);
		}

		return croppedImage;
	}

	/**
	 * Long side over short side, always 1 or more for a sized image, e.g. 1920x1080 gives 1.78.
	 * Float division means a zero side yields Infinity or NaN rather than an exception.
	 */
	private float getImageRadio() {
		return (float) Math.max(initWidth, initHeight)
				/ Math.min(initWidth, initHeight);
	}

	/**
	 * Generate cropped output bitmap using Canvas.drawBitmap().
	 */
	private Bitmap inMemoryCrop(ImageViewTouch cropImage) {
		// Draws oriBitmap onto a width x width RGB_565 canvas, scaled by view scale / image ratio
		// and shifted by the view offset converted to source pixels. This is the same mapping
		// decodeRegionCrop uses, done with a matrix instead of a rect.
		int width = initWidth > initHeight ? initHeight : initWidth;
		int screenWidth = DisplayParams.getDisplayParam().getScreenWidth();

		System.gc();
		Bitmap croppedImage = null;
		try {
			croppedImage = Bitmap.createBitmap(width, width,
					Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(croppedImage);
			float scale = cropImage.getScale();
			RectF srcRect = cropImage.getBitmapRect();

			Matrix matrix = new Matrix();
			matrix.postScale(scale / getImageRadio(), scale / getImageRadio());
			matrix.postTranslate(srcRect.left * width / screenWidth, srcRect.top * width / screenWidth);

			canvas.drawBitmap(oriBitmap, matrix, null);
		} catch (OutOfMemoryError e) {
			Log.e("OOM cropping image: " + e.getMessage(), e.toString());
			System.gc();
		}

		return croppedImage;
	}
}
