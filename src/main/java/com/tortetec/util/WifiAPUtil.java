package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own hotspot, for cameras that join it (station mode): its state, name and password,
 * switching it and Wi-Fi on or off, and the devices that joined it. The hotspot calls are hidden
 * platform methods, reached by reflection; where the platform lacks them they report failure.
 */
public class WifiAPUtil {

    /**
     * Static and set by the constructor, so a WifiAPUtil must be built before the static methods
     * are used. The latest one built is used.
     */
    private static WifiManager wifiManager;

    public WifiAPUtil(Context context, WifiListener listener) {
        // The application context is used, so the manager holds no activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            // Any failure gives null: no such method, no access, or an exception inside the
            // method.
            return WifiManager.class.getMethod(name, types).invoke(wifiManager, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceMac() {
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static Util.WIFI_AP_STATE getWifiApState() {
        Object state = call("getWifiApState", new Class<?>[0]);
        // States come as 10 to 14, or 0 to 4 on older platforms. % 10 % 5 maps both onto the
        // enum's order, so 13 and 3 both give WIFI_AP_STATE_ENABLED.
        return state == null ? Util.WIFI_AP_STATE.WIFI_AP_STATE_FAILED
                : Util.WIFI_AP_STATE.values()[(Integer) state % 10 % 5];
    }

    private static WifiConfiguration apConfig() {
        return (WifiConfiguration) call("getWifiApConfiguration", new Class<?>[0]);
    }

    public static String getWifiApSSID() {
        WifiConfiguration config = apConfig();
        // Null both when the platform call fails and when there is no configuration.
        return config == null ? null : config.SSID;
    }

    public static String getWifiApPWD() {
        WifiConfiguration config = apConfig();
        return config == null ? null : config.preSharedKey;
    }

    public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        // Only a returned true counts. A failed call gives false.
        return Boolean.TRUE.equals(call("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, config, enabled));
    }

    public static boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    /** On a thread of its own, lists the addresses in the phone's ARP table (only those answering within reachableTimeout ms if onlyReachables). */
    public static void getClientList(final boolean onlyReachables, final int reachableTimeout, final FinishScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> clients = new ArrayList<String>();
                // Each line holds IP, HW type, flags, MAC, mask and device. An all-zero MAC marks
                // an entry that was never resolved.
                try (BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"))) {
                    // Skips the header line.
                    arp.readLine();
                    for (String line; (line = arp.readLine()) != null; ) {
                        String[] cols = line.trim().split("\\s+");
                        // Reachability checks run one after another, so the scan can take up to
                        // reachableTimeout ms per entry.
                        if (cols.length > 3 && !"00:00:00:00:00:00".equals(cols[3])
                                && (!onlyReachables || InetAddress.getByName(cols[0]).isReachable(reachableTimeout))) {
                            clients.add(cols[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after a failure, with the addresses found before it.
                listener.onFinishScan(clients);
            }
        }).start();
    }

    /** On a thread of its own, tells the listener [ip] when ip answers within timeout ms, else []. */
    public static void checkDeviceConnect(final String ip, final int timeout, final FinishScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> found = new ArrayList<String>();
                try {
                    // An address string needs no lookup; a host name is resolved first.
                    if (InetAddress.getByName(ip).isReachable(timeout)) {
                        found.add(ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFinishScan(found);
            }
        }).start();
    }
}
