/*
 * Manages the debug address lists as one DebugConfigInfo, stored through DataManager under a
 * single key. The eager singleton loads it on first use, seeds either list with defaults when that
 * list is empty, and saves only if something was added. Each update or successful delete changes
 * the in-memory lists and then saves the whole object. reset drops the stored copy and reloads,
 * which brings the defaults back. create builds a DebugConfig from the first entry of each list.
 */
package com.th.supcom.hlwyy.tjh.doctor.config.debug;

import android.util.Log;

import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.xuexiang.xutil.common.CollectionUtils;

import java.util.Date;
import java.util.List;

public class DebugConfigHelper {
    private static final String TAG = "DOCTOR_DEBUG";
    private static DebugConfigHelper me = new DebugConfigHelper();

    public static DebugConfigHelper getInstance() {
        return me;
    }

    private static final String DEBUG_CONFIG_KEY = "debug-config";

    private DebugConfigInfo configInfo;

    private DebugConfigHelper() {
        Log.d(TAG, "DebugConfigHelper 初始化。。。");

        loadDebugConfigs();
    }

    private void loadDebugConfigs() {
        // A missing stored value yields null and starts an empty config. Each list is checked on
        // its own, so a stored config with page URLs but no gateways gets only the gateway
        // defaults.
        this.configInfo = DataManager.getInstance().get(DEBUG_CONFIG_KEY, DebugConfigInfo.class);
        boolean configChanged = false;
        if (configInfo == null) {
            configInfo = new DebugConfigInfo();
            configChanged = true;
        }

        if (CollectionUtils.isEmpty(configInfo.gatewayServerList)) {
            configInfo.appendGatewayServer("https://gateway.vendor.example/sy_dev", "sy_dev", new Date(), false);
            configInfo.appendGatewayServer("https://gateway.vendor.example/sy_test", "sy_test", new Date(), false);

            configInfo.appendGatewayServer("https://gateway.hospital.example/hlw_syjc", "十堰集测", new Date(), false);
            configInfo.appendGatewayServer("https://gateway.hospital.example/hlw_sysc", "十堰生产", new Date(), false);
            // This entry has the same value as the one before it, and entries are equal by value,
            // so it replaces that entry. The list ends with four gateways, not five.
            configInfo.appendGatewayServer("https://gateway.hospital.example/hlw_sysc", "系统默认", new Date(), false);
            configChanged = true;
        }

        if (CollectionUtils.isEmpty(configInfo.pageUrlList)) {
            configInfo.appendPageUrl("http://192.168.6.79:8088", "dev1 本地", new Date(), false);
            configInfo.appendPageUrl("http://192.168.3.30:8088", "dev2 本地", new Date(), false);
            configInfo.appendPageUrl("http://192.168.3.21:8088", "dev3 本地", new Date(), false);
            configInfo.appendPageUrl("http://192.168.4.7:8088", "dev4 本地", new Date(), false);
            configInfo.appendPageUrl("http://192.168.6.103:8088", "dev5 本地", new Date(), false);
            configInfo.appendPageUrl("http://test250.vendor.example", "dev5 公网", new Date(), false);
            configInfo.appendPageUrl("LOCAL", "系统默认：手机本地资源", new Date(), false);
            configChanged = true;
        }

        if (configChanged) {
            saveConfig();
        }
    }

    public void updatePageUrl(DebugConfigMetaInfo info) {
        configInfo.updatePageUrl(info);
        saveConfig();
    }

    public void updateGatewayServer(DebugConfigMetaInfo info) {
        configInfo.updateGatewayServer(info);
        saveConfig();
    }

    public boolean deletePageUrl(DebugConfigMetaInfo info) {
        boolean removed = configInfo.deletePageUrl(info);
        if (removed) {
            saveConfig();
        }
        return removed;
    }

    public boolean deleteGatewayServer(DebugConfigMetaInfo info) {
        boolean removed = configInfo.deleteGatewayServer(info);
        if (removed) {
            saveConfig();
        }
        return removed;
    }

    public void reset() {
        DataManager.getInstance().delete(DEBUG_CONFIG_KEY);
        loadDebugConfigs();
    }

    private void saveConfig() {
        if (null != configInfo) {
            DataManager.getInstance().put(DEBUG_CONFIG_KEY, configInfo);
        }
    }

    /**
     * Returns the held list itself, so changes made through it are not written to storage until a
     * later save.
     */
    public List<DebugConfigMetaInfo> getPageUrlList() {
        return configInfo.pageUrlList;
    }

    public List<DebugConfigMetaInfo> getGatewayServerList() {
        return configInfo.gatewayServerList;
    }

    /**
     * 返回最新的有效配置信息。
     */
    public DebugConfig create() {
        // Both lists must hold at least one entry. Loading ensures this, but if every entry of a
        // list has been deleted, get(0) throws IndexOutOfBoundsException.
        return new DebugConfig(configInfo.pageUrlList.get(0).value, configInfo.gatewayServerList.get(0).value);
    }
}
