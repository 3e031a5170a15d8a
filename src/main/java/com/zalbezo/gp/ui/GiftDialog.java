package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

/**
 * The gift dialog EyouSDK.startForGift opens: the share-for-gift panel (UIShareLayout) in the
 * dialog_gift frame, with a close button. It shows itself when built.
 */
public class GiftDialog extends Dialog {

    public GiftDialog(Activity activity, String serverId, String roleId, String uid, String ctext) {
        super(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        LogUtil.d("GiftDialog server " + serverId + " role " + roleId + " uid " + uid);
        setContentView(MResource.getIdByName(activity, "layout", "dialog_gift"));
        LinearLayout giftLayout = (LinearLayout) findViewById(MResource.getIdByName(activity, "id", "gift_layout"));
        // UIShareLayout keeps serverNum but reads it nowhere, so no number is worked out for it.
        giftLayout.addView(new UIShareLayout(activity, serverId, roleId, uid, ctext, 0));
        // The close button only dismisses; nothing is reported back to the caller.
        findViewById(MResource.getIdByName(activity, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Shows itself at the end, after the panel is added, so callers only construct it and need
        // not call show().
        show();
    }
}
