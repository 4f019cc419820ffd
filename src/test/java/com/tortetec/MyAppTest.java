package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.pelveren.netbridge.NetMonitor;
import com.tortetec.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * MyApp as the manifest creates it: the process binding and the crash log. One test,
 * because NetMonitor files its one network request with the first app of the process; the
 * monitor's own test releases it at its end, so that the next app files it again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void processFollowsTheWifiAndCrashesAreLogged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first registered network callback is the one NetMonitor filed for MyApp.
        ConnectivityManager.NetworkCallback wifi = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // Any netId will do; 7 only has to give a Network distinct from none.
        Network camera = ShadowNetwork.newInstance(7);

        wifi.onAvailable(camera);
        // The process is bound to the wifi while it is available and unbound once it is lost.
        assertEquals(camera, cm.getBoundNetworkForProcess());
        wifi.onLost(camera);
        assertNull(cm.getBoundNetworkForProcess());
        // the VPN switch off: no binding
        SharedPreferencesUtil.setBoolean(app, SharedPreferencesUtil.VPN_SWITCH, false);
        wifi.onAvailable(camera);
        assertNull(cm.getBoundNetworkForProcess());

        Throwable[] handedOn = new Throwable[1];
        // Set before onCreate, so the app's handler finds an earlier handler and hands the crash
        // on to it, which handedOn records.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            // The app starts with a handler already in place, as on a device.
            RuntimeEnvironment.getApplication().onCreate();
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("camera link broke");
            });
            worker.start();
            // join returns only after the uncaught exception has gone through both handlers, so
            // the log already exists.
            worker.join();

            File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("IllegalStateException: camera link broke"));
            assertSame(IllegalStateException.class, handedOn[0].getClass());
        } finally {
            // Reset, so later tests in this process do not inherit the lambda.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Listeners that go as an event is handed out, and a released monitor that asks again. */
    @Test
    public void monitorHandsOutEachEventAndAsksAgainAfterRelease() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetMonitor monitor = NetMonitor.getInstance();
        // Releasing before initialize gives a fresh monitor whatever an earlier test left behind.
        monitor.release();
        monitor.initialize(app);
        List<Network> heard = new ArrayList<>();
        NetMonitor.NetRequestCallback[] listeners = new NetMonitor.NetRequestCallback[2];
        for (int i = 0; i < 2; i++) {
            listeners[i] = new NetMonitor.NetRequestCallback() {
                @Override
                public void onAvailable(int type, Network network) {
                    heard.add(network);
                    // Removes itself while the event is being handed out. The other listener must
                    // still hear it.
                    monitor.removeCallback(type, this); // one event is enough for it
                }

                @Override
                public void onLost(int type, Network network) {
                }
            };
            monitor.registerCallback(NetMonitor.TYPE_WIFI, listeners[i]);
        }
        Network camera = ShadowNetwork.newInstance(7);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(camera);
        // Each listener hears the event exactly once.
        assertEquals(Arrays.asList(camera, camera), heard);

        monitor.release();
        monitor.initialize(app);
        // After release and initialize, a listener registered again is not given the old event.
        // Only one system callback is filed.
        monitor.registerCallback(NetMonitor.TYPE_WIFI, listeners[0]);
        assertEquals(2, heard.size());
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        monitor.release();
    }
}
