package com.pelveren.netbridge;

import android.content.Context;
import android.net.Network;

import com.tortetec.util.SharedPreferencesUtil;

/**
 * Keeps the whole process bound to the Wi-Fi network while one is up, so that traffic to the
 * camera leaves through its Wi-Fi even though that network has no internet access. The VPN switch
 * ("vpn_switch", on by default) turns the binding off.
 */
public class NetBridgeHelper {

    private NetBridgeHelper() {
    }

    public static void init(Context context) {
        // The callback outlives the caller, so it holds the application context rather than the
        // context passed in.
        final Context app = context.getApplicationContext();
        NetMonitor monitor = NetMonitor.getInstance();
        monitor.initialize(app);
        monitor.registerCallback(NetMonitor.TYPE_WIFI, new NetMonitor.NetRequestCallback() {
            @Override
            public void onAvailable(int type, Network network) {
                // The switch is read on every new Wi-Fi, so a change applies from the next one
                // that comes up.
                if (SharedPreferencesUtil.getBoolean(app, SharedPreferencesUtil.VPN_SWITCH, true)) {
                    NetworkBinder.bindProcessToNetwork(app, network);
                }
            }

            @Override
            public void onLost(int type, Network network) {
                // Runs whatever the switch says, so an earlier binding never outlives its Wi-Fi.
                NetworkBinder.bindProcessToNetwork(app, null);
            }
        });
    }
}
