/* Stand-in for NetEase IM's RequestCallback (com.netease.nimlib.sdk). */
package com.netease.nimlib.sdk;

/**
 * The answer of an IM request.
 */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
