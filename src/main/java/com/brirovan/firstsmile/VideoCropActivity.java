/*
 * Lets the user preview a local video, choose a trim range on a timeline and return the chosen
 * path, start and end times and size to the calling activity. readVideo, reached from the
 * "vid_link" extra or a gallery pick, creates a CompressManager, binds the timeline listener and
 * then waits for the TextureView so preparePlayer can attach an ExoPlayer to its surface.
 * onVideoSizeChanged then sizes the wrapper and rotates the texture. A local broadcast receiver
 * forwards timeline setup to GenVideoThumbnail and feeds returned bitmaps back into the timeline,
 * while a CountDownTimer moves the timeline seek bar during playback.
 */
package com.brirovan.firstsmile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.brirovan.exoplayer.ExoPlayer;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.vidcompress.CompressManager;
import com.brirovan.vidcompress.VideoTimelineView;
import com.brirovan.vidcompress.video.MediaController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoCropActivity extends Activity implements ExoPlayer.Listener, TextureView.SurfaceTextureListener
{
	/**
	 * Maximum accepted size in megabytes, checked by isSizeExceedLimit before the result is
	 * returned.
	 */
	public static int VIDEO_SIZE_LIMIT = 16; // in MB
	
	private ExoPlayer player;
	private CompressManager compressManager;
	private String VIDEO_PATH;
	
	private ProgressBar progressBar;
	private TextView lblVidSize;
	private TextView lblVidSelect;
	private TextView lblVidTimecode;
	private TextView txtDetails;
	
	private TextureView surfaceView;
	private RelativeLayout videoWrapper;
	private AspectRatioFrameLayout videoFrame;
	private MediaController mediaController;
	private VideoTimelineView videoTimelineView;
	private ImageView imgPlay;
	
	private CountDownTimer countDown;
	private Surface playerSurface;
		
	/**
	 * Trim bounds in milliseconds as last reported by the timeline; they are returned as "s_time"
	 * and "e_time".
	 */
	private long videoStartTime;
	private long videoEndTime;
	private double videoSize;
	
	/**
	 * Request code that lets onActivityResult recognise the result of the gallery picker.
	 */
	private int PICKVIDEO = 901891;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Registered before any video is read, so thumbnail broadcasts sent while the timeline is
		// set up are received; it is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverThumbnail, new IntentFilter("BROADCAST_VIDEO_THUMBNAILS"));
		
		setContentView(R.layout.activity_video_crop);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		txtDetails = (TextView) findViewById(R.id.txtDetails);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		surfaceView = (TextureView)findViewById(R.id.surface_view);
		
		videoFrame = (AspectRatioFrameLayout)findViewById(R.id.video_frame);
		videoWrapper = (RelativeLayout)findViewById(R.id.videoWrapper);
		lblVidSize = (TextView) findViewById(R.id.lblVidSize);
		lblVidSelect = (TextView) findViewById(R.id.lblVidSelect);
		lblVidTimecode = (TextView) findViewById(R.id.lblVidTimecode);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		
		videoTimelineView = (VideoTimelineView)findViewById(R.id.videoTimeLine);
		
		progressBar.setVisibility(View.INVISIBLE);
		// Tapping the video toggles playback and keeps the play icon and the seek-bar timer in
		// step with it.
		surfaceView.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				if(player != null)
				{
					if(player.getPlayerControl().isPlaying())
					{
						player.getPlayerControl().pause();
						imgPlay.setVisibility(View.VISIBLE);
						seekBarEndTimer();
					}
	            	else
	            	{
	            		// When playback stopped at the end, it rewinds to 0 so a tap replays
	            		// instead of doing nothing.
	            		if(player.getPlayerControl().getCurrentPosition() == player.getPlayerControl().getDuration())
	            			player.seekTo(0);
	            		
	            		player.getPlayerControl().start();
	            		imgPlay.setVisibility(View.INVISIBLE);
	            		seekBarStartTimer();
	            	}
				}
			}
        	
        });

		if (getIntent().hasExtra("vid_link") && getIntent().getStringExtra("vid_link") != null)
		{
			readVideo(getIntent().getStringExtra("vid_link"));
		}
	}
	
	@Override
	protected void onPause() 
	{
		
		super.onPause();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		menu.add(Menu.NONE, 1, 0, getResources().getString(R.string.NEXT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }    
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The timer and player are stopped here so no tick or player callback reaches views of a
		// destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverThumbnail);
		seekBarEndTimer();
		if (player != null)
			player.release();
		if (playerSurface != null)
			playerSurface.release();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		boolean fRet = true;
		
		switch (item.getItemId()) 
    	{
			// Id 1 is the Next item added in onCreateOptionsMenu; an oversized selection shows a
			// toast and keeps the activity open.
			case 1: 
			{
				if(isSizeExceedLimit())
					createAlert();
				else
				{
					Intent returnIntent = new Intent();
					returnIntent.putExtra("vid_path", VIDEO_PATH);
					returnIntent.putExtra("s_time", videoStartTime);
					returnIntent.putExtra("e_time", videoEndTime);
					returnIntent.putExtra("vid_size", videoSize);
					
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				break;
			}
			case android.R.id.home: 
			{
			    // Goes through the confirmation dialog in onBackPressed instead of closing
			    // directly.
			    onBackPressed();
			    break;
			}
			default:  
				fRet = super.onOptionsItemSelected(item);
				break;
    	}
    	
    	return fRet;
    }
	
	private void seekBarStartTimer()
	{
		// Runs for the remaining playback time and refreshes the seek bar every 500 ms. Each call
		// creates a new timer and countDown keeps only the latest one, which is the one
		// seekBarEndTimer cancels.
		countDown = new CountDownTimer(player.getDuration() - player.getCurrentPosition(), 500) 
	    {
	         public void onTick(long millisUntilFinished) 
	         {
	        	 videoTimelineView.onUpdateSeekBar(player.getCurrentPosition());
	         }

	         public void onFinish() 
	         {
	        	 videoTimelineView.onUpdateSeekBar(player.getCurrentPosition());
	         }
	        
	      }.start();
	}
	
	private void seekBarEndTimer()
	{
		if(countDown != null)
			countDown.cancel();
	}
	
	private void importVideoFromGallery()
	{
		//calling a built-in video picker for user to select video from gallery
		Intent pickMedia = new Intent(Intent.ACTION_GET_CONTENT);
		pickMedia.setType("video/*"); //set the filter to video
		startActivityForResult(pickMedia, PICKVIDEO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICKVIDEO && resultCode == RESULT_OK) 
		{
		    //track the video location selected by user
		    Uri selectedVideoLocation = data.getData();
		    // getPath turns the content URI into a file path, because readVideo and
		    // CompressManager take a path string.
		    readVideo(getPath(selectedVideoLocation));
		}
	}
	
	private void showVideoHint()
	{
		String dialogTitle = getResources().getString(R.string.AlertDialog_videoSizeHint);
        String dialogContent = getResources().getString(R.string.AlertDialog_videoSizeHint_desc);
        String btnCancelText = getResources().getString(R.string.AlertDialog_keep);
        String btnConfirmText = getResources().getString(R.string.Btn_OK);
        
        final CustomEditDialog dialog = new CustomEditDialog(this, dialogTitle, dialogContent, "", btnCancelText, btnConfirmText, false);
        
    	dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener()
    	{
    		@Override
    		public void onDialogConfirmClick(String resultTxt) 
    		{
    			dialog.dismiss();
    		}
    	});
    	dialog.show();
    	
    	// Called after show(), leaving only the OK button on the hint dialog.
    	dialog.hideNegativeButton();
	}
	
	private BroadcastReceiver mReceiverThumbnail = new BroadcastReceiver()
	{
	      @Override
	      public void onReceive(Context context, Intent intent)
	      {
	    	  // Broadcasts carrying "init" start the thumbnail service with the timeline geometry;
	    	  // any other broadcast is taken as one finished thumbnail. Missing extras default to
	    	  // 0, or 225 for controlHeight.
	    	  if(intent.hasExtra("init"))
	    	  {
	    		  Intent mIntent = new Intent(context, GenVideoThumbnail.class);
	    		  mIntent.putExtra("timelineWidth", intent.getIntExtra("timelineWidth", 0));
	    		  mIntent.putExtra("SecondPerPx", intent.getDoubleExtra("SecondPerPx", 0));
	    		  mIntent.putExtra("VIDEO_PATH", intent.getStringExtra("VIDEO_PATH"));
	    		  mIntent.putExtra("controlHeight", intent.getIntExtra("controlHeight", 225));
	    		  mIntent.putExtra("drawedPixel", intent.getIntExtra("drawedPixel", 0));
	    		  context.startService(mIntent);
	    	  }
	    	  else
	    	  {
		    	  videoTimelineView.addThumbnail(intent.getParcelableExtra("bitmap"));
	    	  }
	      }
	};
	
	private void readVideo(String path)
	{
		VIDEO_PATH = path;
		
		compressManager = new CompressManager(VIDEO_PATH);
		
		File cache = new File(path);
		long size = 0;
		if(cache.exists())
			size = cache.length();
		// Integer megabytes: 314572800 bytes gives 300, which shows the hint, while 314572799
		// bytes gives 299. A missing file counts as size 0.
		long fileSize = size / (1024 * 1024);
		
		if(fileSize >= 300)
			showVideoHint();
		
		videoTimelineView.setVideoPath(compressManager, this, new VideoTimelineView.TimelineListenner() 
		{
			@Override
			public void onUpdateSelection(double sizeInKB, String trimSize, String startTime, String endTime, String totalDuration, long sTime, long eTime, String type) 
			{
                String totalString = "";
                // Whole seconds in the selection: sTime 5000 and eTime 130500 give 125 s, shown as
                // "2 min 5 sec". Zero parts are left out, so 120 s shows "2 min " and anything
                // under a second shows an empty label.
                int totalDurationSec = (int) ((eTime - sTime) / 1000);
                int min = totalDurationSec / 60;
                if(min > 0)
                	totalString += min + " min ";

                int sec = totalDurationSec % 60;
                if(sec > 0)
                   totalString += sec + " sec";
                
                videoStartTime = sTime;
                videoEndTime = eTime;
                videoSize = sizeInKB;
				
				lblVidTimecode.setText(totalString);
				lblVidSelect.setText(startTime + " - " + endTime);
				lblVidSize.setText(trimSize);
				
				// Keeps the compressor's trim range equal to the selection shown.
				compressManager.setTrim(sTime, eTime);
				
				// Only moves playback for "START" updates, so the preview jumps to the new start
				// point.
				if(player != null && type.equals("START"))
		        {
					player.seekTo(sTime);
		        }
			}
			
			@Override
			public void onUpdateSeekbar(long time) 
			{
				if(player != null)
		        {
					player.seekTo(time);
		        }
			}
		});
		
		// Set last, so a player is built only once a path exists and the texture becomes
		// available.
		surfaceView.setSurfaceTextureListener(this);
	}
	
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
	}
	
	@Override
	public void onError(Exception e) {
	}
	
	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
		
		// With an unapplied 90 or 270 degree rotation the decoded frame is sideways, so width and
		// height are swapped. A 1920x1080 stream with 90 becomes 1080x1920 and heightRatio 1.78.
		if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270)
		{
			int rotatedWidth = height;
			int rotatedHeight = width;
			width = rotatedWidth;
			height = rotatedHeight;
		}
		
		double heightRatio = (double) height / width;
		
		int originalRotation = compressManager.getOriginalRotation();
		// Any portrait frame is handled like a 90 degree rotation: the wrapper becomes a square as
		// wide as the screen.
		if(height > width)
			originalRotation = 90;
		
		if(originalRotation == 90)
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) videoWrapper.getLayoutParams();
			vParams.height = displaymetrics.widthPixels;
			vParams.width = displaymetrics.widthPixels;
			videoWrapper.setLayoutParams(vParams);
		}
		else
		{
			RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) videoWrapper.getLayoutParams();
			vParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			vParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			videoWrapper.setLayoutParams(vParams);
		}
		
		// A zero height would divide by zero, so the ratio falls back to 1.
		videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
		
		if(unappliedRotationDegrees > 0)
			correctVideoOrientation(unappliedRotationDegrees, heightRatio);
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		
		// Starts paused, because playback begins only when the user taps the video.
		preparePlayer(false, Uri.parse(VIDEO_PATH));
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false leaves release of the SurfaceTexture to the app instead of the
		// TextureView.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	private void preparePlayer(boolean playWhenReady, Uri contentUri)
	{
		// The old player and surface are released first, so reading another video does not keep
		// two decoders or surfaces alive.
		if (player != null) 
			player.release();
		
		player = new ExoPlayer(ExoPlayer.getRendererBuilder(this, contentUri));
		player.addListener(this);
		player.prepare();
		
		if (playerSurface != null)
			playerSurface.release();
		playerSurface = new Surface(surfaceView.getSurfaceTexture());
		player.setSurface(playerSurface);
		player.setPlayWhenReady(playWhenReady);
	}
	
	private void correctVideoOrientation(int degree, double heightRatio)
    {	
		int width;
		int height;
		
		// Taller than wide: the wrapper's explicit square size is used, so on a 1080 px screen
		// with ratio 1.78 the content is 607 px wide and 1080 px high.
		if(heightRatio > 1.0)
		{
			width = (int) ((double)videoWrapper.getLayoutParams().width / heightRatio);
			height = videoWrapper.getLayoutParams().height;
		}
		else
		{
			int wrapperWidth = videoWrapper.getLayoutParams().width;
			// Layout constants such as MATCH_PARENT are negative, so the laid-out width is used instead.
			if(wrapperWidth < 0)
				wrapperWidth = videoWrapper.getWidth();
			width = wrapperWidth;
			height = (int) (wrapperWidth * heightRatio);
		}
		
	    // Rotation and scaling pivot on the content centre so the picture stays centred in the
	    // view.
	    float px = width / 2f;
	    float py = height / 2f;

		Matrix transform = new Matrix();
		transform.postRotate(degree, px, py);
		
		if(degree == 90 || degree == 270)
		{
			float viewRatio = (float)height / width;
			// After a quarter turn the axes swap, so x is scaled by width/height and y by
			// height/width to fit the rotated picture back into the view.
			transform.postScale((1.0f / viewRatio), viewRatio, px, py);
		}
		
		surfaceView.setTransform(transform);
    }
	
	private void createAlert()
	{
		Toast.makeText(VideoCropActivity.this, "File size exceed 16MB", Toast.LENGTH_LONG).show();
	}
	
	//Return true if file size exceed 16MB
	private boolean isSizeExceedLimit()
	{		
		// Strictly greater than the limit: a quotient of exactly 16 is accepted.
		double fileSizeInMB = videoSize / (1024 * 1024);
		return fileSizeInMB > VIDEO_SIZE_LIMIT;
	}
	
	private void compressVideo()
	{
    	// Output goes to a timestamped file under external storage, for example
    	// VIDEO_20240101_120000.mp4, so separate runs produce different file names.
    	final File cache = new File(Environment.getExternalStorageDirectory() + File.separator + "FirstSmile/compress/", "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
		compressManager.compressVideo(cache, new CompressManager.CompressListener() {
			
			@Override
			public void onUpdate() {

			}
			
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
				// Polls the output file once a second while compression runs.
				monitorFileSize(cache.getPath(), 1000);
				
			}
			
			@Override
			public void onFinish(String f) 
			{
				// An empty path only hides the progress bar; otherwise the compressed file is
				// loaded as the new video and the details text is appended to.
				if(!f.equals(""))
				{
					readVideo(f);
					txtDetails.setText(txtDetails.getText().toString() + "\n" + "COMPRESSION DONE!");
				}
				
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private String getPath(Uri uri) {

	    String selectedImagePath = null;

	    // fall back to the raw uri path if the content query fails
	    try
	    {
	    	String[] projection = {MediaStore.Video.Media.DATA};
	    	Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	    	// A null cursor leaves the path null, and readVideo then gets null.
	    	if (cursor != null) {
	    	    try {
	    	        int column_index = cursor
	    	          .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
	    	        // Reads the first row only; the picker result points at a single item.
	    	        cursor.moveToFirst();
	    	        selectedImagePath = cursor.getString(column_index);
	    	    } finally {
	    	        cursor.close();
	    	    }
	    	}
	    }
	    catch(Exception e)
	    {
	    	selectedImagePath = uri.getPath();
	    }
	    
	    return selectedImagePath;
	}
	
	private long previousSize;
	private int repeatCount = 0;
	
	public void monitorFileSize(final String path, final int time_ms)
	{
	    File cache = new File(path);
	    
	    // Each poll with an unchanged length adds to repeatCount, which is not reset when the
	    // length changes, so polling stops after three unchanged readings in total.
	    if(previousSize == cache.length())
	    	repeatCount++;
	    
	    previousSize = cache.length();
	    
	    if(repeatCount < 3)
	    {
		    Handler handler = new Handler();
		    
		    handler.postDelayed(new Runnable() {
		    	
		    	@Override
		    	public void run() {
		    		monitorFileSize(path, time_ms);
		    	}
		    }, time_ms);
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		// Back does not close the screen directly: finish runs only when the user confirms the
		// dialog.
		String dialogTitle = getResources().getString(R.string.AlertDialog_cancelSelection);
        String dialogContent = getResources().getString(R.string.AlertDialog_cancelSelection_desc);
        String btnCancelText = getResources().getString(R.string.BtnNO);
        String btnConfirmText = getResources().getString(R.string.BtnYES);
        
        boolean showEditField = false;
        final CustomEditDialog dialog = new CustomEditDialog(this, dialogTitle, dialogContent, "", btnCancelText, btnConfirmText, showEditField);
        
    	dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener()
    	{
    		@Override
    		public void onDialogConfirmClick(String resultTxt) 
    		{
    			dialog.dismiss();
    			finish();
    		}
    	});
    	dialog.show();
	}
}
