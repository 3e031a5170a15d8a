/* Stand-in for NetEase IM's UI kit NimUIKit (com.netease.nim.uikit). */
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The IM chat screens. The stand-in has none: it records the signed-in account and the last chat
 * opened.
 */
public class NimUIKit {
    private static String sAccount = null;
    private static String sChatId = null;
    private static SessionTypeEnum sChatType = null;

    public static synchronized void setAccount(String account) {
        sAccount = account;
    }

    public static synchronized String getAccount() {
        return sAccount;
    }

    /** Opens the chat with id; customization (the chat screen's look) is unused. */
    public static synchronized void startChatting(Context context, String id, SessionTypeEnum sessionType,
                                                  Object customization) {
        sChatId = id;
        sChatType = sessionType;
    }

    /** The id of the last chat opened, or null. */
    public static synchronized String getChatId() {
        return sChatId;
    }

    /** The type of the last chat opened, or null. */
    public static synchronized SessionTypeEnum getChatType() {
        return sChatType;
    }
}
