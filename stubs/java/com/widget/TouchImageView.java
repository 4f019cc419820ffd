package com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the TouchImageView widget (com.widget), which no registry here serves: an
 * ImageView that zooms with a two-finger pinch (ScaleGestureDetector, 1x to 4x about the
 * fingers' focus) and goes back to its plain size with resetZoom().
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector detector;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
                setPivotX(d.getFocusX());
                setPivotY(d.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    public void resetZoom() {
        zoom = 1f;
        setScaleX(1f);
        setScaleY(1f);
    }
}
