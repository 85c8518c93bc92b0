/*
 * Global configuration holder with public static fields for device id, app id, terminal type,
 * debug mode and service base URLs. Each field stays null or false until it is assigned.
 */
package com.th.supcom.hlwyy.lib.commons;

public class LibConfigs {
    /**
     * 设备唯一标识
     */
    public static String deviceId;

    /**
     * 应用标识
     */
    public static String appId;

    /**
     * 终端类型
     */
    public static String terminalType;

    /**
     * 是否调试模式
     */
    public static boolean isDebug;

    /**
     * 分流地址
     */
    public static String pageUrl;

    /**
     * 网关地址
     */
    public static String gatewayUrl;

    /**
     * 埋点服务地址
     */
    public static String trackerUrl;
}
