// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.service;

import android.content.Context;

public class PayListener {
    public PayListener(Context context) {
    }

    public void payStatusListener(String uid, String roleId, String serverId) {
    }
}
