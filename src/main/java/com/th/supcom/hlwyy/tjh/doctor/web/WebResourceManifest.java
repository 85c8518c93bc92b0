/*
 * JSON model of manifest.json in the web resource directory. Only versionCode is compared when
 * deciding whether to update.
 */
package com.th.supcom.hlwyy.tjh.doctor.web;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped when Jackson reads this class, rather than failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebResourceManifest {
    public String terminalType; // 终端型号
    public int versionCode; // 资源版本号，整型
    public String versionName; // 资源版本名称
    public String releaseNote; // 发布说明，发布时的简单说明
    public String buildTime; // 构建时间

    @Override
    public String toString() {
        // releaseNote is left out of this log text.
        return "【" +
                "terminalType:" + terminalType +
                ", versionCode: " + versionCode +
                ", versionName: " + versionName +
                ", buildTime: " + buildTime +
                '】';
    }
}
