/*
 * Plays one looping raw sound through a single static MediaPlayer shared by every caller, and can
 * set the music stream to half volume.
 */
package com.brirovan.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brirovan.firstsmile.R;

public class PlayRing {
    private static MediaPlayer player;

    public static void play(Context context){
        // Releasing the previous player first keeps only one loop playing.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(context, R.raw.birds_chirping);
        player.setLooping(true);
        player.start();
    }

    public static void stop(){
        // The player is stopped but not released; the next play call releases it.
        if (player != null)
            player.stop();
    }
    public static void setMediaVolumeToHalf(Context context){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division, e.g. a maximum of 15 gives 7; flags 0 shows no volume UI.
        int half_vol = max_vol / 2;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, half_vol, 0);
    }
}
