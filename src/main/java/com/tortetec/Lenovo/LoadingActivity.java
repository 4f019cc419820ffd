/*
 * Shows a loading screen for one second, then opens VpnSettingActivity and finishes itself.
 * onCreate posts a delayed message to mHandler, whose handler starts the next screen, and
 * onDestroy drops pending messages so a screen closed early launches nothing.
 */
package com.tortetec.Lenovo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadingActivity extends Activity {
    private List<HashMap<String, String>> sizeList = new ArrayList<>();
    private List<HashMap<String, String>> fpsList = new ArrayList<>();
    private Map<String, String> sizeMap = new HashMap<>();
    private Map<String, String> fpsMap = new HashMap<>();
    private List<String> secList = new ArrayList<String>();
    ExecutorService single = Executors.newSingleThreadExecutor();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code is ignored; any message received starts VpnSettingActivity with
            // FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), VpnSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this launch only brought an existing task to the front, the instance closes at once
        // without scheduling the handoff.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_loading);
        // The one-second delay is the whole time the loading layout stays visible.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending message and callback for this handler, including
            // the delayed launch.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
