/*
 * Immutable crash-handling settings. Only the application context of the given context is kept, so
 * holding a config does not hold on to an activity.
 */
package com.th.supcom.hlwyy.lib.crash;

import android.content.Context;

/**
 * 崩溃处理配置
 */
public class CrashConfig {
    /**
     * 应用上下文，崩溃记录保存在其文件目录下
     */
    private final Context context;
    /**
     * 是否把崩溃记录发送到服务端
     */
    private final boolean needSendToServer;

    public CrashConfig(Context context, boolean needSendToServer) {
        this.context = context.getApplicationContext();
        this.needSendToServer = needSendToServer;
    }

    public Context getContext() {
        return context;
    }

    public boolean isNeedSendToServer() {
        return needSendToServer;
    }
}
