/*
 * Plays one Uri on a single MediaPlayer behind a small state machine of IDLE, PREPARING, READY,
 * BUFFERING and ENDED. Each state change, together with the playWhenReady flag, is reported to
 * every listener. prepare sets the data source and prepares asynchronously. onPrepared then
 * applies any seek stored while unprepared and starts playback if playWhenReady is set, so callers
 * may seek and ask for playback before preparation ends. An error resets the MediaPlayer to IDLE.
 * release drops the player and the listeners, after which the calls that need the MediaPlayer do
 * nothing.
 */
package com.brirovan.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.widget.MediaController;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video player for a single Uri, played by Android's MediaPlayer. Listeners get the playback
 * state, errors and the video size; getPlayerControl gives the play/pause control.
 */
public class ExoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        /**
         * This player always passes 0 for the rotation and 1 for the pixel ratio.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * What to play: the content Uri and the Context that resolves it.
     */
    public static class RendererBuilder {
        private final Context context;
        private final Uri uri;

        public RendererBuilder(Context context, Uri uri) {
            // Keeping the application context when there is one stops the builder from holding on
            // to an activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.uri = uri;
        }
    }

    public static RendererBuilder getRendererBuilder(Context context, Uri uri) {
        return new RendererBuilder(context, uri);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * A copy-on-write list lets listeners be added or cleared while a notification loop iterates,
     * with no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final PlayerControl playerControl = new PlayerControl();
    private MediaPlayer mediaPlayer;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady = false;
    /**
     * -1 means no seek is pending; a stored 0 still counts and is applied in onPrepared.
     */
    private long pendingSeek = -1;

    public ExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        // Preparation runs only from IDLE. Once out of it, calls are ignored until an error brings
        // the state back to IDLE.
        if (mediaPlayer == null || playbackState != STATE_IDLE)
            return;
        try {
            mediaPlayer.setDataSource(rendererBuilder.context, rendererBuilder.uri);
            // PREPARING is reported before prepareAsync, so listeners see it ahead of the READY
            // that onPrepared sends.
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_IDLE);
            for (Listener listener : listeners)
                listener.onError(e);
        }
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null)
            mediaPlayer.setSurface(surface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // A change of the flag is reported even while unprepared; state changes made in the block
        // below report themselves.
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (isPrepared()) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                // Starting from ENDED moves back to READY first; MediaPlayer.start after
                // completion plays from the beginning.
                if (playbackState == STATE_ENDED)
                    setState(STATE_READY);
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed)
            notifyState();
    }

    public void seekTo(long positionMs) {
        if (isPrepared()) {
            if (playbackState == STATE_ENDED)
                setState(STATE_READY);
            mediaPlayer.seekTo((int) positionMs);
        } else {
            // Before preparation a seek is only stored, and only the latest one is kept.
            pendingSeek = positionMs;
        }
    }

    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        if (!isPrepared())
            return pendingSeek > 0 ? pendingSeek : 0;
        if (playbackState == STATE_ENDED)
            return mediaPlayer.getDuration();
        return mediaPlayer.getCurrentPosition();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playbackState = STATE_IDLE;
        // With the listeners gone, later state reports reach no one.
        listeners.clear();
    }

    private boolean isPrepared() {
        // IDLE and PREPARING are excluded, so duration and position are read from MediaPlayer only
        // after onPrepared.
        return mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_BUFFERING || playbackState == STATE_ENDED);
    }

    private void setState(int state) {
        // Repeated states are dropped, so listeners get one call per real change.
        if (playbackState == state)
            return;
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (Listener listener : listeners)
            listener.onStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(STATE_READY);
        if (pendingSeek >= 0) {
            // The seek comes before start, so playback begins at the saved position.
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        if (playWhenReady)
            mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Exception e = new Exception("MediaPlayer error " + what + " (" + extra + ")");
        // reset returns MediaPlayer to its idle state. Listeners hear the error before the IDLE
        // change, which lets prepare run again. Returning true marks the error as handled, so
        // onCompletion is not called for it.
        mp.reset();
        for (Listener listener : listeners)
            listener.onError(e);
        setState(STATE_IDLE);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A zero size means the size is not known yet; it is skipped so listeners never get a zero
        // height.
        if (width == 0 || height == 0)
            return;
        for (Listener listener : listeners)
            listener.onVideoSizeChanged(width, height, 0, 1f);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // BUFFERING_START is ignored while idle or preparing, and BUFFERING_END returns to READY
        // only from BUFFERING.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && isPrepared()) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING) {
            setState(STATE_READY);
        }
        return false;
    }

    /**
     * Play/pause control over the same player; start after the end plays again from the start.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) ExoPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) ExoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            ExoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Reflects the requested playback, not MediaPlayer.isPlaying. It stays true while
            // buffering with playWhenReady set and turns false once ENDED.
            return playWhenReady && isPrepared() && playbackState != STATE_ENDED;
        }

        @Override
        public int getBufferPercentage() {
            // There is no real buffer level; once prepared, 100 is reported.
            return isPrepared() ? 100 : 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    }
}
