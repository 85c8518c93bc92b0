/*
 * Status codes passed as the first argument of the BiConsumer callbacks: negative values mark
 * failures, 0 marks success, 100 and up mark connection or profile events, and 200 marks a system
 * message.
 */
package com.th.supcom.hlwyy.im;

public class IMErrorCodes {
    public static final int CONNECT_FAILED = -100; // 连接失败
    public static final int KICKED_OUT = -101; // 被踢出
    public static final int SIG_EXPIRED = -102; // 签名已失效
    public static final int LOGIN_FAILED = -103; // 登录失败
    public static final int LOGOUT_FAILED = -104; // 登出失败

    public static final int SUCCESS = 0; // 成功

    public static final int CONNECTING = 100; // 正在连接...
    public static final int USER_INFO_UPDATED = 101; // 用户信息发生改变

    public static final int ON_SYSTEM_MESSAGE = 200; // 接收到系统消息
}
