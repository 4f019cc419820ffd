/*
 * Handles a broadcast by running ProfileItem.get_pofile on a background executor, keeping that
 * work off the main thread that delivers onReceive.
 */
package com.tortetec.Lenovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortetec.util.ProfileItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanguageReceiver extends BroadcastReceiver {

    /**
     * Each receiver instance owns a single-thread executor, so tasks from one instance run one at
     * a time in arrival order.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("jason", " LanguageReceiver onReceive");
        single.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the profile call are caught and printed inside the task, so they
                // never reach the executor.
                try {
                    ProfileItem profileItem = new ProfileItem();
                    profileItem.get_pofile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
