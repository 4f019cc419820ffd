package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tortetec.CameraRule;
import com.tortetec.util.ProfileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** J32: a language change, through the manifest's receiver, reloads the camera's menu into ProfileItem. */
@RunWith(RobolectricTestRunner.class)
public class LanguageReceiverTest {

    @Rule
    public CameraRule rule = new CameraRule();

    @Test
    public void localeChangeReloadsTheMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && ProfileItem.list_double_index.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("0", "1", "2"), ProfileItem.list_double_index);
        assertEquals(Arrays.asList("12M", "8M", "5M", "3M"), ProfileItem.list_capturesize);
        assertEquals(Arrays.asList("0", "1", "2", "3"), ProfileItem.list_capturesize_index);
        // The loop lengths are the very texts VideoFragment compares with.
        assertEquals(Arrays.asList("OFF", app.getString(R.string.one_min), app.getString(R.string.two_min),
                app.getString(R.string.th_min), app.getString(R.string.five_min), app.getString(R.string.ten_min)),
                ProfileItem.list_cyclic_rec);
    }
}
