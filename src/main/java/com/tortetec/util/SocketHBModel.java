package com.tortetec.util;

import android.os.Handler;

import com.tortetec.NVTKitModel;

/**
 * The heartbeat on the notify socket, for cameras that want one: every 5 s "send SockectHB" is
 * written to the socket. When a write fails the camera is gone, and the screens' handler is told
 * "SocketHBModel on" (they go back to the Wi-Fi screen).
 */
public class SocketHBModel {

    private static Handler handler;
    private static SocketHBModel current;
    private static volatile Thread beat;

    public SocketHBModel(Handler handler) {
        SocketHBModel.handler = handler;
        // The state is static: the newest instance takes the handler and the failure callback.
        current = this;
        NVTKitModel.setHBCallback(this);
    }

    /** Opens the notify socket and starts the heartbeat; a heartbeat already running is replaced. */
    public static void startSocketHB() {
        NVTKitModel.initNotifySocket();
        beat = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs only while this thread is the current heartbeat. A newer start, or
                // onHBReturn, ends it after its sleep.
                while (beat == Thread.currentThread()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        // Checked again after the sleep, so a replaced thread never writes.
                        if (beat == Thread.currentThread()) {
                            NVTKitModel.sendSockectHB();
                        }
                    } catch (NullPointerException e) { // the socket never opened
                        current.onHBReturn();
                    }
                }
            }
        });
        // A daemon thread, so the heartbeat does not keep the process alive.
        beat.setDaemon(true);
        beat.start();
    }

    public void onHBReturn() {
        // Clearing beat stops the loop at its next check.
        beat = null;
        if (handler != null) {
            handler.obtainMessage(1, "SocketHBModel on").sendToTarget();
        }
    }
}
