package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;

import com.zalbezo.gp.utils.MResource;

/**
 * Wait dialog the legacy screens show while a request runs. Only the screen closes it, so the
 * user cannot leave a request half done.
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "custom_dialog"));
        dialog.setContentView(MResource.getIdByName(context, "layout", "dialog_loading"));
        // Back and outside touches do nothing; the caller shows it and must dismiss it when the
        // request ends.
        dialog.setCancelable(false);
        return dialog;
    }
}
