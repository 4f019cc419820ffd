/*
 * A confirm dialog built only through its Builder, since the constructor is private. The Builder
 * stores the title, message, both button texts and their listeners, resolving resource ids through
 * its context when they are set. create() copies them into a new dialog and adds a button only for
 * a text that was given; the caller shows the result.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialog: a title, a message, and a positive and a negative button.
 */
public class CustomDialogHint extends AlertDialog {

    private CustomDialogHint(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolved at once with getString, so the text follows the context's current resources.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // getText keeps any styling in the string resource.
            positiveText = context.getText(text);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(text);
            negativeListener = listener;
            return this;
        }

        /**
         * Builds but does not show the dialog; one Builder can create several dialogs with the
         * same settings.
         */
        public CustomDialogHint create() {
            CustomDialogHint dialog = new CustomDialogHint(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // A button is added only when its text was set; its listener may be null.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
