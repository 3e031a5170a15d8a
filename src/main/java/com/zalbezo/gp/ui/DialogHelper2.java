package com.zalbezo.gp.ui;

import android.content.Context;

/**
 * Update prompt of the update check: the server's update text with "Update" and, unless the
 * update is forced, "Later".
 */
public class DialogHelper2 {

    /** A {@link ConfirmDialog.Builder} with the update text. */
    public static class DialogBuilder extends ConfirmDialog.Builder {
        public DialogBuilder(Context context) {
            // Leaving the negative listener unset hides "Later", as for a forced update.
            super(context, "upgrade_message", "upgrade_ok", "upgrade_cancel");
        }

        /**
         * Takes the text itself, not a resource name, and counts only when called before create().
         */
        public void setMessage(String message) {
            this.message = message;
        }
    }
}
