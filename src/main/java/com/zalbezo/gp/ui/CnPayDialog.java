package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalbezo.gp.EyouGmPay;
import com.zalbezo.gp.listener.AliPayListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.utils.MResource;

/**
 * The Chinese pay choice for one payment, shown when constructed: Google Play pays through the
 * Google pay helper handed in; WeChat Pay and AliPay open the web pay page (PayDialog), whose wallet
 * links open the wallet apps, and its close is told to the AliPay listener. A choice closes it.
 */
public class CnPayDialog {

    /** Told, through the Google pay helper (EyouSDK.setOnPayDialogListener), when a Google payment has ended. */
    public interface CnPayDialogListener {
        void onClose();
    }

    private final Dialog dialog;
    private AliPayListener aliPayListener;

    public CnPayDialog(final Activity activity, final String serverId, final String roleId, final String uid,
                       final String product, final String amount, final String cpOrderId, final String googleSku,
                       final String ctext, final EyouGmPay googlePay) {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "pay_dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_pay_layout"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_googlepay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the payment starts, and nothing reopens it.
                dialog.dismiss();
                // Without a Google pay helper, this choice only closes the dialog and no listener
                // is told.
                if (googlePay != null) {
                    googlePay.googlePlay(activity, serverId, roleId, uid, product, amount, cpOrderId, googleSku, ctext);
                }
            }
        });
        // WeChat Pay and AliPay share one listener, so both open the same PayDialog.
        View.OnClickListener webPay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new PayDialog(activity, serverId, roleId, uid, ctext).setPayListener(new OnMorePayListener() {
                    @Override
                    public void onClose() {
                        // Read at close time, so a listener set after construction is still told.
                        if (aliPayListener != null) {
                            aliPayListener.onClose();
                        }
                    }
                });
            }
        };
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_wxpay")).setOnClickListener(webPay);
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_alipay")).setOnClickListener(webPay);
        dialog.show();
    }

    public void setOnAliPayListener(AliPayListener listener) {
        aliPayListener = listener;
    }
}
