package com.zalbezo.gp.utils;

import okhttp3.Call;

/**
 * Receives the answer of an HttpUtil call on the main thread: the body of a 2xx answer, or the
 * failed call with its exception (a network error or a non-2xx status). Both carry an int id.
 */
public interface HttpCallback {
    /**
     * From HttpUtil, id is always 0.
     */
    void onResponse(String response, int id);

    /**
     * e is an IOException. For a non-2xx status its message is "HTTP <code>".
     */
    void onFailure(Call call, Exception e, int id);
}
