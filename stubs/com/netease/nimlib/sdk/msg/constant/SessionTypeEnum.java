/* Stand-in for NetEase IM's SessionTypeEnum (com.netease.nimlib.sdk.msg.constant). */
package com.netease.nimlib.sdk.msg.constant;

/**
 * The kinds of chat: P2P is a chat with one person.
 */
public enum SessionTypeEnum {
    P2P
}
