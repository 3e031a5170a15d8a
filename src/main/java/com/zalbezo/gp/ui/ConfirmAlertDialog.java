package com.zalbezo.gp.ui;

import android.content.Context;

/**
 * User centre's prompt when the password is to be changed but no phone is bound: asks to bind
 * one first.
 */
public class ConfirmAlertDialog {

    /** A {@link ConfirmDialog.Builder} with the bind-first text. */
    public static class Builder extends ConfirmDialog.Builder {
        /**
         * Resource names for the bind-first text; a button shows only once its listener is set.
         */
        public Builder(Context context) {
            super(context, "bind_phone_first", "bind", "cancel");
        }
    }
}
