package com.zalbezo.gp.listener;

/**
 * The phone area picked in the area picker, or its cancel.
 */
public interface AreaSelectCallback {
    void onAreaSelected(String code, String city);

    /**
     * Called instead of onAreaSelected when no area is picked.
     */
    void onCancel();
}
