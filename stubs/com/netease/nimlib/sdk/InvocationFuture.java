/* Stand-in for NetEase IM's InvocationFuture (com.netease.nimlib.sdk). */
package com.netease.nimlib.sdk;

/**
 * A started IM request; its answer goes to the callback set on it.
 */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
