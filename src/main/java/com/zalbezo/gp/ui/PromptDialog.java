package com.zalbezo.gp.ui;

import android.content.Context;

/**
 * The permission screen's name for {@link MaterialDialog}: the same titled prompt.
 */
public class PromptDialog extends MaterialDialog {

    public PromptDialog(Context context) {
        // Adds nothing; all setup goes through the MaterialDialog setters.
        super(context);
    }
}
