/*
 * Three application lifecycle states: installed, moved to foreground, moved to background.
 */
package com.th.supcom.hlwyy.lib.bus;

public enum SystemEventType {

    /**
     * app安装
     */
    APP_INSTALL,

    /**
     * 前台
     */
    APP_FOREGROUND,

    /**
     * 后台
     */
    APP_BACKGROUND
}
