/*
 * Version record deserialized by Jackson, ignoring unknown properties, whose attachment list
 * starts null and is created on the first append.
 */
package com.th.supcom.hlwyy.lib.upgrade.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionVO implements Serializable {

    public String versionId;
    public String appId;
    public String versionNo;
    public int versionIndex;
    public String releaseNote;
    public String createTime;
    private List<AttachVO> attaches;

    public void appendAttach(AttachVO attach) {
        if (attaches == null) {
            attaches = new ArrayList<>();
        }
        attaches.add(attach);
    }

    /**
     * Returns the live list, or null when nothing was appended; the downloader rejects both null
     * and empty.
     */
    public List<AttachVO> getAttaches() {
        return attaches;
    }
}
