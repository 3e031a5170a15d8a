package com.zalbezo.gp;

/**
 * Told when a Google payment of EyouGmPay has ended (paid, cancelled or failed).
 */
public interface OnPayListener {
    /**
     * Carries no outcome: paid, cancelled and failed payments all arrive here alike.
     */
    void onClose();
}
