package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * Small confirm dialog: a message, a positive button and, when a listener is given for it, a
 * negative button. It closes only through its buttons. Its Builder serves every named confirm
 * dialog (CustomDialog, DialogHelper, DialogHelper2, ConfirmAlertDialog, SimpleAlertDialog),
 * each with its own text.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Package-private: made only through Builder.create().
     */
    ConfirmDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "custom_dialog"));
    }

    /**
     * Builds a ConfirmDialog. This one asks before the floating button is hidden; the named
     * dialogs pass their own string names.
     */
    public static class Builder {
        private final Context context;
        /**
         * Not final, because DialogHelper2 replaces it with raw text; create() reads it, so the
         * latest value wins.
         */
        String message;
        private final String positiveText;
        private final String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this(context, "float_setting_context", "float_setting_ok", "cancel");
        }

        /** Takes the names of the string resources; negative may be null when never shown. */
        Builder(Context context, String message, String positive, String negative) {
            this.context = context;
            // Names are turned into text here, at build time; a null name stays null instead of
            // being looked up.
            this.message = string(message);
            this.positiveText = string(positive);
            this.negativeText = string(negative);
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /** The names some callers use for the two setters. */
        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            return setPositiveButton(listener);
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            return setNegativeButton(listener);
        }

        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContentView(MResource.getIdByName(context, "layout", "dialog_confirm"));
            // Back and outside touches do nothing, so the dialog closes only if a button listener
            // dismisses it.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(MResource.getIdByName(context, "id", "message"))).setText(message);
            // A button whose listener was never set is hidden and its text is not set, so its text
            // name may be null.
            button(dialog, "ok_btn", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, "cancel_btn", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void button(final ConfirmDialog dialog, String id, String text,
                            final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", id));
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // A click does not dismiss the dialog: the listener gets the dialog and
            // BUTTON_POSITIVE or BUTTON_NEGATIVE and must close it itself.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }

        private String string(String name) {
            return name == null ? null : context.getString(MResource.getIdByName(context, "string", name));
        }
    }
}
