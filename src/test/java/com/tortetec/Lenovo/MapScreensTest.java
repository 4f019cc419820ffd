/*
 * Builds camera-style MP4 and TS files in memory with GPS records, then opens the Baidu map screen
 * (VideoActivity) and the Google map screen on them under Robolectric. movie() lays out an MP4
 * whose 'gps ' index points at one block per fix. field() encrypts the text fields of TS records.
 * local() writes a file and returns the extras that open it as a phone file. switchScreen() taps a
 * map button until a new screen starts. The tests wait on overlays, markers and playback, advance
 * the main looper to move playback on, and compare coordinates through same(), which matches their
 * text.
 */
package com.tortetec.Lenovo;

import static com.tortetec.Boxes.ascii;
import static com.tortetec.Boxes.atom;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelveren.xplayer.XVideoView;
import com.tortetec.CameraRule;
import com.tortetec.Idle;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A video with its GPS track on the Baidu screen (VideoActivity) and the Google screen
 * (GoogleMapActivity), switched between at the same position; a camera video downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * The same name is used for the phone file and for the file served by the camera rule.
     */
    private static final String NAME = "2024_0301_101500_001.MP4";
    /**
     * Fix count of the default movie. Every expected overlay and point count below is derived from
     * it, so changing it changes them all.
     */
    private static final int FIXES = 8;

    @Rule
    public CameraRule cam = new CameraRule();

    @Test
    public void trackAndCarFollowPlaybackOnBothMapsAcrossTheSwitch() throws Exception {
        Util.checkLocalFolder();
        File video = new File(Util.local_movie_path, NAME);
        Files.write(video.toPath(), movie());
        Bundle local = new Bundle();
        local.putBoolean("isLive", false);
        local.putString("name", NAME);
        local.putString("type", "local");
        local.putString("url", video.getPath());

        ActivityController<VideoActivity> baiduScreen =
                Robolectric.buildActivity(VideoActivity.class, new Intent().putExtras(local)).setup();
        VideoActivity baidu = baiduScreen.get();
        List<Overlay> overlays = ((MapView) baidu.findViewById(R.id.bmapView)).getMap().getOverlays();
        XVideoView player = baidu.findViewById(R.id.view_x_player);
        // Overlays are FIXES - 1 segments followed by the car and the two pins. With 8 fixes that
        // is 7 + 3 = 10.
        Idle.until("track drawn and video playing", () -> overlays.size() == FIXES - 1 + 3 && player.isPlaying());
        assertEquals(View.VISIBLE, baidu.findViewById(R.id.bmapView).getVisibility());
        // one segment a pair of fixes; the last polyline holds them all
        List<com.baidu.mapapi.model.LatLng> track = ((com.baidu.mapapi.map.Polyline) overlays.get(FIXES - 2)).getPoints();
        // With 8 fixes, 14 points: each of the 7 segments adds both its ends.
        assertEquals(2 * (FIXES - 1), track.size());
        // The car comes straight after the last segment, at index 7 for 8 fixes, and starts on the
        // first fix.
        com.baidu.mapapi.map.Marker car = (com.baidu.mapapi.map.Marker) overlays.get(FIXES - 1);
        assertTrue(car.isFlat());
        assertEquals(track.get(0), car.getPosition());

        // at 3.5 s the car is at the third fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Track points run in pairs (fix0,fix1), (fix1,fix2), so index 3 is the second end of the
        // second pair, the third fix.
        Idle.until("car at the third fix", () -> same(car.getPosition(), track.get(3)));

        long position = player.getCurrentPosition();
        Intent toGoogle = switchScreen(baidu, R.id.gotoGoogleMap_bt);
        assertEquals(GoogleMapActivity.class.getName(), toGoogle.getComponent().getClassName());
        // The playback position travels in the "currentPosition" extra and must match the player's
        // position exactly.
        assertEquals(position, toGoogle.getLongExtra("currentPosition", -1));
        // The Baidu screen is torn down before the Google screen is built from the intent it
        // started.
        baiduScreen.pause().stop().destroy();

        GoogleMapActivity google = Robolectric.buildActivity(GoogleMapActivity.class, toGoogle).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) google.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        XVideoView googlePlayer = google.findViewById(R.id.view_x_player);
        // The Google screen draws one polyline and three markers: the two pins and the car.
        Idle.until("track drawn and video playing", () -> map[0] != null && map[0].getPolylines().size() == 1
                && map[0].getMarkers().size() == 3 && googlePlayer.isPlaying());
        // The resumed position may differ from the carried one by up to 200 ms.
        assertEquals("resumed where the other screen was", position, googlePlayer.getCurrentPosition(), 200);
        List<com.google.android.gms.maps.model.LatLng> points = map[0].getPolylines().get(0).getPoints();
        // Unlike the Baidu track, this polyline holds each fix once, 8 points for 8 fixes.
        assertEquals(FIXES, points.size());
        // in China the track is shifted to GCJ-02 by a few hundred metres
        double shift = points.get(0).longitude - degrees(11623.5678f);
        assertTrue(String.valueOf(shift), shift > 0.002 && shift < 0.01);
        // The car is the third marker, after the two pins.
        com.google.android.gms.maps.model.Marker googleCar = map[0].getMarkers().get(2);
        assertTrue(googleCar.isFlat());
        Idle.until("car at the third fix", () -> same(googleCar.getPosition(), points.get(2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two more seconds of playback move the car two fixes on, from index 2 to index 4.
        Idle.until("car at the fifth fix", () -> same(googleCar.getPosition(), points.get(4)));

        position = googlePlayer.getCurrentPosition();
        Intent toBaidu = switchScreen(google, R.id.gotoBaiduMap_bt);
        assertEquals(VideoActivity.class.getName(), toBaidu.getComponent().getClassName());
        assertEquals(position, toBaidu.getLongExtra("currentPosition", -1));
    }

    @Test
    public void cameraVideoDownloadsToThePhone() throws Exception {
        byte[] data = movie();
        // The camera rule serves the movie bytes under NAME, so the URL and size below point at
        // exactly these bytes.
        cam.camera.addFile(NAME, data, false);
        Bundle remote = new Bundle();
        remote.putBoolean("isLive", true);
        remote.putString("name", NAME);
        remote.putString("url", "http://" + Util.getDeciceIP() + "/Novatek/Movie/" + NAME);
        remote.putString("path", "A:\\Novatek\\Movie\\" + NAME);
        remote.putString("attr", "32");
        remote.putString("size", String.valueOf(data.length));
        remote.putString("type", "movie");
        GoogleMapActivity google = Robolectric.buildActivity(GoogleMapActivity.class, new Intent().putExtras(remote)).setup().get();
        View download = google.findViewById(R.id.movie_dow);
        // The download button is enabled only once the screen has opened the camera video, so it
        // is awaited before the click.
        Idle.until("camera video opened", download::isEnabled);

        download.performClick();
        // The screen finishes when the download is done, so isFinishing marks the point at which
        // the file can be compared.
        Idle.until("downloaded", google::isFinishing);
        // The saved file must match the served bytes exactly.
        assertArrayEquals(data, Files.readAllBytes(new File(Util.local_movie_path, NAME).toPath()));
    }

    @Test
    public void carFollowsAfterAPauseAndTheTrackReadAgainIsNotDoubled() throws Exception {
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, local(NAME, movie(FIXES))).setup();
        VideoActivity baidu = screen.get();
        List<Overlay> overlays = ((MapView) baidu.findViewById(R.id.bmapView)).getMap().getOverlays();
        XVideoView player = baidu.findViewById(R.id.view_x_player);
        Idle.until("track drawn and video playing", () -> overlays.size() == FIXES - 1 + 3 && player.isPlaying());
        List<com.baidu.mapapi.model.LatLng> track = ((com.baidu.mapapi.map.Polyline) overlays.get(FIXES - 2)).getPoints();

        // A pause and resume in between must not stop the car following playback: at 3.5 s it is
        // still expected at the third fix.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Idle.until("car at the third fix after the pause", () -> same(((com.baidu.mapapi.map.Marker) overlays.get(FIXES - 1)).getPosition(), track.get(3)));

        Overlay car = overlays.get(FIXES - 1);
        // The location view reads the track again. The new track must replace the old one, not add
        // to it.
        baidu.findViewById(R.id.tv_play_location).performClick();
        // Same count with a different car object means the overlays were redrawn, not appended: 10
        // for 8 fixes, not 17.
        Idle.until("the same track drawn anew", () -> overlays.size() == FIXES - 1 + 3 && overlays.get(FIXES - 1) != car);
        // The redrawn points are compared by text with the first track.
        assertTrue(same(track, ((com.baidu.mapapi.map.Polyline) overlays.get(FIXES - 2)).getPoints()));
    }

    @Test
    public void encryptedTsRecordWithoutALatitudeIsSkipped() throws Exception {
        String key = "YOUR_GPS_KEY_1";
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        for (int k = 0; k < 4; k++) {
            // Each record is one packet: "NE\0" at offset 35, a 20-byte latitude field at 38, a
            // 20-byte longitude field at 58, and a 16-byte field at 98.
            ByteBuffer p = ByteBuffer.wrap(com.tortetec.Boxes.packet(0x43, 0x00, 'A')).position(35).put(ascii("NE\0"));
            // The fourth record, k == 3, gets 20 zero bytes instead of a latitude, which makes it
            // the record expected to be left out.
            p.put(k < 3 ? field(key, String.valueOf(3958.1234f + 0.12f * k), 20) : new byte[20]);
            p.put(field(key, String.valueOf(11623.5678f + 0.12f * k), 20)).position(98).put(field(key, "acmecam", 16));
            ts.writeBytes(p.array());
        }
        VideoActivity baidu = Robolectric.buildActivity(VideoActivity.class, local("2024_0301_101500_001.TS", ts.toByteArray())).setup().get();
        List<Overlay> overlays = ((MapView) baidu.findViewById(R.id.bmapView)).getMap().getOverlays();
        // three fixes: two segments, the car and the two pins
        Idle.until("track of the three whole records drawn", () -> overlays.size() == 2 + 3);
    }

    @Test
    public void trackOfOneFixShowsOnTheGoogleMap() throws Exception {
        GoogleMapActivity google = Robolectric.buildActivity(GoogleMapActivity.class, local(NAME, movie(1))).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) google.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // A single fix still yields both pins and the car, and a polyline of one point.
        Idle.until("one-point track drawn", () -> map[0] != null && map[0].getMarkers().size() == 3);
        assertEquals(1, map[0].getPolylines().get(0).getPoints().size());
    }

    /** Extras for a file on the phone, written there. */
    private static Intent local(String name, byte[] data) throws Exception {
        Util.checkLocalFolder();
        File file = new File(Util.local_movie_path, name);
        Files.write(file.toPath(), data);
        Bundle b = new Bundle();
        b.putBoolean("isLive", false);
        b.putString("name", name);
        b.putString("type", "local");
        b.putString("url", file.getPath());
        // Only the extras are set. Robolectric.buildActivity supplies the component.
        return new Intent().putExtras(b);
    }

    /** An encrypted field: base64 of the text's RC4 under key, NUL-padded to size. */
    private static byte[] field(String key, String text, int size) throws Exception {
        // Each call makes a new cipher, so every field is encrypted from the start of the RC4
        // stream.
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ascii(key), "ARCFOUR"));
        // Arrays.copyOf pads with zero bytes when the base64 text is shorter than size, and cuts
        // it when it is longer.
        return Arrays.copyOf(ascii(Base64.getEncoder().encodeToString(rc4.doFinal(ascii(text)))), size);
    }

    private static Intent switchScreen(android.app.Activity screen, int button) throws InterruptedException {
        // A one-element array lets the lambda keep the intent between polls.
        Intent[] next = new Intent[1];
        // the button answers one second after the screen opened
        Idle.until("switched", () -> {
            // The button is clicked on each poll until an intent appears, since clicks in the
            // first second do nothing. After that the captured intent is only re-checked.
            if (next[0] == null) {
                screen.findViewById(button).performClick();
                next[0] = shadowOf(screen).getNextStartedActivity();
            }
            return next[0] != null;
        });
        // Switching screens must also finish the screen that was left.
        assertTrue(screen.isFinishing());
        return next[0];
    }

    private static boolean same(Object a, Object b) {
        // Compares by toString, so points of either map library and lists of them can be matched
        // without relying on their equals.
        return a.toString().equals(b.toString());
    }

    private static double degrees(float ddmm) {
        // Converts ddmm.mmmm to degrees. For 11623.5678: 116 + 23/60 + 0.5678/60, about 116.3928.
        return Math.floor(ddmm / 100) + Math.floor(ddmm) % 100 / 60 + (ddmm - Math.floor(ddmm)) / 60;
    }

    /**
     * A camera's .MP4 as parser-gps.md builds it: ftyp, a block with no fix, FIXES blocks with one
     * GPS record each (0.002 degrees apart), then moov with a 10 s mvhd and the 'gps ' index.
     */
    static byte[] movie() {
        return movie(FIXES);
    }

    static byte[] movie(int fixes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(atom("ftyp", ascii("isom"), new byte[4], ascii("isom")));
        // Index header: the ints 0x101 and the block count, then an offset and a length per block.
        // For 8 fixes, 9 blocks give 8 + 72 = 80 bytes.
        ByteBuffer index = ByteBuffer.allocate(8 + 8 * (fixes + 1)).putInt(0x101).putInt(fixes + 1);
        // k = -1 writes the leading block with no fix, so the index holds fixes + 1 entries.
        for (int k = -1; k < fixes; k++) {
            // A block's offset is the output size before it is written, so it counts from the
            // start of the file, ftyp included.
            index.putInt(out.size()).putInt(256);
            // Each block is 256 bytes, opening with its big-endian size and "freeGPS ".
            ByteBuffer block = ByteBuffer.allocate(256).putInt(256).put(ascii("freeGPS "));
            if (k >= 0) {
                block.position(48);
                // From offset 48 the record is little-endian: six ints (the third steps by one per
                // fix), "ANE", a pad byte, then latitude and longitude floats in ddmm.mmmm. The
                // 0.12-minute step is 0.002 degrees.
                block.order(ByteOrder.LITTLE_ENDIAN).putInt(12).putInt(34).putInt(56 + k).putInt(24).putInt(3).putInt(1)
                        .put(ascii("ANE")).put((byte) 0).putFloat(3958.1234f + 0.12f * k).putFloat(11623.5678f + 0.12f * k);
            }
            out.writeBytes(block.array());
        }
        // Under the MP4 mvhd layout, a timescale of 1000 at offset 12 and a duration of 10000 at
        // offset 16 make 10 s.
        byte[] mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 10000).array();
        // moov comes after the blocks, so the offsets already written into the index stay correct.
        out.writeBytes(atom("moov", atom("mvhd", mvhd), atom("gps ", index.array())));
        return out.toByteArray();
    }
}
