/* Stand-in for Facebook SDK 4.x FacebookCallback (com.facebook). */
package com.facebook;

/**
 * The answer of a Facebook login or share.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
