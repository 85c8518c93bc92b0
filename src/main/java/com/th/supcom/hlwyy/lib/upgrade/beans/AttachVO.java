/*
 * Attachment record filled from JSON by Jackson, which skips unknown properties; the downloader
 * reads url as its source and length as the total byte count.
 */
package com.th.supcom.hlwyy.lib.upgrade.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachVO implements Serializable {

    public String attachId;
    public String versionId;
    public String name;
    public String relativePath;
    public String url;
    public String md5;
    public Long length;
    public int saveType;
    public boolean isSaved;
}
