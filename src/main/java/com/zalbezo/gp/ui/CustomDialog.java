package com.zalbezo.gp.ui;

import android.content.Context;

/**
 * Registration screen's prompt after quick register: offers to save a picture of the new account.
 */
public class CustomDialog {

    /** A {@link ConfirmDialog.Builder} with the save-picture text. */
    public static class Builder extends ConfirmDialog.Builder {
        public Builder(Context context) {
            // Null negative name: no text is resolved, so only the save button is meant to show.
            super(context, "save_account_picture", "save", null);
        }
    }
}
