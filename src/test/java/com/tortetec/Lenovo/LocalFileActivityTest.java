/*
 * Writes two 100-byte video files into the phone's movie folder and drives the album screen over
 * them with Robolectric. The list must show the file with the later date first. The newest row is
 * then ticked in choose mode and deleted through the confirm dialog, leaving only the older file
 * on disk. Finally, the switch button must start ListActivity. Every step works on the one
 * activity and its ListView, so each step relies on the state the step before it left.
 */
package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetec.Idle;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The phone's album lists the downloads newest first, deletes a chosen one and switches to the camera. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    @Test
    public void albumListsDeletesAndSwitchesToTheCamera() throws Exception {
        // Run before any file is written, so the movie folder is ready to take the two files.
        Util.checkLocalFolder();
        // The names differ only in date and counter, so the 0302 file is the newer one and is
        // expected in row 0.
        String[] names = {"2024_0301_080000_001.MP4", "2024_0302_080000_002.MP4"};
        for (String name : names) {
            Files.write(new File(Util.local_movie_path, name).toPath(), new byte[100]);
        }
        LocalFileActivity album = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView rows = album.findViewById(R.id.custom_list);
        assertEquals(2, rows.getAdapter().getCount());
        TextView newest = rows.getAdapter().getView(0, null, rows).findViewById(R.id.title);
        assertEquals(names[1], newest.getText().toString());

        album.findViewById(R.id.iv_choose).performClick();
        // The row is built afresh after choose mode is switched on, so the checkbox read here
        // belongs to the newest row in that mode.
        CheckBox box = rows.getAdapter().getView(0, null, rows).findViewById(R.id.show_choose);
        box.setPressed(true);
        box.performClick();
        album.findViewById(R.id.delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion and reload finish after the click returns, so the row count is awaited rather
        // than read at once.
        Idle.until("list reloaded", () -> rows.getAdapter().getCount() == 1);
        assertFalse(new File(Util.local_movie_path, names[1]).exists());
        assertTrue(new File(Util.local_movie_path, names[0]).exists());

        // Three seconds of main-looper time pass before the switch button is tapped, so delayed
        // work the screen posted has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        album.findViewById(R.id.change_phone).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }
}
