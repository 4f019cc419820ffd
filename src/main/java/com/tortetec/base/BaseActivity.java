/*
 * Gives every screen one toast helper made in onCreate, switches the window between full screen
 * and normal with the action bar whenever onConfigurationChanged reaches it, and runs the
 * runtime-permission round trip. permissionPopup asks only for what is missing and records in
 * SPUtil that firstKey has been asked. The platform then answers through
 * onRequestPermissionsResult, which calls the listener set by setGetAllPermission only when every
 * result is a grant. The listener must be set before that answer arrives, or it is not told.
 */
package com.tortetec.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelveren.xplayer.IOrientationChanged;
import com.tortetec.util.SPUtil;
import com.tortetec.util.ToastComon;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the shared toast, the orientation hooks (full screen without the
 * action bar in landscape), toasts from any thread, and runtime permissions.
 */
public class BaseActivity extends AppCompatActivity implements IOrientationChanged {
    /**
     * Marks answers to permissionPopup's request; onRequestPermissionsResult passes over answers
     * with any other code.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Made in onCreate, so showToast must not run before super.onCreate has run.
     */
    protected ToastComon mToastComon;
    /**
     * Null until setGetAllPermission is called; then told when a request is fully granted.
     */
    private GetAllPermission mGetAllPermission;

    /**
     * Called once every permission asked for by permissionPopup has been granted.
     */
    public interface GetAllPermission {
        void getAllPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastComon = ToastComon.createToastConfig();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkScreenOrientation();
    }

    /**
     * Picks the hook from the orientation now in the resources; any orientation but landscape
     * (portrait, square, undefined) counts as portrait.
     */
    public void checkScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else {
            onPortraitOrientation();
        }
    }

    @Override
    public void onLandscapeOrientation() {
        ActionBar bar = getSupportActionBar();
        // A theme without an action bar gives null here, so the bar is checked; the window flag is
        // set either way.
        if (bar != null) {
            bar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onPortraitOrientation() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Posts to the main thread, so it may be called from any thread; the short toast shows once
     * the main thread gets to it.
     */
    public void showToast(final Context context, final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToastComon.ToastShow(context, Toast.LENGTH_SHORT, resId);
            }
        });
    }

    public void setGetAllPermission(GetAllPermission getAllPermission) {
        mGetAllPermission = getAllPermission;
    }

    /**
     * Asks for the permissions not granted yet. The first time for firstKey (an SPUtil key) it
     * always asks; after that only when askAgain is set.
     */
    public void permissionPopup(String[] permissions, String firstKey, boolean askAgain) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted go into the request: with storage read granted and
            // write not, only write is asked.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Defaults to true, so a key never stored counts as the first time.
        boolean first = SPUtil.getInstance().getBoolean(firstKey, true);
        // Example: nothing missing returns at once; first false and askAgain false also returns
        // without asking; otherwise the key is stored false first, so a later call without
        // askAgain asks nothing.
        if (missing.isEmpty() || !(first || askAgain)) {
            return;
        }
        SPUtil.getInstance().putBoolean(firstKey, false);
        // The answer comes back later through onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int result : grantResults) {
            // Any denied result returns without telling the listener.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (mGetAllPermission != null) {
            mGetAllPermission.getAllPermission();
        }
    }
}
