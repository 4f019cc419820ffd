/*
 * Shows messages through one Toast held by a lazily created shared instance. Each method switches
 * to the application context, builds the Toast on first use, then reuses it with a fresh view and
 * duration, so a new message takes the place of the one on screen rather than queueing behind it.
 */
package com.tortetec.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.Lenovo.R;

public class ToastComon {
    private Toast toast;
    private static ToastComon toastComon;

    private ToastComon() {
    }

    /**
     * Built on the first call; every later call returns the same instance and so the same Toast.
     */
    public static ToastComon createToastConfig() {
        if (toastComon == null)
            toastComon = new ToastComon();
        return toastComon;
    }

    public void getShortToast(Context context, CharSequence msg) {
        context = context.getApplicationContext(); // the kept toast must not hold on to an activity
        // Only the first call gets the platform's standard toast view. Later calls swap in a bare
        // text layout, so the first message can look different from later ones.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            LinearLayout layout = new LinearLayout(context);
            TextView tv = new TextView(context);
            tv.setText(msg);
            layout.addView(tv);
            toast.setView(layout);
        }
        toast.show();
    }

    public void ToastShow(Context context, int type, CharSequence text) {
        context = context.getApplicationContext(); // the kept toast must not hold on to an activity
        // The type value goes straight to setDuration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        if (toast == null) {

            toast = new Toast(context);
        }
        LayoutInflater mLi = LayoutInflater.from(context);
        View view = mLi.inflate(R.layout.toast_comment_item, null);
        TextView mTv = (TextView) view.findViewById(androidx.media.R.id.text);
        mTv.setText(text);
        mTv.setTextColor(context.getResources().getColor(R.color.white));
        // Anchored bottom-centre, lifted 200 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(type);
        toast.setView(view);
        toast.show();
    }

    /**
     * Here text is a string resource id, resolved through getText so any styling in the resource
     * is kept.
     */
    public void ToastShow(Context context, int type, int text) {
        context = context.getApplicationContext(); // the kept toast must not hold on to an activity
        if (toast == null) {
            toast = new Toast(context);
        }
        LayoutInflater mLi = LayoutInflater.from(context);
        View view = mLi.inflate(R.layout.toast_comment_item, null);
        TextView mTv = (TextView) view.findViewById(androidx.media.R.id.text);
        mTv.setText(context.getResources().getText(text));
        mTv.setTextColor(context.getResources().getColor(R.color.white));
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(type);
        toast.setView(view);
        toast.show();
    }
}
