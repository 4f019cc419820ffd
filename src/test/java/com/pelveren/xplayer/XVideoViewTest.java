/*
 * Robolectric tests that place XVideoView alone in a bare Activity and open a file the way the
 * screens do. They drive it through the main looper's clock, touch events and its control buttons.
 * The test file is only a ftyp and a moov with a movie header, enough for a length to be read;
 * other tests point the player at a missing file. Each test rebuilds activity and player through
 * open and reads the controls by view id.
 */
package com.pelveren.xplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

/** XVideoView in a screen, as VideoActivity and GoogleMapActivity play a downloaded recording. */
@RunWith(RobolectricTestRunner.class)
public class XVideoViewTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Activity activity;
    private XVideoView player;

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs the tasks due in that time, so playback
        // time passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the file as VideoActivity.initPlayer does; useAndroidPlay as for a 4K file. */
    private void open(String path, boolean useAndroidPlay) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new XVideoView(activity);
        activity.setContentView(player);
        // setStartOnPrepared(true) is why the tests reach isPlaying without ever calling start.
        player.init(false, useAndroidPlay);
        player.setStartOnPrepared(true);
        player.setTitle("2024_0101_120000_001.MP4");
        player.setDataSource(path);
        player.prepareAsync();
    }

    private void tap() {
        // Down and up at the same point 50 ms apart, with no move between them.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 0, 10);
        touch(MotionEvent.ACTION_UP, t, 50, 10);
    }

    /** A recording of 5 s: just the header that gives its length. */
    private File fiveSeconds() throws Exception {
        File video = dir.newFile("2024_0101_120000_001.MP4");
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(new Date());
        mvhd.setModificationTime(new Date());
        mvhd.setTimescale(600);
        // 3000 units at 600 a second is 5 s, which getDuration reports as 5000 ms.
        mvhd.setDuration(3000);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        try (FileChannel out = new FileOutputStream(video).getChannel()) {
            // A file type atom, then moov holding only the header.
            new FileTypeBox("qt  ", 0, Collections.singletonList("qt  ")).getBox(out);
            moov.getBox(out);
        }
        return video;
    }

    private void touch(int action, long downTime, long delay, float x) {
        View surface = activity.findViewById(R.id.view_x_video_player);
        // Both times derive from the given down time, so the events of one gesture share a down
        // time.
        surface.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, x, 10, 0));
    }

    @Test
    public void playsALocalVideo() throws Exception {
        open(fiveSeconds().getPath(), false);
        Idle.until(player::isPlaying);
        assertEquals(5000, player.getDuration());
        assertEquals("00:05", text(R.id.video_ctrl_total));
        assertEquals("2024_0101_120000_001.MP4", text(R.id.video_ctrl_title));
        assertTrue(visible(R.id.view_player_ctrl));

        // Drawing a frame moves the clock on by a few ms as well.
        idleFor(2500);
        // The position is within 50 ms of 2500; the bar counts whole seconds, so 2500 ms shows as
        // 2.
        assertEquals(2500, player.getCurrentPosition(), 50);
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.video_ctrl_progress)).getProgress());
        assertEquals("00:02", text(R.id.video_ctrl_current));
        idleFor(500);
        // After 3000 ms of play with no touch the controls are hidden, and the tap brings them
        // back.
        assertFalse(visible(R.id.view_player_ctrl));
        tap();
        assertTrue(visible(R.id.view_player_ctrl));

        // The play button pauses, and the position stays put across a further 1000 ms.
        activity.findViewById(R.id.video_ctrl_play).performClick();
        assertFalse(player.isPlaying());
        long paused = player.getCurrentPosition();
        idleFor(1000);
        assertEquals(paused, player.getCurrentPosition());
        activity.findViewById(R.id.video_ctrl_play).performClick();
        assertTrue(player.isPlaying());
        // From about 2500 ms, 2500 more reaches the end, where play stops with the position at
        // 5000.
        idleFor(2500);
        assertFalse(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition());

        // The size button asks for landscape. Back in full screen is handled (returns true) and
        // asks for portrait, and a second press asks for landscape again.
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
        open(new File(dir.getRoot(), "gone.MP4").getPath(), false);
        // The file is never written, so opening it fails.
        Idle.until(() -> visible(R.id.video_ctrl_display_tips_tv));
        assertEquals("This video cannot be played", text(R.id.video_ctrl_display_tips_tv));
        assertTrue(visible(R.id.view_player_ctrl));
        assertFalse(player.isPlaying());
    }

    /** The system player cannot open it either: it hands the file on to ijkplayer, which says so. */
    @Test
    public void theSystemPlayerReportsAFileItCannotOpen() {
        String gone = new File(dir.getRoot(), "gone.MP4").getPath();
        // Makes Robolectric's MediaPlayer throw on this path, and useAndroidPlay is true so that
        // failure is the one under test.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
        open(gone, true);
        Idle.until(() -> visible(R.id.video_ctrl_display_tips_tv));
        assertEquals("This video cannot be played", text(R.id.video_ctrl_display_tips_tv));
    }

    /** In full screen: a swipe lifted after its first move, and a replay as VideoActivity starts it. */
    @Test
    public void aShortSwipeKeepsThePlaceAndReplayWaitsForTheFile() throws Exception {
        File video = fiveSeconds();
        open(video.getPath(), false);
        Idle.until(player::isPlaying);
        player.onLandscapeOrientation();
        idleFor(2000);
        long t = SystemClock.uptimeMillis();
        // A 200 px move right at 20 ms, lifted at 40 ms; afterwards the position must not fall
        // below the 2000 ms already played.
        touch(MotionEvent.ACTION_DOWN, t, 0, 100);
        touch(MotionEvent.ACTION_MOVE, t, 20, 300);
        touch(MotionEvent.ACTION_UP, t, 40, 300);
        assertTrue(player.getCurrentPosition() >= 2000);

        player.reset();
        player.setDataSource(video.getPath());
        // A play click after reset and setDataSource but before prepareAsync leaves the play icon
        // showing; playback starts only once prepareAsync runs.
        activity.findViewById(R.id.video_ctrl_play).performClick();
        ImageView play = activity.findViewById(R.id.video_ctrl_play);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        player.prepareAsync();
        Idle.until(player::isPlaying);
    }

    /** Released as the screen's onDestroy does: the sensor is let go, and the surface may go after. */
    @Test
    public void releaseLetsGoOfTheSensorAndTheSurface() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gives the sensor service an accelerometer, and while playing at least one listener is
        // registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(fiveSeconds().getPath(), false);
        Idle.until(player::isPlaying);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        player.release();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        SurfaceView surface = activity.findViewById(R.id.video_surface);
        // Each surface callback gets surfaceDestroyed after release, and the test passes only if
        // none of them throws.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
    }
}
