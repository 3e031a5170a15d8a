package com.zalbezo.gp.listener;

/**
 * Told when one of the SDK's dialogs closes, so the caller can show its own view again.
 */
public interface ActionListener {
    void onClose();
}
