package com.mediaCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.tortetec.Idle;
import com.tortetec.Lenovo.GoogleMapActivity;
import com.tortetec.Lenovo.R;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** J23: from the player screen, a span of a video is cut into a new, shorter file in the movie folder. */
@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

    @Test
    public void spanIsSavedAsANewShorterFile() throws Exception {
        Util.checkLocalFolder();
        File video = new File(Util.local_movie_path, "2024_0301_101500_001.MP4");
        writeTenSecondMovie(video);
        long length = video.length();

        // the player screen's Trim button, as for a video from the album
        Intent open = new Intent().putExtra("isLive", false).putExtra("name", video.getName())
                .putExtra("type", "local").putExtra("url", video.getPath());
        GoogleMapActivity player = Robolectric.buildActivity(GoogleMapActivity.class, open).setup().get();
        player.findViewById(R.id.tv_play_switch).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), intent.getComponent().getClassName());
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        Idle.until("the video's length is read", () -> trimmer.findViewById(R.id.trim_save).isEnabled());

        SeekBar start = trimmer.findViewById(R.id.trim_start);
        SeekBar end = trimmer.findViewById(R.id.trim_end);
        assertEquals(100, end.getProgress());
        start.setProgress(20);
        end.setProgress(60);
        trimmer.findViewById(R.id.trim_save).performClick();
        Idle.until("the clip is saved", trimmer::isFinishing);

        File[] files = new File(Util.local_movie_path).listFiles((dir, name) -> !name.equals(video.getName()));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".MP4"));
        assertEquals(4000, millis(files[0]));
        assertEquals(10000, millis(video));
        assertEquals(length, video.length());
    }

    private static long millis(File file) throws Exception {
        try (IsoFile iso = new IsoFile(file.getPath())) {
            MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
            return mvhd.getDuration() * 1000 / mvhd.getTimescale();
        }
    }

    /** An .MP4 of one track: ten samples of one second each. */
    private static void writeTenSecondMovie(File file) throws Exception {
        TextTrackImpl track = new TextTrackImpl();
        for (int i = 0; i < 10; i++) {
            track.getSubs().add(new TextTrackImpl.Line(i * 1000L, (i + 1) * 1000L, "second " + i));
        }
        Movie movie = new Movie();
        movie.addTrack(track);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }
}
