/*
 * Contract for the two addresses a configuration supplies: page URL and gateway.
 */
package com.th.supcom.hlwyy.tjh.doctor.config;

public interface IConfig {
    String getPageUrl();

    String getGatewayServer();
}
