/*
 * A ProgressDialog whose negative button carries the app's cancel text and passes a press to a
 * MyOnClickListener.
 */
package com.tortetec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortetec.Lenovo.R;

/**
 * Download progress dialog with a cancel button.
 */
public class CommonDialog extends ProgressDialog {

    public interface MyOnClickListener {
        void MyOnclick();
    }

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Sets the negative button; the listener is called each time that button is pressed.
     */
    public void setOnClickCancel(final MyOnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.MyOnclick();
            }
        });
    }
}
