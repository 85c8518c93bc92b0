/*
 * Holds one page URL and one gateway server address for debug builds. The constructor sets both,
 * and they can be changed afterwards.
 */
package com.th.supcom.hlwyy.tjh.doctor.config.debug;

import com.th.supcom.hlwyy.tjh.doctor.config.IConfig;

class DebugConfig implements IConfig {
    public DebugConfig(String pageUrl, String gatewayServer) {
        this.pageUrl = pageUrl;
        this.gatewayServer = gatewayServer;
    }

    /**
     * 前端页面访问地址。医生请求的页面 url。
     */
    private String pageUrl;
    /**
     * 网关服务器地址。跟服务器进行交互通讯的服务器地址。
     */
    private String gatewayServer;

    @Override
    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public String getGatewayServer() {
        return gatewayServer;
    }

    /**
     * Both config setters change this instance and return it, so calls can be chained, e.g.
     * configPageUrl(a).configGatewayServer(b).
     */
    public DebugConfig configPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public DebugConfig configGatewayServer(String gatewayServer) {
        this.gatewayServer = gatewayServer;
        return this;
    }

}
