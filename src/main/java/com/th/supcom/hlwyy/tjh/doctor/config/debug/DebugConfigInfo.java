/*
 * Keeps two lists of debug addresses, page URLs and gateway servers, each sorted so the entry with
 * the latest lastActiveTime comes first. An update whose value already exists replaces that entry,
 * because equality is by value only.
 */
package com.th.supcom.hlwyy.tjh.doctor.config.debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DebugConfigInfo implements Serializable {
    public List<DebugConfigMetaInfo> pageUrlList = new ArrayList<>();
    public List<DebugConfigMetaInfo> gatewayServerList = new ArrayList<>();

    public void appendPageUrl(String value, String desc, Date lastActiveTime, boolean editable) {
        updatePageUrl(new DebugConfigMetaInfo(value, desc, lastActiveTime, editable));
    }

    public void updatePageUrl(DebugConfigMetaInfo info) {
        // Example: with [A at t2, B at t1], updating with B at t3 removes the old B, appends the
        // new one and sorts to [B, A]. Collections.sort is stable, so entries with equal times
        // keep their order.
        int idx = pageUrlList.indexOf(info);
        if (idx >= 0) {
            pageUrlList.remove(idx);
        }
        pageUrlList.add(info);
        Collections.sort(pageUrlList);
    }

    public boolean deletePageUrl(DebugConfigMetaInfo info) {
        return pageUrlList.remove(info);
    }

    public void appendGatewayServer(String value, String desc, Date lastActiveTime, boolean editable) {
        updateGatewayServer(new DebugConfigMetaInfo(value, desc, lastActiveTime, editable));
    }

    public void updateGatewayServer(DebugConfigMetaInfo info) {
        int idx = gatewayServerList.indexOf(info);
        if (idx >= 0) {
            gatewayServerList.remove(idx);
        }
        gatewayServerList.add(info);
        Collections.sort(gatewayServerList);
    }

    public boolean deleteGatewayServer(DebugConfigMetaInfo info) {
        return gatewayServerList.remove(info);
    }
}
