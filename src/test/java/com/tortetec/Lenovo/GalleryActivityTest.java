/*
 * Starts the photo viewer with extras shaped the way the file lists send them: either a local path
 * with type "local", or a camera URL and an A:\ path with an attr. Each test then checks what the
 * viewer shows and what deleting does on the phone or on the camera. The photos are real 320x240
 * JPEGs from ImageIO, and native graphics mode lets them decode into bitmaps. Deletes go through
 * confirm, which clicks a button, accepts the latest AlertDialog and idles the main looper. Events
 * records the strings the viewer posts on the default EventBus.
 */
package com.tortetec.Lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tortetec.CameraRule;
import com.tortetec.Idle;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

/** The photo viewer and deleting a camera file, with GalleryActivity started as the file lists start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * One camera-style name, used both for the phone copy and for the card file.
     */
    private static final String NAME = "2024_0301_101500_001.JPG";

    @Rule
    public CameraRule cam = new CameraRule();

    /**
     * Registered on the default EventBus, where its onEvent(String) receives each String posted
     * while it is registered.
     */
    public static class Events {
        public final List<String> posted = new ArrayList<>();

        public void onEvent(String event) {
            posted.add(event);
        }
    }

    @Test
    public void localPhotoShowsAndIsDeleted() throws Exception {
        File photo = onPhone(NAME);
        Bundle local = new Bundle();
        local.putString("name", NAME);
        local.putString("url", photo.getPath());
        local.putString("type", "local");
        // size carries the file's byte length as a string.
        local.putString("size", String.valueOf(photo.length()));
        local.putInt("position", 0);
        GalleryActivity gallery = start(local);
        // shown is non-null only when the image view holds a decoded bitmap.
        assertNotNull(shown(gallery));

        Events events = new Events();
        EventBus.getDefault().register(events);
        confirm(gallery, R.id.delete_photo);
        assertFalse(photo.exists());
        assertTrue(gallery.isFinishing());
        // Exactly one event, "localDelete", must have been posted.
        assertEquals(List.of("localDelete"), events.posted);
    }

    @Test
    public void cameraPhotoShowsItsThumbnailOrTheCopyOnThePhone() throws Exception {
        cam.camera.addFile(NAME, jpeg(), false);
        // attr "32" goes with the unlocked file here; the locked file in the next test gets "33".
        GalleryActivity remote = start(camera(NAME, "32"));
        // The viewer fetches the thumbnail into local_thumbnail_path under the same name; the wait
        // needs both a non-empty file and a shown bitmap.
        File thumbnail = new File(Util.local_thumbnail_path, NAME);
        Idle.until("thumbnail fetched from the camera and shown", () -> thumbnail.length() > 0 && shown(remote) != null);

        // With a copy on the phone, a second viewer for the same name must show that copy and hide
        // the download button.
        onPhone(NAME);
        GalleryActivity gallery = start(camera(NAME, "32"));
        assertNotNull("the copy on the phone is shown", shown(gallery));
        assertEquals(View.GONE, gallery.findViewById(R.id.download_photo).getVisibility());
    }

    @Test
    public void cameraPhotoIsDeletedUnlessLocked() throws Exception {
        // addFile returns the card file, so checking that it still exists after the attempt shows
        // the camera kept it.
        File locked = cam.camera.addFile("2024_0301_101600_002.JPG", jpeg(), true);
        GalleryActivity gallery = start(camera(locked.getName(), "33"));
        confirm(gallery, R.id.delete_photo);
        // The refusal shows the file_attr toast and leaves the viewer open.
        assertEquals(gallery.getString(R.string.file_attr), ShadowToast.getTextOfLatestToast());
        assertTrue(locked.exists());
        assertFalse(gallery.isFinishing());

        File plain = cam.camera.addFile(NAME, jpeg(), false);
        GalleryActivity other = start(camera(NAME, "32"));
        Events events = new Events();
        EventBus.getDefault().register(events);
        confirm(other, R.id.delete_photo);
        // The camera delete runs off the main thread, so the test waits for the viewer to finish
        // rather than asserting at once.
        Idle.until("deleted on the camera", () -> other.isFinishing());
        assertFalse(plain.exists());
        assertEquals(List.of("delete"), events.posted);
    }

    /**
     * size is read from the card file, so addFile must run first; for a missing file, length()
     * gives 0.
     */
    private Bundle camera(String name, String attr) throws Exception {
        Bundle b = new Bundle();
        b.putBoolean("isLive", true);
        b.putString("name", name);
        b.putString("url", "http://" + Util.getDeciceIP() + "/Novatek/Photo/" + name);
        b.putString("path", "A:\\Novatek\\Photo\\" + name);
        b.putString("attr", attr);
        b.putString("size", String.valueOf(new File(cam.card, name).length()));
        b.putString("type", "photo");
        return b;
    }

    /**
     * setup() runs create through resume, and the extra idle runs the work the viewer posted while
     * starting.
     */
    private static GalleryActivity start(Bundle extras) {
        Intent intent = new Intent().putExtras(extras);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * A drawable that is not a BitmapDrawable counts as nothing shown.
     */
    private static Object shown(GalleryActivity gallery) {
        ImageView view = gallery.findViewById(R.id.imageView1);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Assumes the click opens an AlertDialog and that it is the latest dialog.
     */
    private static void confirm(GalleryActivity gallery, int button) {
        gallery.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * checkLocalFolder runs first so the photo folder exists before the write.
     */
    private static File onPhone(String name) throws Exception {
        Util.checkLocalFolder();
        File file = new File(Util.local_photo_path, name);
        Files.write(file.toPath(), jpeg());
        return file;
    }

    /**
     * Encodes a fresh all-black 320x240 JPEG on each call.
     */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
