package com.zalbezo.gp.ui;

import android.content.Context;

/**
 * User centre's notice that a phone is already bound to the account.
 */
public class SimpleAlertDialog {

    /** A {@link ConfirmDialog.Builder} with the already-bound text. */
    public static class Builder extends ConfirmDialog.Builder {
        public Builder(Context context) {
            // Resource names for the already-bound text; a button shows only once its listener is
            // set.
            super(context, "phone_already_bound", "ok", "cancel");
        }
    }
}
