/*
 * Drives the camera commands through the two static facades, NVTKitModel and MyNVTIK, against the
 * camera that CameraRule starts for each test on a fresh temporary card. Most tests set values
 * through a facade, then read them back either through a query call or from the camera object's
 * fields and its lastValue map, which is keyed by code strings such as "2015". Both facades reach
 * the same address from Util.getDeciceIP(). Once a test stops the camera, every later call in that
 * test has no peer to answer it.
 */
package com.tortetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortetec.util.FileItem;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The camera calls, through the facades the screens call, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraCallsTest {

    /**
     * A new camera and a new card are made before each test, so settings written in one test do
     * not carry into the next.
     */
    @Rule
    public CameraRule rule = new CameraRule();

    /** Each setter's value comes back in the settings (3014), with the live view on again. */
    @Test
    public void settingsAreSetAndReadBack() {
        // Every setter runs before any query, so the assertions below see the combined state; each
        // setter must answer "success" on its own.
        String[] set = {
                NVTKitModel.setMovieEV("3"), NVTKitModel.setMovieWDR(true), NVTKitModel.setMovieMotionDet(true),
                NVTKitModel.setMovieDTOSD("0"), NVTKitModel.setMovieAudio(false), NVTKitModel.setPowerOffTime("2"),
                NVTKitModel.setMovieCyclicRec("3"), NVTKitModel.setMovieGSensorSens("1"), NVTKitModel.setTVFormat("1"),
                NVTKitModel.setMovieRecordSize("1"), NVTKitModel.setPhotoSize("2"), NVTKitModel.setDeviceLanguage("4"),
                NVTKitModel.setMovieRecOnConnect(false)};
        for (String result : set) {
            assertEquals("success", result);
        }
        Map status = NVTKitModel.qryDeviceStatus();
        // Flat key and value pairs: each even position holds a status key and the next position
        // holds the value expected for it, so positions 0 and 1 check that key "2005" reads "3".
        String[] expected = {"2005", "3", "2004", "1", "2006", "1", "2008", "0", "2007", "0", "3007", "2", "2003", "3",
                "2011", "1", "3009", "1", "2002", "1", "1002", "2", "3008", "4", "2012", "0", "2016", "0"};
        // Stepping by two walks the pairs, and the key doubles as the failure message, so a
        // mismatch names the key.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], status.get(expected[i]));
        }
        // Key "2015" is not among the checked status keys; it is read from the camera's record of
        // last values instead.
        assertEquals("1", rule.camera.lastValue.get("2015"));
        // Both facades must return equal maps for the same camera state.
        assertEquals(status, MyNVTIK.qryDeviceStatus());
    }

    /** The camera's Wi-Fi name and password (spaces and all, through both facades), and the phone's hotspot for station mode. */
    @Test
    public void wifiNameAndPasswordAreSetAndReadBack() {
        assertEquals("success", NVTKitModel.netSetSSID("My Cam"));
        assertEquals("success", NVTKitModel.netSetPassword("abcd 1234"));
        // The query returns a raw Map keyed "ssid" and "passphrase"; the spaces inside both values
        // must survive the round trip.
        Map wifi = NVTKitModel.qrySSID();
        assertEquals("My Cam", wifi.get("ssid"));
        assertEquals("abcd 1234", wifi.get("passphrase"));
        assertEquals(wifi, MyNVTIK.qrySSID());
        assertEquals("0", rule.camera.lastValue.get("3018"));
        // MyNVTIK's setter is checked directly against the camera's ssid field, with no query in
        // between.
        assertEquals("success", MyNVTIK.netSetSSID("Car Cam"));
        assertEquals("Car Cam", rule.camera.ssid);

        // The hotspot name and password reach the camera as one value joined by a colon, spaces
        // kept, as in "Phone AP:pass 1234".
        assertEquals("success", NVTKitModel.send_hotspot_ssid_pwd("Phone AP", "pass 1234"));
        assertEquals("Phone AP:pass 1234", rule.camera.lastValue.get("3032"));
        assertEquals("success", NVTKitModel.set_station_mode(true));
        assertEquals("1", rule.camera.lastValue.get("3033"));
    }

    /** The date and the time, through both facades (MyNVTIK's time once lacked the ':' before the seconds). */
    @Test
    public void dateAndTimeAreSet() {
        // The parts are passed as given, with no zero padding, so "3" and "9" arrive as
        // "2024-3-9".
        assertEquals("success", NVTKitModel.setMovieDate("2024", "3", "9"));
        assertEquals("2024-3-9", rule.camera.date);
        assertEquals("success", NVTKitModel.setMovieTime("9", "5", "3"));
        assertEquals("9:5:3", rule.camera.time);
        // The second facade's time setter must produce the same colon-separated form, "12:30:45".
        assertEquals("success", MyNVTIK.setMovieTime("12", "30", "45"));
        assertEquals("12:30:45", rule.camera.time);
    }

    /** Reset brings the settings back; delete all keeps the locked file; format empties the card. */
    @Test
    public void resetDeleteAllAndFormat() throws Exception {
        // One unlocked and one locked movie of 100 bytes each; the last argument to addFile sets
        // the lock.
        rule.camera.addFile("2024_0101_120000_001.MP4", new byte[100], false);
        rule.camera.addFile("2024_0101_120100_002.MP4", new byte[100], true);
        assertEquals("success", NVTKitModel.setMovieEV("1"));
        // After the reset, key "2005" reads "6" rather than the "1" just set, so the value comes
        // from the camera's defaults.
        assertEquals("success", NVTKitModel.devSysReset());
        assertEquals("6", NVTKitModel.qryDeviceStatus().get("2005"));

        // Deleting all removes only the unlocked file, leaving the locked one as the single name
        // in the list.
        assertEquals("success", NVTKitModel.delAllDeviceFile());
        assertEquals(Arrays.asList("2024_0101_120100_002.MP4"), names(NVTKitModel.getFileList().getFileItemList()));
        // Formatting removes the locked file too, so the list comes back empty.
        assertEquals("success", NVTKitModel.devFormatStorage("1"));
        assertTrue(NVTKitModel.getFileList().getFileItemList().isEmpty());
    }

    /** Version, upload address, the upload itself (a missing file fails), then the update. */
    @Test
    public void firmwareIsUploadedAndUpdated() throws Exception {
        // The version query returns the camera's version field unchanged.
        assertEquals(rule.camera.version, NVTKitModel.qryFWVersion());
        String url = NVTKitModel.devQryFWUploadURL();
        // The URL serves as the failure message, so an unexpected host or scheme shows up in the
        // report.
        assertTrue(url, url.startsWith("http://" + Util.getDeciceIP() + "/"));
        byte[] firmware = {1, 2, 3, 4, 5};
        // The firmware file is written outside the card directory, next to it.
        File file = new File(rule.card.getParentFile(), "fw.bin");
        Files.write(file.toPath(), firmware);
        // The bytes the camera received are compared byte for byte with the five written here.
        assertTrue(WifiCommand.uploadFW(file.getPath(), url));
        assertArrayEquals(firmware, rule.camera.firmware);
        // A path that does not exist makes uploadFW return false rather than throw.
        assertFalse(WifiCommand.uploadFW(new File(file.getParentFile(), "none.bin").getPath(), url));
        assertEquals("success", NVTKitModel.devExeFWUpdate());
    }

    /** Heartbeat and session; with the camera gone, MyNVTIK finds no closed session and its socket heartbeat tells its listener. */
    @Test
    public void heartbeatAndSession() throws Exception {
        assertEquals("success", NVTKitModel.devHeartBeat());
        assertEquals("success", NVTKitModel.devAPPSessionClose());
        // Once the session is closed the query answers true; after reopening, MyNVTIK's query
        // answers false.
        assertTrue(NVTKitModel.devAPPSessionQryIsClosed());
        assertEquals("success", NVTKitModel.devAPPSessionOpen());
        assertFalse(MyNVTIK.devAPPSessionQryIsClosed());

        // One socket heartbeat is sent while the camera is still up, before any listener is set.
        MyNVTIK.sendSockectHB();
        List<Object> told = new ArrayList<Object>();
        // The listener runs on the main looper, so its messages arrive only when Idle.until idles
        // that looper.
        MyNVTIK.setWifiEventListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.obj);
            }
        });
        // With the camera stopped, the session query must still answer false, not true.
        rule.camera.stop();
        assertFalse(MyNVTIK.devAPPSessionQryIsClosed());
        MyNVTIK.startSocketHB();
        // Waits up to 15 s for the message object "SocketHBModel on" to reach the listener.
        Idle.until(() -> told.contains("SocketHBModel on"));
        // The listener is held statically, so it is removed here to keep it from receiving
        // messages in later tests.
        MyNVTIK.removeWifiEventListener();
    }

    /**
     * Collects each item's NAME in list order, so a file list can be compared with a plain list of
     * strings.
     */
    static List<String> names(List<FileItem> items) {
        List<String> names = new ArrayList<String>();
        for (FileItem item : items) {
            names.add(item.NAME);
        }
        return names;
    }
}
