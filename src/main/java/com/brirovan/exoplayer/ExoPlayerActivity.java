/*
 * A new player is built on every resume and released on every pause. The position saved between
 * them goes back in through seekTo, so it is applied once preparation finishes. The video surface
 * comes from the TextureView: it is attached at resume if the texture is already available,
 * otherwise when it becomes available. Each video size report hides the cover and sets the frame's
 * aspect ratio, and any player error shows an alert.
 */
package com.brirovan.exoplayer;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.brirovan.firstsmile.BaseActivity;
import com.brirovan.firstsmile.R;

/**
 * Plays the video whose URI is the intent data, full screen, with the cover image of the extra
 * "content_id2" until the first frame is known. A tap pauses and resumes.
 */
public class ExoPlayerActivity extends BaseActivity implements ExoPlayer.Listener, TextureView.SurfaceTextureListener {

    private ExoPlayer player;
    private long playerPosition = 0;
    private TextureView textureView;
    private AspectRatioFrameLayout videoFrame;
    private SimpleDraweeView ivCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);
        getActionBar().hide();

        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        textureView = (TextureView) findViewById(R.id.surface_view);
        textureView.setSurfaceTextureListener(this);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_cover);
        String cover = getIntent().getStringExtra("content_id2");
        // The cover is shown only when the extra holds a non-empty string.
        if (cover != null && cover.length() > 0) {
            ivCover.setImageURI(Uri.parse(cover));
        }

        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.getPlayerControl().isPlaying()) {
                    player.getPlayerControl().pause();
                } else {
                    // At the end of the clip, play again from the start.
                    if (player.getPlayerControl().getCurrentPosition() >= player.getPlayerControl().getDuration()) {
                        // Once ended, the player reports the full duration as its position, so
                        // this test holds; seeking to 0 also moves it out of ENDED before start.
                        player.seekTo(0);
                    }
                    player.getPlayerControl().start();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent's data Uri is the video to play.
        player = new ExoPlayer(ExoPlayer.getRendererBuilder(this, getIntent().getData()));
        player.addListener(this);
        // Called before prepare, so the seek is only stored and is applied in onPrepared; on the
        // first resume it is 0.
        player.seekTo(playerPosition);
        player.prepare();
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches it once it is.
        if (textureView.isAvailable()) {
            player.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // The position is read before release; for a player that never prepared, it is the
            // stored seek or 0.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onError(Exception e) {
        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
        ivCover.setVisibility(View.GONE);
        // The ratio is width × pixel ratio / height, e.g. 1280×720 at ratio 1 gives about 1.78; a
        // zero height falls back to 1.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
