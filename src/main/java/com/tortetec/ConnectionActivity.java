/*
 * connect() runs one camera check on a single-thread executor and posts the result back to the UI
 * thread. mConnecting stops the retry button, the Wi-Fi receiver and the privacy answer from
 * starting a second check while one runs. The privacy dialog, while open, holds off
 * Wi-Fi-triggered checks, and answering it starts a check itself. The Wi-Fi listener and the
 * broadcast receiver are set in onCreate and undone in onDestroy, together with the dialog and the
 * executor.
 */
package com.tortetec;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortetec.Lenovo.LocalFileActivity;
import com.tortetec.Lenovo.R;
import com.tortetec.Lenovo.Receiver;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.PreferenceConstant;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SPUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection screen. It asks the camera whether it answers (the heartbeat, 3016) and, when it
 * does, reads its menu (3031) and opens the live view on the video page. While it does not, it
 * says so and lets the user try again; a Wi-Fi that connects meanwhile tries again by itself. On
 * first start it asks for the privacy consent first, keeps the answer and acts on it at once.
 */
public class ConnectionActivity extends BaseActivity implements Receiver.WifiConnectedListener {
    /**
     * Runs checks one after another on one background thread; shut down in onDestroy.
     */
    private final ExecutorService single = Executors.newSingleThreadExecutor();
    private TextView mState;
    private Button mRetry;
    /**
     * Non-null only while the consent dialog is on screen.
     */
    private AlertDialog mPrivacyDialog;
    /**
     * True from the start of connect() until its result reaches the UI thread; it is read and
     * written only on the main thread.
     */
    private boolean mConnecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        mState = findViewById(R.id.connection_state);
        mRetry = findViewById(R.id.connection_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        findViewById(R.id.connection_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectionActivity.this, HelpTitleActivity.class));
            }
        });
        findViewById(R.id.connection_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectionActivity.this, LocalFileActivity.class).putExtra("connect", "0"));
            }
        });
        // The receiver calls back through this listener on a connectivity broadcast; both are
        // removed in onDestroy.
        Receiver.getInstance().setWifiConnectedListener(this);
        registerReceiver(Receiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only the key's presence is tested, so a user who disagreed also skips the dialog on
        // later starts.
        if (SPUtil.getInstance().contains(PreferenceConstant.USER_PRIVACY_TYPE_KEY_BOOLEAN)) {
            connect();
        } else {
            askPrivacy();
        }
    }

    @Override
    public void wifiConnectedListener() {
        // While consent is pending a new Wi-Fi does not start a check; the answer handler starts
        // one.
        if (mPrivacyDialog == null) {
            connect();
        }
    }

    /** The consent, with links to the privacy policy and the user agreement; either answer is kept. */
    private void askPrivacy() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        view.findViewById(R.id.privacy_link).setOnClickListener(new Introduction("privacy"));
        view.findViewById(R.id.agreement_link).setOnClickListener(new Introduction("agreement"));
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button counts as agreement; the negative one stores false
                // under the same key.
                MyApp.isInitPrivacySDK = which == DialogInterface.BUTTON_POSITIVE;
                SPUtil.getInstance().putBoolean(PreferenceConstant.USER_PRIVACY_TYPE_KEY_BOOLEAN, MyApp.isInitPrivacySDK);
                if (MyApp.isInitPrivacySDK) {
                    // Analytics start only after agreement, in the same step that stores it.
                    UMConfigure.init(getApplicationContext(), 1, null);
                    UMConfigure.setLogEnabled(false);
                    MobclickAgent.setCatchUncaughtExceptions(true);
                }
                // Cleared before connect() so later Wi-Fi events may also start checks.
                mPrivacyDialog = null;
                connect();
            }
        };
        mPrivacyDialog = new AlertDialog.Builder(this).setTitle(R.string.privacy_title).setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.agree, answer)
                .setNegativeButton(R.string.disagree, answer)
                .show();
    }

    private class Introduction implements View.OnClickListener {
        private final String type;

        Introduction(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(ConnectionActivity.this, IntroductionActivity.class).putExtra("type", type));
        }
    }

    private void connect() {
        // Returns at once while a check runs or the screen is closing, so repeated taps or
        // broadcasts start nothing.
        if (mConnecting || isFinishing()) {
            return;
        }
        mConnecting = true;
        mRetry.setEnabled(false);
        mState.setText(R.string.connecting);
        single.execute(new Runnable() {
            @Override
            public void run() {
                // A null heartbeat reply counts as no camera; any other reply counts as an answer.
                final boolean answered = NVTKitModel.devHeartBeat() != null;
                if (answered) {
                    // The profile is read on this worker thread before the UI thread opens
                    // MainActivity.
                    new ProfileItem().get_pofile();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the isFinishing test, so the flag is cleared whether or not
                        // the result is shown.
                        mConnecting = false;
                        if (isFinishing()) {
                            return;
                        }
                        if (answered) {
                            // Sets MyApp.page to 1 before MainActivity starts.
                            MyApp.page = 1;
                            startActivity(new Intent(ConnectionActivity.this, MainActivity.class));
                            // Finishing here keeps back from returning to this screen.
                            finish();
                        } else {
                            // On no answer the state text changes and retry becomes usable again.
                            mState.setText(R.string.no_camera);
                            mRetry.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared so a late broadcast does not reach this destroyed screen.
        Receiver.getInstance().setWifiConnectedListener(null);
        unregisterReceiver(Receiver.getInstance());
        // An open consent dialog is dismissed so it does not outlive the window.
        if (mPrivacyDialog != null) {
            mPrivacyDialog.dismiss();
        }
        // A check already running still completes; its UI callback then sees isFinishing and
        // returns.
        single.shutdown();
    }
}
