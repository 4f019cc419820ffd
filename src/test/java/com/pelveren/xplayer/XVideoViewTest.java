package com.pelveren.xplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.tortetec.Idle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

/** XVideoView in a screen, as VideoActivity and GoogleMapActivity play a downloaded recording (J21, J22). */
@RunWith(RobolectricTestRunner.class)
public class XVideoViewTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Activity activity;
    private XVideoView player;

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the file as VideoActivity.initPlayer does. */
    private void open(String path) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new XVideoView(activity);
        activity.setContentView(player);
        player.init(false, false);
        player.setStartOnPrepared(true);
        player.setTitle("2024_0101_120000_001.MP4");
        player.setDataSource(path);
        player.prepareAsync();
    }

    private void tap() {
        View surface = activity.findViewById(R.id.view_x_video_player);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void playsALocalVideo() throws Exception {
        // A recording of 5 s: just the header that gives its length.
        File video = dir.newFile("2024_0101_120000_001.MP4");
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(new Date());
        mvhd.setModificationTime(new Date());
        mvhd.setTimescale(600);
        mvhd.setDuration(3000);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        try (FileChannel out = new FileOutputStream(video).getChannel()) {
            new FileTypeBox("qt  ", 0, Collections.singletonList("qt  ")).getBox(out);
            moov.getBox(out);
        }

        open(video.getPath());
        Idle.until(player::isPlaying);
        assertEquals(5000, player.getDuration());
        assertEquals("00:05", text(R.id.video_ctrl_total));
        assertEquals("2024_0101_120000_001.MP4", text(R.id.video_ctrl_title));
        assertTrue(visible(R.id.view_player_ctrl));

        // Drawing a frame moves the clock on by a few ms as well.
        idleFor(2500);
        assertEquals(2500, player.getCurrentPosition(), 50);
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.video_ctrl_progress)).getProgress());
        assertEquals("00:02", text(R.id.video_ctrl_current));
        idleFor(500);
        assertFalse(visible(R.id.view_player_ctrl));
        tap();
        assertTrue(visible(R.id.view_player_ctrl));

        activity.findViewById(R.id.video_ctrl_play).performClick();
        assertFalse(player.isPlaying());
        long paused = player.getCurrentPosition();
        idleFor(1000);
        assertEquals(paused, player.getCurrentPosition());
        activity.findViewById(R.id.video_ctrl_play).performClick();
        assertTrue(player.isPlaying());
        idleFor(2500);
        assertFalse(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition());

        activity.findViewById(R.id.video_ctrl_size).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        player.onLandscapeOrientation(); // what the screen does once it has turned
        assertTrue(player.onBackPressed());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        player.onPortraitOrientation();
        activity.findViewById(R.id.video_ctrl_size).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aFileThatCannotBeOpenedSaysSoAndKeepsTheControls() throws Exception {
        open(new File(dir.getRoot(), "gone.MP4").getPath());
        Idle.until(() -> visible(R.id.video_ctrl_display_tips_tv));
        assertEquals("This video cannot be played", text(R.id.video_ctrl_display_tips_tv));
        assertTrue(visible(R.id.view_player_ctrl));
        assertFalse(player.isPlaying());
    }
}
