package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.CameraRule;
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

/** J34: the screens that only show their layout, the batch download screens, and ReslutionActivity's 4005. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    private static final String MOVIE = "2017_0223_173101_001.MP4";

    @Rule
    public CameraRule rule = new CameraRule();

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // Declared in the manifest, or startActivity would not find it.
        assertNotNull(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachScreenOpensWithItsLayout() {
        List<Class<? extends Activity>> screens = Arrays.asList(WifiDirectActivity.class, ChooseItemActivity.class,
                DateSetActivity.class, OptionsActivity.class, PlayActivity.class, ReslutionActivity.class);
        int[] titles = {R.string.title_wifi_direct, R.string.title_choose_item, R.string.title_date_set,
                R.string.title_options, R.string.title_play, R.string.title_reslution};
        for (int i = 0; i < titles.length; i++) {
            Activity screen = open(screens.get(i), new Intent());
            ArrayList<View> shown = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(shown, screen.getString(titles[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(screens.get(i).getName(), 1, shown.size());
            assertEquals(View.VISIBLE, shown.get(0).getVisibility());
        }

        // The batch download screens are started with the url and name lists of the files picked.
        ArrayList<String> names = new ArrayList<>(Arrays.asList(MOVIE, "2017_0223_173201_002.MP4"));
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add("http://" + Util.getDeciceIP() + "/Novatek/Movie/" + name);
        }
        Intent picked = new Intent().putStringArrayListExtra("url", urls).putStringArrayListExtra("name", names);
        XutilDownloadActivity xutil = open(XutilDownloadActivity.class, new Intent(picked));
        assertEquals(urls, xutil.urlList);
        assertEquals(names, xutil.nameList);
        assertTrue(xutil.findViewById(R.id.tv_count) instanceof TextView);
        MulitaskDoownloadActivity multi = open(MulitaskDoownloadActivity.class, new Intent(picked));
        assertEquals(urls, multi.urlList);
        assertEquals(names, multi.nameList);
        RecyclerView list = multi.findViewById(R.id.down_recycler);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
    }

    @Test
    public void reslutionLogsTheCamerasDescriptionOfItsMovie() throws Exception {
        rule.camera.addFile(MOVIE, new byte[2 << 20], false);
        open(ReslutionActivity.class, new Intent());
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("----------------").isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("----------------");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("Width:1920,Height:1080,FrameRate:30,Length:2--------"));
    }
}
