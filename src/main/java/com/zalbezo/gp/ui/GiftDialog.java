// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.ui;

import android.app.Activity;

public class GiftDialog {
    public GiftDialog(Activity activity, String serverId, String roleId, String uid, String ctext) {
    }
}
