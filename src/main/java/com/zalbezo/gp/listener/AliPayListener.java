package com.zalbezo.gp.listener;

/**
 * The listener EyouSDK hands to the Chinese pay dialog (CnPayDialog) for its AliPay results.
 */
public interface AliPayListener {
}
