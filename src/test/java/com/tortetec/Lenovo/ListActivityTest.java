/*
 * Exercises the camera file list screen against the camera CameraRule runs, with files added to
 * its card at a chosen size, lock state and day of modification. open builds the screen and waits
 * until the adapter holds the expected number of rows. row builds a fresh view for one position,
 * and tick enters select mode and ticks rows. Downloads land in a temporary media folder that is
 * written into Util's static paths before each test, and the tests wait on MyApp's static flags or
 * on file sizes. The camera's rate field slows transfers so that a download can be caught part
 * way.
 */
package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.CameraRule;
import com.tortetec.Idle;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.Screens;
import com.tortetec.album.AlbumListAdapter;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** The camera's file list, one download from a row, several through the dialog, and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * Each name carries its date and time; the list shows the newest first, which is why PHOTO,
     * from the latest day, is row 0 in the first test.
     */
    private static final String PHOTO = "2024_0302_090000_003.JPG";
    private static final String MOVIE = "2024_0301_101500_002.MP4";
    private static final String OLDER = "2024_0301_080000_001.MP4";

    @Rule
    public CameraRule cam = new CameraRule();

    /** A phone's media folder has a short path; xUtils' ProcessLock names a download's lock by a hash that loses the end of long ones, like Robolectric's. */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * The list view of the screen opened last, read by row and by open.
     */
    private ListView rows;

    @Before
    public void shortMediaPath() {
        // Util's paths are static and shared by the whole app, so before each test they are
        // pointed into the temporary folder.
        Util.path = media.getRoot().getPath();
        Util.local_movie_path = Util.path + "/Movie";
        Util.local_photo_path = Util.path + "/Photo";
    }

    /**
     * The camera listing arrives asynchronously, so this waits until the adapter reaches count
     * rows.
     */
    private ListActivity open(int count) throws Exception {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        rows = list.findViewById(R.id.custom_list);
        Idle.until("camera files listed", () -> rows.getAdapter().getCount() == count);
        return list;
    }

    private View row(int position) {
        // Each call builds a new row view without recycling one, so it reflects the adapter's
        // current state.
        return rows.getAdapter().getView(position, null, rows);
    }

    private void addFile(String name, int size, boolean locked, int day) throws Exception {
        Calendar time = Calendar.getInstance();
        // Noon on the given day of March 2024; the row's date text comes from this time, so day 2
        // shows "2024/03/02".
        time.set(2024, Calendar.MARCH, day, 12, 0);
        cam.camera.addFile(name, new byte[size], locked).setLastModified(time.getTimeInMillis());
    }

    /** Enters select mode and ticks the rows at these positions. */
    private void tick(ListActivity list, int... positions) {
        // Clicking iv_choose enters select mode; called with no positions, tick does only that.
        list.findViewById(R.id.iv_choose).performClick();
        for (int position : positions) {
            CheckBox box = row(position).findViewById(R.id.show_choose);
            // The box is marked pressed before the click, as a touch would leave it.
            box.setPressed(true);
            box.performClick();
        }
    }

    @Test
    public void listShowsTheFilesAndOpensTheirViewers() throws Exception {
        addFile(OLDER, 1000, false, 1);
        addFile(MOVIE, 2048, false, 1);
        addFile(PHOTO, 3000, true, 2);
        ListActivity list = open(3);

        // Row 0 is PHOTO, the only file from day 2, ahead of the two movies from day 1.
        View photo = row(0);
        assertEquals(PHOTO, ((TextView) photo.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(Formatter.formatFileSize(list, 3000), ((TextView) photo.findViewById(R.id.size)).getText().toString());
        assertEquals("2024/03/02", ((TextView) photo.findViewById(R.id.type_time)).getText().toString());
        View movie = row(1);
        assertEquals(MOVIE, ((TextView) movie.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, movie.findViewById(R.id.iv_lock).getVisibility());
        assertEquals("2024/03/01", ((TextView) movie.findViewById(R.id.type_time)).getText().toString());
        // Movie rows carry a resolution text, here "1920x1080 p30".
        assertEquals("1920x1080 p30", ((TextView) movie.findViewById(R.id.reslution)).getText().toString());
        // Row 2 (OLDER) falls on the same day as row 1 and shows no date, so only the first row of
        // that day carries it.
        assertEquals(View.GONE, row(2).findViewById(R.id.type_time).getVisibility());

        // A photo row opens GalleryActivity with the same extras GalleryActivityTest builds by
        // hand, including attr "33" for this locked file.
        rows.performItemClick(photo, 0, 0);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("isLive", false));
        assertEquals("http://" + Util.getDeciceIP() + "/Novatek/Photo/" + PHOTO, viewer.getStringExtra("url"));
        assertEquals("A:\\Novatek\\Photo\\" + PHOTO, viewer.getStringExtra("path"));
        assertEquals("33", viewer.getStringExtra("attr"));
        assertEquals("3000", viewer.getStringExtra("size"));

        // A movie row opens GoogleMapActivity instead, with the movie's URL and name.
        rows.performItemClick(movie, 1, 1);
        viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://" + Util.getDeciceIP() + "/Novatek/Movie/" + MOVIE, viewer.getStringExtra("url"));
        assertEquals(MOVIE, viewer.getStringExtra("name"));

        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneFileDownloadsFromItsRow() throws Exception {
        // 50000 bytes is the length the phone copy must reach.
        addFile(MOVIE, 50000, false, 1);
        open(1);
        row(0).findViewById(R.id.dow_movie).performClick();
        File local = Util.newFile(MOVIE);
        // The download is done once MyApp's downloading flag is clear and the full length is on
        // the phone.
        Idle.until("downloaded", () -> !MyApp.isDowloading && local.length() == 50000);
    }

    @Test
    public void aFailedDownloadLeavesTheDownloadedFilesMarked() throws Exception {
        addFile(MOVIE, 2048, false, 1);
        addFile(OLDER, 1000, false, 1);
        open(2);
        // OLDER already exists on the phone at full size, so its row hides the download button.
        Files.write(Util.newFile(OLDER).toPath(), new byte[1000]);
        assertEquals(View.GONE, row(1).findViewById(R.id.dow_movie).getVisibility());
        // the camera has lost the file by the time it is asked for
        assertTrue(new File(cam.card, MOVIE).delete());
        // Downloading MOVIE now fails on the camera side.
        row(0).findViewById(R.id.dow_movie).performClick();
        // The progress dialog closing marks the end of the failed attempt.
        Idle.until("download failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The failure must not clear OLDER's downloaded mark.
        assertEquals(View.GONE, row(1).findViewById(R.id.dow_movie).getVisibility());
    }

    @Test
    public void theThumbnailWorkerEndsWithTheList() throws Exception {
        // Threads already running the adapter's loop before this screen opens are excluded from
        // what it must end.
        Set<Thread> others = workers();
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
        Set<Thread> mine = new HashSet<>();
        // New threads are gathered until at least one belongs to this list.
        Idle.until("worker started", () -> {
            mine.addAll(workers());
            mine.removeAll(others);
            return !mine.isEmpty();
        });
        // Driving the screen through to destroy must end every thread gathered.
        list.pause().stop().destroy();
        Idle.until("worker ended", () -> mine.stream().noneMatch(Thread::isAlive));
    }

    /** The threads running the list adapter's thumbnail loop. */
    private static Set<Thread> workers() {
        // Matching by a class-name prefix lets nested and anonymous classes of AlbumListAdapter
        // count as well.
        Set<Thread> found = new HashSet<>();
        // Only a snapshot: a thread that enters the loop later is found by a later call.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(AlbumListAdapter.class.getName()))) {
                found.add(thread);
            }
        });
        return found;
    }

    @Test
    public void severalFilesDownloadThroughTheDialogAndACancelledOneGoes() throws Exception {
        // The names run newest first, so list positions 0, 1 and 2 match names[0], names[1] and
        // names[2].
        String[] names = {"2024_0301_100000_003.MP4", "2024_0301_090000_002.MP4", "2024_0301_080000_001.MP4"};
        for (String name : names) {
            // Each file is 256 * 1024 bytes.
            addFile(name, 256 * 1024, false, 1);
        }
        ListActivity list = open(3);
        // a first round with one file, then the two others through the same dialog
        tick(list, 0);
        list.findViewById(R.id.dow_all).performClick();
        // The batch flag must clear before the second round starts.
        Idle.until("first round done", () -> !MyApp.isDoadling);
        // The first round's file is removed from the phone, so the end state shows only what the
        // second round left.
        assertTrue(Util.newFile(names[0]).delete());

        // The rate is set to 128 * 1024 so the next files transfer slowly enough for a cancel to
        // land mid-file.
        cam.camera.rate = 128 * 1024;
        tick(list, 1, 2);
        list.findViewById(R.id.dow_all).performClick();

        // The dialog lists one entry per ticked file, two here.
        RecyclerView downloads = ShadowDialog.getLatestDialog().findViewById(R.id.down_recycler);
        assertEquals(2, downloads.getAdapter().getItemCount());
        // A download is written under its final name plus ".tmp" until it completes.
        File partial = new File(Util.newFile(names[1]).getPath() + ".tmp");
        Idle.until("second file on its way", () -> partial.length() > 0);
        // Cancelling entry 0 (names[1]) mid-transfer must leave neither a partial nor a final
        // file, while names[2] still arrives whole at 256 * 1024 bytes.
        downloads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_cancel).performClick();
        Idle.until("downloads done", () -> !MyApp.isDoadling);

        assertFalse(partial.exists());
        assertFalse(Util.newFile(names[1]).exists());
        assertFalse(Util.newFile(names[0]).exists());
        assertEquals(256 * 1024, Util.newFile(names[2]).length());
    }

    @Test
    public void aDownloadGoesOnWhenItsDialogIsClosed() throws Exception {
        addFile(MOVIE, 256 * 1024, false, 1);
        cam.camera.rate = 128 * 1024;
        ListActivity list = open(1);
        tick(list, 0);
        list.findViewById(R.id.dow_all).performClick();
        File partial = new File(Util.newFile(MOVIE).getPath() + ".tmp");
        Idle.until("on its way", () -> partial.length() > 0);
        // Back closes the dialog while the file is still partial; the transfer must carry on to
        // its full length.
        ShadowDialog.getLatestDialog().onBackPressed();
        Idle.until("downloaded", () -> Util.newFile(MOVIE).length() == 256 * 1024);
        // No multi-download error toast may follow the closed dialog.
        assertNotEquals(list.getString(R.string.muti_dowload_excepyion), Screens.toast());
    }

    @Test
    public void chosenFilesAreDeletedOnTheCameraButALockedOneStays() throws Exception {
        addFile(MOVIE, 2048, false, 1);
        addFile(PHOTO, 3000, true, 2);
        addFile(OLDER, 1000, false, 1);
        ListActivity list = open(3);
        // a tick left behind by leaving select mode does not count in the next round
        tick(list, 2);
        list.findViewById(R.id.iv_back2).performClick();
        tick(list);
        // With nothing ticked, delete_all only shows the add_delete_not toast.
        list.findViewById(R.id.delete_all).performClick();
        assertEquals(list.getString(R.string.add_delete_not), Screens.toast());
        // Rows 0 and 1 are PHOTO, which is locked, and MOVIE; of the two, only MOVIE may go.
        tick(list, 0, 1);
        list.findViewById(R.id.delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The list reloads from the camera; two rows left means exactly one file went, and OLDER,
        // whose earlier tick was dropped, remains.
        Idle.until("list reloaded", () -> rows.getAdapter().getCount() == 2);
        assertFalse(new File(cam.card, MOVIE).exists());
        assertTrue(new File(cam.card, PHOTO).exists());
        assertTrue(new File(cam.card, OLDER).exists());
    }
}
