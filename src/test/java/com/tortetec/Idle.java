package com.tortetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for worker threads: runs the main looper's due tasks until done holds, for at most 15 s. */
public class Idle {

    /**
     * done is checked right after the looper runs, so results that workers post count at once. The
     * deadline is checked only afterwards, which gives one last look before failing.
     */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            try {
                // Gives worker threads time between passes without spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void until(BooleanSupplier done) {
        until("timed out", done);
    }
}
