/*
 * Turns the incoming video and cover references into URLs and hands them straight to
 * ExoPlayerActivity for playback. Values that are not already valid URLs are rewritten by
 * SkyzImage, and this activity finishes as soon as it is paused, so it does not remain in the back
 * stack behind the player.
 */
package com.brirovan.firstsmile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brirovan.exoplayer.ExoPlayerActivity;
import com.brirovan.firstsmile.common.SkyzImage;

public class VideoPlayActivity extends BaseActivity
{
	VideoView vv;
	String urlVideo;
	String urlPhoto;
	ProgressBar progressBarWait;
	MediaController controller;
	Drawable mActionBarBackgroundDrawable;
	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		
		// Both extras are read as given; only values that fail URLUtil.isValidUrl are transformed.
		urlVideo = getIntent().getStringExtra("video_link");
		urlPhoto = getIntent().getStringExtra("cover_img");
	    
		if(!URLUtil.isValidUrl(urlVideo))
        {
        	urlVideo = SkyzImage.VideoTransformation(urlVideo);
			Log.d("Test", urlVideo);
        }
        if(!URLUtil.isValidUrl(urlPhoto))
        {
        	urlPhoto = SkyzImage.ImageTransformation(urlPhoto, -1, -1);
			Log.d("Test", urlPhoto);
        }
        RedirectToExoPlayer(urlVideo, urlPhoto);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Opening ExoPlayerActivity pauses this one, so it closes at that point and leaving the
		// player returns to the screen before it.
		finish();
	}
	
	private void RedirectToExoPlayer(String videoLink, String imageLink)
	{
		// The video link is sent both as the intent data and as "content_id"; the cover link goes
		// as "content_id2".
		Intent mpdIntent = new Intent(this, ExoPlayerActivity.class)
		.setData(Uri.parse(videoLink))
		.putExtra("content_id", videoLink)
		.putExtra("content_id2", imageLink)
		.putExtra("content_type", 3);
		
		startActivity(mpdIntent);
	}
	
	/**
	 * Plays urlVideo in vv with a MediaController. The wait spinner is hidden and playback starts
	 * once the player is prepared, and on completion show(0) keeps the controls on screen until
	 * they are hidden.
	 */
	private void initVideo()
	{
		controller=new MediaController(this);
		vv.setVideoURI(Uri.parse(urlVideo));
		vv.setMediaController(controller);

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
			
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				progressBarWait.setVisibility(ProgressBar.GONE);
				mp.start();
				controller.show();
			}
		});
		
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) {
				controller.show(0);
			}
		});
	}
}
