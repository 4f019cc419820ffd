/*
 * Opens every screen on the list with an intent carrying the picked files' url and name lists.
 * Each must be declared in the manifest and must still be open after setup. ReslutionActivity is
 * then opened against the camera rule holding a movie, and must write exactly one log line under
 * its tag, describing that movie. open() resolves the intent through the package manager before
 * building the activity, so a screen left out of the manifest fails with its class name.
 */
package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.tortetec.CameraRule;
import com.tortetec.Idle;
import com.tortetec.WifiDirectActivity;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens that only show their layout and the batch download screens open; ReslutionActivity's 4005. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    /**
     * The first picked name, and the movie the camera rule serves to ReslutionActivity.
     */
    private static final String MOVIE = "2017_0223_173101_001.MP4";

    @Rule
    public CameraRule rule = new CameraRule();

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The class is set on the intent before resolving, so the package manager looks up this
        // exact screen.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // Declared in the manifest, or startActivity would not find it.
        assertNotNull(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup() runs create, start and resume, so a screen that finishes itself at any of these
        // fails the check below.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachScreenOpens() {
        // The batch download screens are started with the url and name lists of the files picked.
        ArrayList<String> names = new ArrayList<>(Arrays.asList(MOVIE, "2017_0223_173201_002.MP4"));
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add("http://" + Util.getDeciceIP() + "/Novatek/Movie/" + name);
        }
        Intent picked = new Intent().putStringArrayListExtra("url", urls).putStringArrayListExtra("name", names);
        for (Class<? extends Activity> screen : Arrays.asList(WifiDirectActivity.class, ChooseItemActivity.class,
                DateSetActivity.class, OptionsActivity.class, PlayActivity.class, ReslutionActivity.class,
                XutilDownloadActivity.class, MulitaskDoownloadActivity.class)) {
            // Each screen gets its own copy of the picked intent, so one screen's changes to it
            // cannot reach the next.
            assertFalse(screen.getName(), open(screen, new Intent(picked)).isFinishing());
        }
    }

    @Test
    public void reslutionLogsTheCamerasDescriptionOfItsMovie() throws Exception {
        // A 2 << 20 file, 2,097,152 bytes, served under MOVIE.
        rule.camera.addFile(MOVIE, new byte[2 << 20], false);
        open(ReslutionActivity.class, new Intent());
        // The tag's logs are awaited first, then exactly one line is required, so a second answer
        // fails.
        Idle.until("4005 answered", () -> !ShadowLog.getLogsForTag("----------------").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("----------------");
        assertEquals(1, logs.size());
        // Only the start of the message is fixed. Whatever follows the dashes is not checked.
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("Width:1920,Height:1080,FrameRate:30,Length:2--------"));
    }
}
