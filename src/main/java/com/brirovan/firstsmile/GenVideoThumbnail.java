/*
 * Extracts video frames in the background for a timeline strip and sends each one as a bitmap in
 * its own local broadcast. One frame is taken every controlHeight pixels, from drawedPixel up to
 * but not including timelineWidth. Each pixel position is turned into seconds with SecondPerPx.
 */
package com.brirovan.firstsmile;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class GenVideoThumbnail extends IntentService {

	
	public static final String BROADCAST_VIDEO_THUMBNAILS
	= "BROADCAST_VIDEO_THUMBNAILS";
	
	private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	private String VIDEO_PATH="";	
	
	private int controlHeight=225;
	private int timelineWidth=0;
	private double SecondPerPx=0;  //Convert second per 1px
	
	// Each thumbnail bitmap is broadcast separately

	public GenVideoThumbnail() {
	  super("GenVideoThumbnail");
	  
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		VIDEO_PATH=intent.getStringExtra("VIDEO_PATH");
		controlHeight=intent.getIntExtra("controlHeight",225);
		
		timelineWidth=intent.getIntExtra("timelineWidth",0);
		SecondPerPx=intent.getDoubleExtra("SecondPerPx",0);
		int drawedPixel=intent.getIntExtra("drawedPixel",0);
		
		
		retriever.setDataSource(VIDEO_PATH);
		// With drawedPixel 0, a width of 700, a height of 225 and 0.2 s per pixel, the loop visits
		// pixels 0, 225, 450 and 675, which give 0, 45, 90 and 135 seconds.
		for (int i = drawedPixel; i < timelineWidth; i=i+controlHeight) {
			int second = (int) (i * SecondPerPx);
			
			broadcastThumbBySecond(second);
		}
		
		
		
	}
	
	@Override
	public void onDestroy() {
		try {
			retriever.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void broadcastThumbBySecond(int second) {
	    try
	       {
	    		  // Seconds are converted to microseconds; OPTION_CLOSEST_SYNC returns the nearest
	    		  // key frame, which can fall away from the exact second.
	    		  Bitmap myBitmap = retriever.getFrameAtTime(second*1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
	    	  
	    	  Intent sendBroadCast = new Intent(BROADCAST_VIDEO_THUMBNAILS);
			  sendBroadCast.putExtra("bitmap", myBitmap);
			  // send broadcast
			  LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendBroadCast);

	       }
	    catch (Exception ex)
	       {
	    	  Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" +ex);
	       }
	}
}
