package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.tortetec.CameraRule;
import com.tortetec.Idle;
import com.tortetec.util.ProfileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A language change, through the manifest's receiver, reloads the camera's menu into ProfileItem in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageReceiverTest {

    @Rule
    public CameraRule rule = new CameraRule();

    @Test
    public void localeChangeReloadsTheMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Qualifiers change before the broadcast, so the reload reads the Chinese resources.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The reload finishes later, and a Chinese entry marks it done.
        Idle.until("menu reloaded", () -> ProfileItem.list_cyclic_rec.contains("1分钟"));
        // Index lists and sizes stay the same in every language.
        assertEquals(Arrays.asList("0", "1", "2"), ProfileItem.list_double_index);
        assertEquals(Arrays.asList("12M", "8M", "5M", "3M"), ProfileItem.list_capturesize);
        assertEquals(Arrays.asList("0", "1", "2", "3"), ProfileItem.list_capturesize_index);
        // The loop lengths, in the phone's language, are the very texts VideoFragment compares with.
        assertEquals(Arrays.asList("OFF", app.getString(R.string.one_min), app.getString(R.string.two_min),
                app.getString(R.string.th_min), app.getString(R.string.five_min), "10分钟"),
                ProfileItem.list_cyclic_rec);
    }
}
