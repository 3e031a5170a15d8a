// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.ui;

import android.app.Activity;

import com.zalbezo.gp.EyouGmPay;
import com.zalbezo.gp.listener.AliPayListener;

public class CnPayDialog {
    public interface CnPayDialogListener {
    }

    public CnPayDialog(Activity activity, String serverId, String roleId, String uid, String product, String amount,
                       String cpOrderId, String googleSku, String ctext, EyouGmPay googlePay) {
    }

    public void setOnAliPayListener(AliPayListener listener) {
    }
}
