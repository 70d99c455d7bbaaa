package com.brirovan.vidcompress.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.builder.Fragmenter;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts an mp4 between two times without re-encoding: the samples of every track between the
 * times are copied into a new mp4.
 */
public class MediaController {

    private static volatile MediaController instance;

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null)
                    instance = new MediaController();
            }
        }
        return instance;
    }

    /**
     * start and end are in milliseconds; a negative start means the beginning and a negative or
     * zero end means the end of the video. The start moves back to the key frame at or before it,
     * so the cut plays from its first frame. width and height are the source size, kept as they
     * are. rotation is written into the video track when the source track has no rotation of its
     * own. Returns the path of cacheFile, or "" when the video could not be cut.
     */
    public String convertVideo(String sourcePath, long startTime, long endTime, File cacheFile, int width, int height, int rotation) {
        FileOutputStream fos = null;
        List<Track> tracks = null;
        try {
            Movie movie = MovieCreator.build(sourcePath);
            tracks = movie.getTracks();

            double start = startTime > 0 ? startTime / 1000.0 : 0;
            double end = endTime > 0 ? endTime / 1000.0 : Double.MAX_VALUE;
            if (end <= start)
                return "";

            for (Track track : tracks) {
                long[] sync = track.getSyncSamples();
                if ("vide".equals(track.getHandler()) && sync != null && sync.length > 0) {
                    start = syncTimeAtOrBefore(track, start);
                    break;
                }
            }

            List<Track> cut = new ArrayList<Track>();
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                long startTicks = Math.round(start * timescale);
                long endTicks = end == Double.MAX_VALUE ? Long.MAX_VALUE : Math.round(end * timescale);
                long fromSample = -1;
                long toSample = durations.length;
                long ticks = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (fromSample < 0 && ticks >= startTicks)
                        fromSample = i;
                    if (ticks >= endTicks) {
                        toSample = i;
                        break;
                    }
                    ticks += durations[i];
                }
                if (fromSample < 0 || fromSample >= toSample)
                    continue;
                if ("vide".equals(track.getHandler()) && rotation != 0
                        && Matrix.ROTATE_0.equals(track.getTrackMetaData().getMatrix()))
                    track.getTrackMetaData().setMatrix(rotationMatrix(rotation));
                cut.add(new CroppedTrack(track, fromSample, toSample));
            }
            if (cut.isEmpty())
                return "";

            Movie result = new Movie();
            result.setMatrix(movie.getMatrix());
            for (Track track : cut)
                result.addTrack(track);

            File parent = cacheFile.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            DefaultMp4Builder builder = new DefaultMp4Builder();
            builder.setFragmenter(new ChunkFragmenter());
            Container out = builder.build(result);
            fos = new FileOutputStream(cacheFile);
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);
            fc.close();
            fos.close();
            fos = null;
            return cacheFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            cacheFile.delete();
            return "";
        } finally {
            if (tracks != null) {
                for (Track track : tracks) {
                    try {
                        track.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private double syncTimeAtOrBefore(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        long timescale = track.getTrackMetaData().getTimescale();
        long limit = Math.round(time * timescale);
        long result = 0;
        long ticks = 0;
        int syncIndex = 0;
        for (int i = 0; i < durations.length && syncIndex < sync.length; i++) {
            if (sync[syncIndex] == i + 1) {
                if (ticks > limit)
                    break;
                result = ticks;
                syncIndex++;
            }
            ticks += durations[i];
        }
        return (double) result / timescale;
    }

    private Matrix rotationMatrix(int rotation) {
        switch ((rotation % 360 + 360) % 360) {
            case 90:
                return Matrix.ROTATE_90;
            case 180:
                return Matrix.ROTATE_180;
            case 270:
                return Matrix.ROTATE_270;
            default:
                return Matrix.ROTATE_0;
        }
    }

    /**
     * Puts about one second of samples in each chunk. The library's default chunking leaves a
     * video track shorter than its two-second target with no chunk at all.
     */
    private static class ChunkFragmenter implements Fragmenter {

        @Override
        public long[] sampleNumbers(Track track) {
            long[] durations = track.getSampleDurations();
            long timescale = track.getTrackMetaData().getTimescale();
            List<Long> starts = new ArrayList<Long>();
            long ticks = 0;
            for (int i = 0; i < durations.length; i++) {
                if (i == 0 || ticks >= timescale) {
                    starts.add((long) i + 1);
                    ticks = 0;
                }
                ticks += durations[i];
            }
            long[] result = new long[starts.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = starts.get(i);
            return result;
        }
    }
}
