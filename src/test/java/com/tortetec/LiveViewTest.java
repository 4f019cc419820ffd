package com.tortetec;

import static com.tortetec.Idle.until;
import static com.tortetec.Screens.click;
import static com.tortetec.Screens.connect;
import static com.tortetec.Screens.follow;
import static com.tortetec.Screens.playing;
import static com.tortetec.Screens.text;
import static com.tortetec.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.Lenovo.R;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The live view: MainActivity's video and photo pages against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Rule
    public CameraRule rule = new CameraRule();

    @Before
    public void setUp() {
        // Must run before any screen is created, so that sounds made in onCreate have media info.
        Screens.init();
    }

    @After
    public void tearDown() {
        // Destroys every screen left open, so the next test starts without activities from this
        // one.
        Screens.closeAll();
    }

    /** The camera's status on the video page, and its live link playing. */
    @Test
    public void videoPageShowsTheCameraAndPlaysItsLiveLink() {
        // The battery value "2" is expected to show as battery_half below.
        rule.camera.battery = "2";
        MainActivity main = connect();
        // a third of the screen's height, in portrait
        assertEquals(main.getResources().getDisplayMetrics().heightPixels / 3, playing(main).getLayoutParams().height);
        // The resolution is filled in after the camera answers, so the test waits for it before
        // comparing.
        until(() -> !text(main, R.id.textView_top_resolution).isEmpty());
        assertEquals("1920*1080 30P", text(main, R.id.textView_top_resolution));
        assertEquals("09:06:08", text(main, R.id.textView_top_max_record_time));
        assertEquals(R.mipmap.battery_half, shadowOf(main.findViewById(R.id.imageView_battery).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sdcard).getVisibility());
        // Connecting leaves the camera in mode "1", the video page, and sends it the date.
        assertEquals("1", rule.camera.mode);
        assertNotNull(rule.camera.date);
        assertEquals(View.GONE, main.findViewById(R.id.main_loading).getVisibility());
    }

    /** Record starts and stops on the camera, with the timer, a photo meanwhile, and the photo page locked. */
    @Test
    public void recordStartsAndStopsOnTheCamera() {
        MainActivity main = connect();
        playing(main);
        click(main, R.id.button_record);
        // Waits for both the camera flag and the timer, because the screen changes only after the
        // camera has answered.
        until(() -> rule.camera.recording && main.findViewById(R.id.timer).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.record_syop, shadowOf(main.findViewById(R.id.button_record).getBackground()).getCreatedFromResId());
        assertFalse(main.findViewById(R.id.tab_photo).isEnabled());
        // Uses the wall clock, so this wait lasts real time and not shadow-clock time.
        long pressed = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - pressed > 1500);
        // a photo while recording lands on the card
        click(main, R.id.iv_recording_photo);
        // One photo takes the free count from 500 to 499.
        until(() -> rule.camera.freePhotos == 499 && main.getString(R.string.toast_cut_photo).equals(toast()));
        assertEquals(1, rule.card.list().length);
        // past the 1 min loop (a tick, which the window under test does not run), the timer
        // counts within the camera's current loop file: 75 s in, 15 s
        rule.camera.recStart = System.currentTimeMillis() - 75_000;
        // Moves the shadow clock past the loop. The tick is then called by hand.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Chronometer timer = main.findViewById(R.id.timer);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        until(() -> text(main, R.id.timer).startsWith("00:00:1"));
        click(main, R.id.button_record);
        until(() -> !rule.camera.recording && main.findViewById(R.id.timer).getVisibility() != View.VISIBLE);
        assertEquals(R.mipmap.record_start, shadowOf(main.findViewById(R.id.button_record).getBackground()).getCreatedFromResId());
        assertTrue(main.findViewById(R.id.tab_photo).isEnabled());
    }

    /** A full card refuses to record and says so; no card is told at once. */
    @Test
    public void cardProblemsAreShown() {
        // Set before connecting, so the card is already full when record is tapped.
        rule.camera.cardFull = true;
        MainActivity main = connect();
        playing(main);
        click(main, R.id.button_record);
        until(() -> main.getString(R.string.toast_card_full).equals(toast()));
        assertFalse(rule.camera.recording);

        // The camera reports no card from its next status answer, which the tab change asks for.
        rule.camera.cardStatus = "0";
        click(main, R.id.tab_photo);
        until(() -> main.getString(R.string.no_sdcard).equals(toast()));
        until(() -> main.findViewById(R.id.sdcard).getVisibility() == View.GONE);
        // The app-wide static follows the camera's card status.
        assertEquals("0", MyApp.CARD_STATUS);
    }

    /** The photo page shows the free count and takes a photo on the camera. */
    @Test
    public void photoPageTakesAPhoto() {
        MainActivity main = connect();
        playing(main);
        click(main, R.id.tab_photo);
        // Mode "0" is the photo page, and 500 is the camera's free photo count before any capture.
        until(() -> "0".equals(rule.camera.mode) && "500".equals(text(main, R.id.textView_top_max_record_time2)));
        // The page change builds a new player, so the test waits for that one to play.
        playing(main);
        assertEquals("12M", text(main, R.id.textView_top_resolution2));
        click(main, R.id.button_capture2);
        until(() -> rule.camera.freePhotos == 499 && "499".equals(text(main, R.id.textView_top_max_record_time2)));
        assertEquals(1, rule.card.list().length);
    }

    /** The camera's own events on the notify socket: card removed, then recording started. */
    @Test
    public void cameraEventsReachTheVideoPage() throws Exception {
        MainActivity main = connect();
        playing(main);
        until(() -> "09:06:08".equals(text(main, R.id.textView_top_max_record_time)));
        rule.camera.pushEvent(10);
        // After the card-removed event, the maximum record time drops to 00:00:00.
        until(() -> "00:00:00".equals(text(main, R.id.textView_top_max_record_time)));
        rule.camera.pushEvent(1);
        until(() -> rule.camera.recording && main.findViewById(R.id.timer).getVisibility() == View.VISIBLE);
        assertFalse(main.findViewById(R.id.tab_photo).isEnabled());
    }

    /** A live view released before it was sized builds a new player, plays and takes its third. */
    @Test
    public void aReleasedLiveViewIsRebuilt() {
        // A plain Activity, so the view is tested apart from MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLiveVideoView live = new XLiveVideoView(activity);
        activity.setContentView(live);
        // Released before it has been sized or played, so recreatePlayer starts from a released
        // view.
        live.release();
        live.recreatePlayer("rtsp://" + Util.getDeciceIP() + "/xxx.mov", true);
        live.prepare();
        live.onPortraitOrientation();
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 3, live.getLayoutParams().height);
        until(live::isPlaying);
    }

    /** Pages the system makes again (a restored screen) play, and the video page still tells the tabs. */
    @Test
    public void pagesMadeAgainStillWork() {
        MainActivity main = connect();
        playing(main);
        click(main, R.id.tab_photo);
        until(() -> "0".equals(rule.camera.mode));
        playing(main);
        // recreate leaves the old instance in the registry for a while, so remade skips it.
        main.recreate();
        MainActivity photo = remade(main);
        playing(photo);
        click(photo, R.id.tab_video);
        until(() -> "1".equals(rule.camera.mode));
        playing(photo);
        // Recording is set only on the camera side. The new page must learn it from the camera
        // before it locks tab_photo.
        rule.camera.recording = true;
        photo.recreate();
        MainActivity video = remade(photo);
        playing(video);
        until(() -> !video.findViewById(R.id.tab_photo).isEnabled());
    }

    /** A capture or record tapped just before its page is left still reaches the camera. */
    @Test
    public void tapsJustBeforeLeavingAPageReachTheCamera() {
        MainActivity main = connect();
        playing(main);
        click(main, R.id.tab_photo);
        until(() -> "0".equals(rule.camera.mode));
        playing(main);
        // The camera holds its answer, so the capture is still in flight when the tab changes. It
        // answers only once the other page is shown.
        rule.camera.hung = true;
        click(main, R.id.button_capture2);
        click(main, R.id.tab_video);
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_page) instanceof VideoFragment);
        rule.camera.hung = false;
        until(() -> rule.camera.freePhotos == 499);
        playing(main);
        rule.camera.hung = true;
        click(main, R.id.button_record);
        click(main, R.id.tab_photo);
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_page) instanceof PhotoSetFragment);
        rule.camera.hung = false;
        until(() -> rule.camera.recording);
    }

    /** A size the camera refuses leaves the preview playing and the loading view hidden. */
    @Test
    public void refusedSizesKeepThePreviewPlaying() {
        MainActivity main = connect();
        playing(main);
        // With the setting removed, the camera refuses the size chosen next.
        rule.camera.settings.remove("2002");
        click(main, R.id.layout_top);
        // Picks the second entry of the size list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        playing(main);
        assertEquals(View.GONE, main.findViewById(R.id.main_loading).getVisibility());
        click(main, R.id.tab_photo);
        until(() -> "0".equals(rule.camera.mode));
        playing(main);
        rule.camera.settings.remove("1002");
        click(main, R.id.layout_top2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        playing(main);
        assertEquals(View.GONE, main.findViewById(R.id.main_loading).getVisibility());
    }

    /** The camera's auto-record event turns the photo page to video without holding the main thread. */
    @Test
    public void autoRecordTurnsThePhotoPageWithoutHoldingTheMainThread() throws Exception {
        MainActivity main = connect();
        playing(main);
        click(main, R.id.tab_photo);
        until(() -> "0".equals(rule.camera.mode));
        playing(main);
        // uptimeMillis is the shadow clock. It moves only when the test advances it or something
        // sleeps on the main thread.
        long before = SystemClock.uptimeMillis();
        rule.camera.pushEvent(22);
        until(() -> !main.findViewById(R.id.button_capture2).isClickable());
        // the main thread's clock, which a sleep on it moves, has not gone on two seconds
        assertTrue(SystemClock.uptimeMillis() - before < 2000);
        // Runs the delayed work, which starts MainActivity again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        playing(follow(MainActivity.class));
        assertEquals(1, MyApp.page);
    }

    /** The live view the system made again after old (recreate). */
    private static MainActivity remade(MainActivity old) {
        // A one-slot array, so the lambda can write the result.
        MainActivity[] now = new MainActivity[1];
        until(() -> {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                // The old instance may still be resumed until it is destroyed, so it is excluded.
                if (activity instanceof MainActivity && activity != old) {
                    now[0] = (MainActivity) activity;
                }
            }
            return now[0] != null;
        });
        return now[0];
    }
}
