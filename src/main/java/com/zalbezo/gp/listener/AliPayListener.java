package com.zalbezo.gp.listener;

/**
 * The listener EyouSDK hands to the Chinese pay dialog (CnPayDialog): told when the web pay page
 * opened there for AliPay or WeChat Pay has closed.
 */
public interface AliPayListener {
    /**
     * Called when the web pay page closes; it carries no pay result.
     */
    void onClose();
}
