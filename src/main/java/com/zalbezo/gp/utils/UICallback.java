package com.zalbezo.gp.utils;

/**
 * Receives the result of a request for the screen that made it.
 */
public interface UICallback {
    void callback(Object result);
}
