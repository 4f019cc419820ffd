package com.mediaCut.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog of the trimming screens; the photo page makes one and keeps it.
 */
public class CustomDialog extends Dialog {

    /**
     * Uses the context's default dialog theme.
     */
    public CustomDialog(Context context) {
        super(context);
    }
}
