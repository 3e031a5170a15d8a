/* Stand-in for NetEase IM's AuthService (com.netease.nimlib.sdk.auth). */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

/**
 * IM sign-in.
 */
public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);
}
