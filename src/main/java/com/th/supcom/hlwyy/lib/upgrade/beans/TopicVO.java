/*
 * Upgrade topic response that Jackson fills while skipping unknown properties; the downloader
 * accepts it only with a non-null version holding at least one attachment.
 */
package com.th.supcom.hlwyy.lib.upgrade.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.th.supcom.hlwyy.lib.http.CommonResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicVO extends CommonResponse<TopicVO> implements Serializable {

    public String appId;
    public String topicId;
    public String topicTitle;
    public VersionVO version;
    public String versionId;
    public String createTime;
    public int topicStatus;
    public boolean required;
    public int topicType;
}
