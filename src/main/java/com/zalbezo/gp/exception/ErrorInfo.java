// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.exception;

import android.content.Context;

public class ErrorInfo {
    public ErrorInfo(Context context) {
    }

    public String getLog(String uid, String roleId, String orderId, String a, String coin, String product, String amount,
                         String sku, String clientId, String state, String b, String msg, String serverId,
                         String transactionId, String c) {
        return "";
    }
}
