/* Stand-in for NetEase IM's NIMClient (com.netease.nimlib.sdk). */
package com.netease.nimlib.sdk;

import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The IM client's services. Sign-in answers at once through the callback: success for a non-empty
 * account and token, else onFailed(302), the IM's code for a wrong account or token.
 */
public class NIMClient {
    private static final AuthService sAuthService = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            return new InvocationFuture<LoginInfo>() {
                @Override
                public void setCallback(RequestCallback<LoginInfo> callback) {
                    if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                        callback.onFailed(302);
                    } else {
                        callback.onSuccess(info);
                    }
                }
            };
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return (T) sAuthService;
        }
        // Only AuthService here; the IM SDK's getService serves its other services too.
        throw new IllegalArgumentException("No IM service " + clazz.getName());
    }
}
