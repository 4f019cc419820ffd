package com.tortetec;

import static com.tortetec.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.Lenovo.R;
import com.tortetec.util.PreferenceConstant;
import com.tortetec.util.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the screens as the app joins them: follows each activity it starts, takes finished ones
 * through their end as the system would, and waits for the camera with the main looper running.
 */
public final class Screens {

    /**
     * Static and shared by every test, and emptied by closeAll.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    private Screens() {
    }

    /** Sounds (MediaPlayer.create of a raw resource) play as on a device. */
    public static void init() {
        // Every sound gets a 200 ms duration, so create does not fail on the raw resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** Waits for the app to start the next activity, checks it is screen, and opens it. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the queue, so the assignment keeps the one that was
        // found.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // Iterates over a copy, because close removes entries from open.
        for (ActivityController<?> controller : new ArrayList<>(open)) {
            if (controller.get().isFinishing()) {
                close(controller);
            }
        }
        // Finished screens are destroyed before the next one is created.
        return start(screen, next[0]);
    }

    /** The connection screen with the consent given, and the live view it opens. */
    public static MainActivity connect() {
        // With consent already given, ConnectionActivity goes straight on to MainActivity.
        SPUtil.getInstance().putBoolean(PreferenceConstant.USER_PRIVACY_TYPE_KEY_BOOLEAN, true);
        start(ConnectionActivity.class, null);
        return follow(MainActivity.class);
    }

    /** Ends every screen still open (after each test). */
    public static void closeAll() {
        for (ActivityController<?> controller : new ArrayList<>(open)) {
            close(controller);
        }
    }

    private static void close(ActivityController<?> controller) {
        open.remove(controller);
        // Pause, stop, then destroy, in the order the system ends an activity.
        controller.pause().stop().destroy();
    }

    /** The live player of the page shown, once it plays. */
    public static XLiveVideoView playing(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.videoview_container);
        // The player is the container's first child and is replaced when the page changes, so it
        // is looked up on every poll.
        until(() -> container.getChildCount() > 0 && ((XLiveVideoView) container.getChildAt(0)).isPlaying());
        return (XLiveVideoView) container.getChildAt(0);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The text of the last toast (the app's own toast layout). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown. The app's toast layout uses this id for its text.
        return toast == null ? null : ((TextView) toast.getView().findViewById(androidx.media.R.id.text)).getText().toString();
    }
}
