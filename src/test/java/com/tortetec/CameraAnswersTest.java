/*
 * Robolectric tests that drive the app's camera clients against CameraRule's camera on the device
 * address. The file list and the record size, menu and live view lists are each read through more
 * than one parser, and the results are compared. Other tests check the null or status results when
 * the camera refuses a command or answers without a status. The last checks that events pushed on
 * the notify socket reach the Handler set with setWifiEventListener.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.util.FileItem;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SaxService;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import camera.CameraStandIn;

/** How the app reads the camera's answers: the file list, the LIST answers, an unknown command, answers without a status, the notify socket. */
@RunWith(RobolectricTestRunner.class)
public class CameraAnswersTest {

    @Rule
    public CameraRule rule = new CameraRule();

    /** 3015 through the pull parser (NVTKitModel) and the SAX handler (MyNVTIK); 4005 through SaxService. */
    @Test
    public void fileListIsReadByBothFacades() throws Exception {
        // The two files differ in the third argument, and their ATTR values below differ too: 32
        // and 33.
        rule.camera.addFile("2024_0101_120000_001.MP4", new byte[1234], false);
        rule.camera.addFile("2024_0101_120500_002.JPG", new byte[56], true);
        // Every assertion below runs once for each facade, so both must give the same two items in
        // the same order.
        for (ParseResult result : new ParseResult[]{NVTKitModel.getFileList(), MyNVTIK.getFileList()}) {
            List<FileItem> items = result.getFileItemList();
            assertEquals(2, items.size());
            FileItem movie = items.get(0);
            FileItem photo = items.get(1);
            assertEquals("2024_0101_120000_001.MP4", movie.NAME);
            assertEquals("A:\\Novatek\\Movie\\2024_0101_120000_001.MP4", movie.FPATH);
            assertEquals("1234", movie.SIZE);
            assertEquals("32", movie.ATTR);
            assertEquals("A:\\Novatek\\Photo\\2024_0101_120500_002.JPG", photo.FPATH);
            assertEquals("33", photo.ATTR);
            // The time is checked by form only, and the failure message shows the actual value.
            assertTrue(photo.TIME, photo.TIME.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        String movieUrl = "http://" + Util.getDeciceIP() + "/Novatek/Movie/2024_0101_120000_001.MP4";
        List<HashMap<String, String>> info = SaxService.readXML(HttpUtilXml.getXML(movieUrl + "?custom=1&cmd=4005"), "String");
        // The 4005 answer read with SaxService under the tag String must equal what NVTKitModel
        // gives for the same URL.
        assertEquals(NVTKitModel.getFileInfoFromUrl(movieUrl), info.get(0).get("String"));
        assertTrue(info.get(0).get("String").contains("FrameRate"));
    }

    /** 3030 (three parsers), 3031 (both facades) and 2019. */
    @Test
    public void listAnswersAreRead() throws Exception {
        ParseResult sizes = NVTKitModel.qryDeviceRecSizeList();
        assertEquals(Arrays.asList("1080P", "720P", "480P"), sizes.getRecInfoList());
        assertEquals(Arrays.asList("0", "1", "2"), sizes.getRecIndexList());
        assertEquals(sizes.getRecInfoList(), MyNVTIK.qryDeviceRecSizeList().getRecInfoList());
        List<VideoInfoBean> beans = ParseXMLSAX.getInstance().parse();
        assertEquals(3, beans.size());
        assertEquals("1", beans.get(1).getIndex());
        // The third parser returns beans; the second has index 1, size 1280*720 and frame rate 30.
        assertEquals("1280*720 30", beans.get(1).getSize() + " " + beans.get(1).getFrameRate());

        TreeMap menu = NVTKitModel.qryMenuItemList();
        assertEquals("10MIN", ((Map) menu.get("2003")).get("05"));
        // The menu is a TreeMap keyed by command, each value a map from option code to label, and
        // 3028's codes come back in the order 00, 01, 02.
        assertEquals(Arrays.asList("00", "01", "02"), new ArrayList<Object>(((Map) menu.get("3028")).keySet()));
        assertEquals(menu, MyNVTIK.qryMenuItemList());

        Map links = MyNVTIK.get_liveView_FMT();
        assertEquals("rtsp://" + Util.getDeciceIP() + "/xxx.mov", links.get("MovieLiveViewLink"));
        assertEquals(links, NVTKitModel.get_liveView_FMT());
    }

    /** A command the camera lacks (-256): the setter fails, and the 9994 fallback picks the RTSP stream. */
    @Test
    public void unknownCommandIsRefused() {
        // The camera answers this command with -256, so the setter returns null.
        assertNull(NVTKitModel.setRTSPAudio(1));
        assertEquals("-256", MyNVTIK.cmd9994());
        // cmd9994 returns the status as given, and afterwards Util.movie_url holds the RTSP link.
        assertEquals("rtsp://" + Util.getDeciceIP() + "/xxx.mov", Util.movie_url);
    }

    /** Answers with no status, or no XML at all (from a camera of the test's own): the calls fail, through both facades. */
    @Test
    public void answersWithoutAStatusFail() throws Exception {
        // The rule's camera is stopped so this server can take port 80 on the same address.
        rule.camera.stop();
        // A one-element array, so the handler lambda sees a later change of the answer.
        String[] answer = {"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>1002</Cmd></Function>"};
        HttpServer http = HttpServer.create(new InetSocketAddress(Util.getDeciceIP(), 80), 0);
        http.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            // A well-formed answer with a Cmd but no Status gives null through both facades.
            assertNull(NVTKitModel.setPhotoSize("1"));
            assertNull(MyNVTIK.setPhotoSize("1"));
            answer[0] = "Busy";
            assertNull(NVTKitModel.takePhoto());
            assertNull(NVTKitModel.setMovieRecordSize("1"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            http.stop(0);
        }
    }

    /** The notify socket: a notification split across two reads, then one without a status; the later ones still come. */
    @Test
    public void notificationsInPiecesOrWithoutAStatusAreRead() throws Exception {
        List<Object> told = new ArrayList<Object>();
        NVTKitModel.setWifiEventListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.obj);
            }
        });
        rule.camera.pushEvent(4); // waits for the app to connect
        // setAccessible lets the test read the field whatever its access.
        Field client = CameraStandIn.class.getDeclaredField("client"); // the camera's end of the app's notify socket
        client.setAccessible(true);
        OutputStream out = ((Socket) client.get(rule.camera)).getOutputStream();
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>3020</Cmd>";
        // The first two pieces make one notification with Status 6, split inside the Status
        // element; the third has no Status.
        for (String piece : new String[]{head + "<Status>", "6</Status></Function>", head + "</Function>"}) {
            out.write(piece.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The pause between writes keeps the pieces from arriving in one read.
            Thread.sleep(100);
        }
        rule.camera.pushEvent(7);
        Idle.until(() -> told.contains("7"));
        // The status-less notification adds nothing, and 7 still comes after it.
        assertEquals(Arrays.asList("4", "6", "7"), told);
        // Removed so the handler does not outlive this test.
        NVTKitModel.removeWifiEventListener();
    }
}
