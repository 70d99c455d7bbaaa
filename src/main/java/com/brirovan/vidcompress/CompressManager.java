/*
 * Reads a video's properties once, when the object is built, and later compresses that video off
 * the main thread. The constructor parses the MP4 with mp4parser to get file size, dimensions,
 * duration and per-track bitrates, and asks MediaMetadataRetriever for the rotation.
 * VideoTimelineView uses the bitrate getters to estimate trimmed sizes. setTrim stores a time
 * range, and compressVideo copies that range and the cache file into a shared CompressInfo before
 * starting a VideoCompressor task. The task hands the dimensions and rotation to MediaController
 * and reports start and finish through the CompressListener.
 */
package com.brirovan.vidcompress;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.brirovan.vidcompress.file.FileUtils;
import com.brirovan.vidcompress.video.MediaController;

import java.io.File;

public class CompressManager {

    /**
     * Set by compressVideo and read by the task callbacks, so a running task reports to whichever
     * listener was passed in last.
     */
    CompressListener mainListener;

    private String VIDEO_PATH;
    private File videoFile;
    private double originalWidth = 0;
    private double originalHeight = 0;
    private int originalRotation = 0;
    private long originalDuration = 0;
    private long originalTimescale = 0;

    private double originalBitRate = 0;
    private double originalSeconds = 0;
    private double originalFileSize = 0;
    private double audioBitRate = 0;
    /**
     * A value of -1 means setTrim was never called; either way the value passes unchanged to
     * convertVideo.
     */
    private long outputStartTime = -1;
    private long outputEndTime = -1;

    private AsyncTask currentCompressing;

    CompressInfo object = new CompressInfo();


    public CompressManager(String originalVideo) {
        VIDEO_PATH = originalVideo;
        initVideoMETA();
    }

    private void initVideoMETA() {
        try {
            videoFile = new File(VIDEO_PATH);
            if (videoFile.exists()) {
                // Converts bytes to megabytes, so 5,242,880 bytes gives 5.0.
                originalFileSize = videoFile.length() / 1024.0 / 1024.0;

                Movie movie = MovieCreator.build(VIDEO_PATH);
                for (Track t : movie.getTracks()) {

                    // "soun" and "vide" are the MP4 handler types for audio and video. If there
                    // are several tracks of one kind, the last one seen wins.
                    if (t.getHandler().equals("soun")) {
                        audioBitRate = getBitrateFromTrack(t);
                    }

                    if (t.getHandler().equals("vide")) {
                        originalWidth = t.getTrackMetaData().getWidth();
                        originalHeight = t.getTrackMetaData().getHeight();
                        originalBitRate = getBitrateFromTrack(t);
                        originalDuration = t.getDuration();
                        originalTimescale = t.getTrackMetaData().getTimescale();
                    }
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String rotation;
                try {
                    retriever.setDataSource(VIDEO_PATH);
                    rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource
                    // throws.
                    retriever.release();
                }
                // When no rotation is reported, originalRotation stays 0.
                if (rotation != null) {
                    originalRotation = Integer.valueOf(rotation);
                }
                // A duration of 90000 at timescale 30000 gives 3.0 seconds.
                originalSeconds = (double) originalDuration / (double) originalTimescale;
            }
        } catch (Exception ex) {
            // A parse failure is only printed. Fields set before the failure keep their values and
            // the rest stay 0.
            ex.printStackTrace();
        }
    }

    public void compressVideo(File cache, CompressListener listener) {
        mainListener = listener;

        object.sTime = outputStartTime;
        object.eTime = outputEndTime;
        object.cacheFile = cache;

        // AsyncTask runs onPreExecute at once on the calling thread, so this must be called from
        // the main thread.
        currentCompressing = new VideoCompressor().execute(object);
    }

    public void stopCompress() {
        // Needs compressVideo to have run first, since that is where currentCompressing is
        // assigned. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so onFinish
        // is not reached.
        currentCompressing.cancel(true);
    }

    public double getOriginalBitRate() {
        return originalBitRate;
    }

    public double getOutputBitRate() {
        // A fixed target of 780,000 bits per second; VideoTimelineView adds the audio rate to this
        // to predict output size.
        return 780000.0;
    }

    public double getAudioBitRate() {
        return audioBitRate;
    }

    public double getOriginalSeconds() {
        return originalSeconds;
    }

    public double getOriginalWidth() {
        return originalWidth;
    }

    public double getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalRotation() {
        return originalRotation;
    }

    public double getOriginalFileSize() {
        return originalFileSize;
    }

    public String getOriginalPath() {
        return VIDEO_PATH;
    }

    public void setTrim(long starting, long ending) {
        outputStartTime = starting;
        outputEndTime = ending;
    }

    private long getBitrateFromTrack(Track track) {
        long bitrate = 0;
        try {
            for (Sample sample : track.getSamples()) {
                bitrate += sample.getSize();
            }
            // Total bytes divided by track seconds, then times 8 for bits. For example, 1,000,000
            // bytes over duration 10000 at timescale 1000 is 100,000 bytes/s, which gives 800,000
            // bps. The division truncates before the multiply.
            bitrate = (long) (bitrate / ((double) track.getDuration() / (double) track.getTrackMetaData().getTimescale()));
            bitrate *= 8;
        } catch (Exception ex) {
            ex.printStackTrace();
            bitrate = 0;
        }
        return bitrate;
    }

    class VideoCompressor extends AsyncTask<CompressInfo, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create application directory to store compressed videos
            FileUtils.createApplicationFolder();

            mainListener.onStart();
        }

        @Override
        protected String doInBackground(CompressInfo... object) {
            long startTime = object[0].sTime;
            long endTime = object[0].eTime;

            // Width and height are truncated to int, and the path convertVideo returns becomes the
            // task result passed to onFinish.
            String finalPath = MediaController.getInstance().convertVideo(videoFile.getPath(), startTime, endTime, object[0].cacheFile, (int) originalWidth, (int) originalHeight, originalRotation);

            return finalPath;
        }

        @Override
        protected void onPostExecute(String finishPath) {
            super.onPostExecute(finishPath);

            mainListener.onFinish(finishPath);
        }
    }

    public interface CompressListener {
        void onStart();
        void onUpdate();
        void onFinish(String finishPath);
    }

    /**
     * A non-static inner class, so each instance is tied to a CompressManager. sTime and eTime
     * carry the trim range in whatever units setTrim received.
     */
    public class CompressInfo {
        public File cacheFile;
        public long sTime;
        public long eTime;
    }
}
