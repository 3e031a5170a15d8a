/*
 * Callback contract for asynchronous OkHttp requests, reporting failure or response text.
 */
package com.zalbezo.gp.utils;

import okhttp3.Call;

public interface EyouCallBack {
    public void onError(Call call, Exception e, int id);

    public void onResponse(String response, int id);
}
