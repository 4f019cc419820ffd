package com.mediaCut.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.tortetec.util.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The trimmer's work: the length of a video, cutting a span of it into a new file, and a frame of
 * it as a thumbnail.
 */
public class TrimVideoUtil {

    /** The video's length in ms (its longest track), 0 when it cannot be read. */
    public static long getDuration(String videoPath) {
        // Checked first: isoparser does not come back on a file that is not ISO boxes.
        if (!isIsoFile(videoPath)) {
            return 0;
        }
        try (FileDataSourceImpl source = new FileDataSourceImpl(videoPath)) {
            long duration = 0;
            for (Track track : MovieCreator.build(source).getTracks()) {
                // Track units to ms, multiplying before dividing: 900000 units at timescale 90000
                // give 10000 ms.
                duration = Math.max(duration, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
            }
            return duration;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Writes the span from startMs to endMs of the video as a new .MP4 in the movie folder, named
     * by the time like the camera's files, and returns it. Every track is cut at whole samples; the
     * start moves back to the key frame before it, so that the cut video starts with a whole picture.
     */
    public static File trim(String videoPath, long startMs, long endMs) throws IOException {
        if (!isIsoFile(videoPath)) {
            throw new IOException("not an MP4/MOV file: " + videoPath);
        }
        // The output is built and written while the source is still open, since the cropped tracks
        // read their samples from it.
        try (FileDataSourceImpl source = new FileDataSourceImpl(videoPath)) {
            Movie movie = MovieCreator.build(source);
            List<Track> tracks = new ArrayList<>(movie.getTracks());
            // The start as a count of units of a timescale: startMs in ms, or the key frame's time
            // in its track's units. Times are compared as whole numbers, so no rounding moves a cut.
            long start = startMs;
            long startScale = 1000;
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = keyFrameBefore(track, startMs);
                    startScale = track.getTrackMetaData().getTimescale();
                    break;
                }
            }
            // The tracks were copied at 201, so the loop below still reads the originals.
            movie.setTracks(new ArrayList<Track>());
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                // Both default to the sample count. A start past the last sample leaves the track
                // empty, and an end past it keeps the track to its end.
                long from = durations.length;
                long to = durations.length;
                long time = 0;
                for (int i = 0; i < durations.length; i++) {
                    // Cross-multiplied so that no division rounds. Sample time 45000 at 90000
                    // against 500 at 1000 gives 45000000 >= 45000000, so this sample is kept.
                    if (from == durations.length && time * startScale >= start * timescale) {
                        from = i;
                    }
                    // The end is exclusive: the first sample starting at or after endMs is not
                    // kept.
                    if (time * 1000 >= endMs * timescale) {
                        to = i;
                        break;
                    }
                    time += durations[i];
                }
                movie.addTrack(new CroppedTrack(track, from, to));
            }
            Container out = new DefaultMp4Builder().build(movie);
            Util.checkLocalFolder();
            // Locale.US keeps the digits ASCII whatever the device language is.
            String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date()) + "_CUT.MP4";
            File file = new File(Util.local_movie_path, name);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.writeContainer(fos.getChannel());
            }
            return file;
        }
    }

    /** The time, in the track's units, of the last key frame (sync sample, numbered from 1) at or before timeMs. */
    private static long keyFrameBefore(Track track, long timeMs) {
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale();
        long t = 0;
        long keyTime = 0;
        int next = 0;
        long[] sync = track.getSyncSamples();
        // Walks the samples that start at or before timeMs. Sync numbers count from 1, hence i +
        // 1, and are taken in ascending order. With no key frame found, the result is 0, the
        // track's start.
        for (int i = 0; i < durations.length && t * 1000 <= timeMs * timescale; i++) {
            if (next < sync.length && sync[next] == i + 1) {
                keyTime = t;
                next++;
            }
            t += durations[i];
        }
        return keyTime;
    }

    /**
     * True when the file starts with an ISO box (MP4/MOV): a known top-level type and a size that
     * fits in the file. isoparser reads anything else, a transport stream say, as a box of
     * whatever size its first bytes give, and does not come back.
     */
    private static boolean isIsoFile(String videoPath) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(videoPath))) {
            // The size is unsigned 32 bits.
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            // A size of 1 means a 64-bit size follows the type.
            if (size == 1) {
                size = in.readLong();
            }
            // A size of 0, meaning the box runs to the end of the file, is not accepted here.
            return size >= 8 && size <= new File(videoPath).length()
                    && Arrays.asList("ftyp", "moov", "mdat", "free", "wide", "skip").contains(new String(type, StandardCharsets.US_ASCII));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes a frame of the video as a JPEG at Util.local_thumbnail_path/fileName, where the album
     * list looks for it. When no frame can be had, nothing is written.
     */
    public static void makeScreenCut(Context context, String videoPath, String fileName) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return;
            }
            Util.checkLocalFolder();
            try (FileOutputStream out = new FileOutputStream(new File(Util.local_thumbnail_path, fileName))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException | RuntimeException e) {
            // no frame: the list keeps its placeholder
        } finally {
            try {
                // Released in finally, so the retriever is freed on every path.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing left to free
            }
        }
    }
}
