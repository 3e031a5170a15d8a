package com.zalbezo.gp.listener;

import com.zalbezo.gp.EyouGmPay;

/**
 * Receives the Google pay helper once GameConfig has created it.
 */
public interface GooglePayReadyListener {
    /**
     * Each call receives a newly created helper.
     */
    void onReady(EyouGmPay googlePay);
}
