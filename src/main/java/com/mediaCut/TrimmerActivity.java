/*
 * Picks a span of the video at the path from the starting intent and saves it through
 * TrimVideoUtil. Reading the length and cutting both run on new threads, and each hands its result
 * back with runOnUiThread before any view is touched. The two bars count steps of STEP_MS, so
 * progress times STEP_MS is a time in ms, and one listener on both bars keeps start below end.
 */
package com.mediaCut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.utils.TrimVideoUtil;
import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * Trims a video: two bars pick the start and the end of the span, in tenths of a second, and
 * Save writes that span as a new file in the movie folder.
 */
public class TrimmerActivity extends BaseActivity {
    private static final String EXTRA_PATH = "path";
    /**
     * One bar step in ms; showSpan divides progress by 10 to get seconds, which matches only while
     * this stays 100.
     */
    private static final int STEP_MS = 100;

    private String path;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView spanText;
    private Button saveButton;

    public static void go(Activity from, String videoPath) {
        Intent intent = new Intent(from, TrimmerActivity.class);
        intent.putExtra(EXTRA_PATH, videoPath);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        path = getIntent().getStringExtra(EXTRA_PATH);
        startBar = findViewById(R.id.trim_start);
        endBar = findViewById(R.id.trim_end);
        spanText = findViewById(R.id.trim_span);
        saveButton = findViewById(R.id.trim_save);
        // Save stays off until the length is known and the bars have their range.
        saveButton.setEnabled(false);
        SeekBar.OnSeekBarChangeListener keepOrder = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // the span keeps at least one step: the bar moved pushes the other one along
                if (bar == startBar && progress >= endBar.getProgress()) {
                    // setProgress clamps to the bar's range, so at the top the pushed bar may not
                    // move: start dragged to max with end at max leaves end at max, and the next
                    // line then sets start to max - 1. The nested callbacks see the pair already
                    // ordered and only refresh the text.
                    endBar.setProgress(progress + 1);
                    startBar.setProgress(endBar.getProgress() - 1);
                } else if (bar == endBar && progress <= startBar.getProgress()) {
                    // The mirror case: end dragged to 0 leaves start clamped at 0, and end is then
                    // pushed to 1.
                    startBar.setProgress(progress - 1);
                    endBar.setProgress(startBar.getProgress() + 1);
                }
                showSpan();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        startBar.setOnSeekBarChangeListener(keepOrder);
        endBar.setOnSeekBarChangeListener(keepOrder);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long duration = TrimVideoUtil.getDuration(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Under 200 ms, including the 0 that getDuration returns for a file it
                        // cannot read, the screen reports failure and closes.
                        if (duration < 2 * STEP_MS) {
                            showToast(TrimmerActivity.this, R.string.trim_failed);
                            finish();
                            return;
                        }
                        // Truncates: 12,345 ms gives 123 steps, so the default span ends at 12.3
                        // s.
                        int steps = (int) (duration / STEP_MS);
                        startBar.setMax(steps);
                        endBar.setMax(steps);
                        endBar.setProgress(steps);
                        saveButton.setEnabled(true);
                        showSpan();
                    }
                });
            }
        }).start();
    }

    private void showSpan() {
        // Progress 123 shows as 12.3.
        spanText.setText(getString(R.string.trim_span, startBar.getProgress() / 10f, endBar.getProgress() / 10f));
    }

    private void save() {
        // Off while the cut runs, so a second tap cannot start another; it comes back only on
        // failure.
        saveButton.setEnabled(false);
        // Read on the UI thread before the worker starts, and cast to long before the multiply:
        // progress 57 gives 5,700 ms.
        final long start = (long) startBar.getProgress() * STEP_MS;
        final long end = (long) endBar.getProgress() * STEP_MS;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = TrimVideoUtil.trim(path, start, end);
                    Util.scannerDcimFile(file, TrimmerActivity.this);
                } catch (IOException | RuntimeException e) {
                    // Any exception from trim or from the scan counts as a failure, even after
                    // trim has returned a file.
                    file = null;
                }
                final boolean saved = file != null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastComon.ToastShow(TrimmerActivity.this, Toast.LENGTH_SHORT, saved ? R.string.trim_saved : R.string.trim_failed);
                        // Success closes the screen; failure enables Save again for a retry.
                        if (saved) {
                            finish();
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }
}
