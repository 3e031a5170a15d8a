package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * The rules of the share event (the server's shareExplain), shown from UIShareLayout in the
 * dialog_gift_direction layout. It shows itself when built.
 */
public class ShareExplainDialog extends Dialog {

    public ShareExplainDialog(Activity activity, String explain) {
        super(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        setContentView(MResource.getIdByName(activity, "layout", "dialog_gift_direction"));
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "tv_direction"))).setText(explain);
        findViewById(MResource.getIdByName(activity, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Shows itself, so callers only construct it; a null explain shows as empty text.
        show();
    }
}
