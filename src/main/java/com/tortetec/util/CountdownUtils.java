package com.tortetec.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Counts down from a number of seconds in a TextView as HH:MM:SS, once a second, until zero or
 * stopRun. May be called from any thread: the view is only touched on the main thread.
 */
public class CountdownUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Runnable tick;

    public void show(long seconds, final TextView view) {
        stopRun();
        // elapsedRealtime keeps counting through wall-clock changes, so setting the phone's time
        // does not shift the end.
        final long end = SystemClock.elapsedRealtime() + seconds * 1000;
        tick = new Runnable() {
            @Override
            public void run() {
                // Rounds up, so 1500 ms left shows 00:00:02. Once past the end it clamps at 0 and
                // shows 00:00:00.
                long left = Math.max(0, (end - SystemClock.elapsedRealtime() + 999) / 1000);
                view.setText(String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
                // The tick == this check stops an old runnable from rescheduling after stopRun or
                // a newer show.
                if (left > 0 && tick == this) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(tick);
    }

    public void stopRun() {
        Runnable running = tick;
        tick = null;
        if (running != null) {
            handler.removeCallbacks(running);
        }
    }
}
