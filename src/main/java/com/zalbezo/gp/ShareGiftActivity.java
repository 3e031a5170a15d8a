package com.zalbezo.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalbezo.gp.ui.UIShareLayout;

/**
 * GiftActivity's share page: the same share-for-gift panel (UIShareLayout) as the gift dialog, for
 * the player in the "uid", "serverid" and "roleid" extras. The legacy screens send no share text.
 */
public class ShareGiftActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The argument order is server id, role id, then uid. The empty string stands where the
        // share text would be.
        setContentView(new UIShareLayout(this, intent.getStringExtra("serverid"), intent.getStringExtra("roleid"),
                intent.getStringExtra("uid"), "", 0));
    }

    /** The share result comes back through EyouSDK.callbackManager, as UIShareLayout expects. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no callbackManager the share result is dropped.
        if (EyouSDK.callbackManager != null) {
            EyouSDK.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
