/* Stand-in for the iFlytek speech SDK's InitListener (com.iflytek.cloud). */
package com.iflytek.cloud;

/**
 * Told when a recogniser has started; code 0 is success.
 */
public interface InitListener {
    void onInit(int code);
}
