/*
 * Robolectric tests of the trimming screen reached from the player screen. Each test writes a
 * video into Util.local_movie_path, opens GoogleMapActivity with that file's extras, clicks its
 * Trim button and builds TrimmerActivity from the intent it starts. The test then either saves a
 * span and reads the new file back with mp4parser, or waits for the trimmer to close on a .TS. The
 * folder is emptied before each test, so file counts reflect only what the test wrote.
 */
package com.mediaCut;

import static com.tortetec.Boxes.cat;
import static com.tortetec.Boxes.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.WrappingTrack;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.tortetec.Idle;
import com.tortetec.Lenovo.GoogleMapActivity;
import com.tortetec.Lenovo.R;
import com.tortetec.Screens;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** From the player screen, a span of a video is cut into a new, shorter file in the movie folder; a .TS is refused. */
@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

    /** The movie folder outlives a test: each starts with it empty. */
    @Before
    public void emptyMovieFolder() {
        // Runs before listFiles, which gives null rather than an empty array when the path is not
        // a folder.
        Util.checkLocalFolder();
        for (File file : new File(Util.local_movie_path).listFiles()) {
            file.delete();
        }
    }

    /** The player screen's Trim button, as for a video from the album, and the trimmer it opens. */
    private static TrimmerActivity openTrimmer(File video) {
        Intent open = new Intent().putExtra("isLive", false).putExtra("name", video.getName())
                .putExtra("type", "local").putExtra("url", video.getPath());
        GoogleMapActivity player = Robolectric.buildActivity(GoogleMapActivity.class, open).setup().get();
        player.findViewById(R.id.tv_play_switch).performClick();
        // Robolectric records the started intent instead of launching it, and the trimmer is then
        // built from that same intent so it gets the player's extras.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    @Test
    public void spanIsSavedAsANewShorterFile() throws Exception {
        File video = new File(Util.local_movie_path, "2024_0301_101500_001.MP4");
        writeTenSecondMovie(video);
        long length = video.length();

        TrimmerActivity trimmer = openTrimmer(video);
        // The seek bars are set only after Save turns enabled, so the positions apply to a video
        // whose length is known.
        Idle.until("the video's length is read", () -> trimmer.findViewById(R.id.trim_save).isEnabled());

        SeekBar start = trimmer.findViewById(R.id.trim_start);
        SeekBar end = trimmer.findViewById(R.id.trim_end);
        // End starts at its maximum of 100, and with 10 s of video, 20 and 60 mark the span
        // checked below.
        assertEquals(100, end.getProgress());
        start.setProgress(20);
        end.setProgress(60);
        trimmer.findViewById(R.id.trim_save).performClick();
        Idle.until("the clip is saved", trimmer::isFinishing);

        // The filter leaves out the source, so the count is of new files only.
        File[] files = new File(Util.local_movie_path).listFiles((dir, name) -> !name.equals(video.getName()));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".MP4"));
        // 2.0 s to 6.0 s, from the key frame at 2.0 s
        try (FileDataSourceImpl clip = new FileDataSourceImpl(files[0])) {
            Track track = MovieCreator.build(clip).getTracks().get(0);
            // Frames 20 to 59 make 40 samples, which at 10 a second is the 4 s span.
            assertEquals(40, track.getSamples().size());
            // A text sample holds more than its text, so only the end is compared; sample 20 is
            // sync sample number 21, the third entry of keyFrames.
            assertTrue(StandardCharsets.UTF_8.decode(track.getSamples().get(0).asByteBuffer()).toString().endsWith("frame 20"));
        }
        // The source's size is unchanged by the cut.
        assertEquals(length, video.length());
    }

    /** A transport stream (the camera's other format) cannot be cut: the trimmer says so and writes nothing. */
    @Test
    public void transportStreamIsRefused() throws Exception {
        File video = new File(Util.local_movie_path, "2024_0301_101500_001.TS");
        Files.write(video.toPath(), cat(packet(0x40, 0x00, 0), packet(0x01, 0x00, 0), packet(0x43, 0x00, 'A')));

        TrimmerActivity trimmer = openTrimmer(video);
        Idle.until("the trimmer gives up", trimmer::isFinishing);
        assertEquals(trimmer.getString(R.string.trim_failed), Screens.toast());
        // Only the source is left in the folder.
        assertEquals(1, new File(Util.local_movie_path).list().length);
    }

    /** An .MP4 of one track at 10 frames a second for 10 s, with a key frame each second. */
    private static void writeTenSecondMovie(File file) throws Exception {
        TextTrackImpl frames = new TextTrackImpl();
        // Each line lasts 100 ms, from i*100 to (i+1)*100, so the 100 lines fill 10 s.
        for (int i = 0; i < 100; i++) {
            frames.getSubs().add(new TextTrackImpl.Line(i * 100L, (i + 1) * 100L, "frame " + i));
        }
        long[] keyFrames = new long[10];
        for (int i = 0; i < 10; i++) {
            // Sync sample numbers count from 1, so 1, 11, ..., 91 are samples 0, 10, ..., 90, one
            // at the start of each second.
            keyFrames[i] = i * 10 + 1;
        }
        Movie movie = new Movie();
        movie.addTrack(new WrappingTrack(frames) {
            @Override
            public long[] getSyncSamples() {
                return keyFrames;
            }
        });
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }
}
