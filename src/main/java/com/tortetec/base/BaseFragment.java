package com.tortetec.base;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import com.pelveren.xplayer.IOrientationChanged;

/**
 * Base of the live-view pages: the orientation hooks, called on rotation, which the pages
 * override to size their player.
 */
public class BaseFragment extends Fragment implements IOrientationChanged {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation reaches the page here; pages override the hooks to resize their player.
        checkScreenOrientation();
    }

    public void checkScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeOrientation();
        } else {
            onPortraitOrientation();
        }
    }

    /**
     * Empty by default, so a page with nothing to resize need not override either hook.
     */
    @Override
    public void onLandscapeOrientation() {
    }

    @Override
    public void onPortraitOrientation() {
    }
}
