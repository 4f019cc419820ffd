package com.tortetec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.tortetec.Lenovo.ListActivity;
import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseActivity;

/**
 * The live view: the video page (VideoFragment, MyApp.page 1) or the photo page (PhotoSetFragment,
 * page 0), switched with the tabs below, over a loading indicator that the pages show while they
 * talk to the camera.
 */
public class MainActivity extends BaseActivity implements VideoFragment.OnFragmentInteractionListener,
        PhotoSetFragment.OnFragmentInteractionListener {
    /**
     * Hidden by default; setLoading switches it from any thread through runOnUiThread.
     */
    private View mLoading;
    private Button mTabVideo;
    private Button mTabPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLoading = findViewById(R.id.main_loading);
        mTabVideo = findViewById(R.id.tab_video);
        mTabPhoto = findViewById(R.id.tab_photo);
        mTabVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        mTabPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });
        findViewById(R.id.tab_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ListActivity.class));
                // Finishing here means the file list replaces the live view instead of sitting on
                // top of it. This screen is built again on MyApp.page the next time it starts.
                finish();
            }
        });
        // Reopens the page chosen last, since MyApp.page outlives this activity.
        showPage(MyApp.page);
    }

    private void showPage(int page) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_page);
        // Tapping the tab already shown does nothing. The fragment check lets the first call from
        // onCreate through, even though its page equals MyApp.page.
        if (current != null && page == MyApp.page) {
            return;
        }
        MyApp.page = page;
        // Any value but 1 builds the photo page.
        Fragment fragment = page == 1 ? new VideoFragment(this) : new PhotoSetFragment(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_page, fragment).commit();
        // The chosen tab is drawn at full alpha and the other at half.
        mTabVideo.setAlpha(page == 1 ? 1f : 0.5f);
        mTabPhoto.setAlpha(page == 1 ? 0.5f : 1f);
    }

    /** From both pages: while the camera records, the photo page cannot be chosen. */
    @Override
    public void onFragmentInteraction(Interaction action) {
        if (action.getType() == Interaction.TYPE_IS_RUNNING) {
            // Disabled while recording and enabled again when a report says recording stopped.
            // Other interaction types leave the tab alone.
            mTabPhoto.setEnabled(!action.isRunning());
        }
    }

    /** Shows or hides the loading indicator; from any thread. */
    public void setLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Back to the connection screen, which looks for the camera again: the link was lost (true) or
     * the camera closed it (false).
     */
    public void toWifi(boolean isLost) {
        // A second report arriving while this screen is already closing would otherwise open a
        // second connection screen.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, ConnectionActivity.class));
        finish();
    }

    /**
     * Keeps the camera's card status (3024) and tells the user when there is no card ("0") or it
     * cannot be used (anything but "1" or "3028"); no answer (null) says nothing. From any thread.
     */
    public static void hintDeviceCardStatus(MainActivity activity, String status) {
        if (status == null) {
            return;
        }
        // Stored before the activity check, so the status is kept even when no screen is there to
        // show a hint. For example, "3028" is stored and shows nothing, while "2" is stored and
        // shows card_err.
        MyApp.CARD_STATUS = status;
        if (activity == null) {
            return;
        }
        if ("0".equals(status)) {
            activity.showToast(activity, R.string.no_sdcard);
        } else if (!"1".equals(status) && !"3028".equals(status)) {
            activity.showToast(activity, R.string.card_err);
        }
    }
}
