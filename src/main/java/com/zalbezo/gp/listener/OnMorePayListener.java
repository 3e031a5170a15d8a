package com.zalbezo.gp.listener;

/**
 * Told when the extra-payments dialog (PayDialog) closes.
 */
public interface OnMorePayListener {
    /**
     * Told on close whatever happened, and it carries no pay result.
     */
    void onClose();
}
