/*
 * Serializable holder for a simple file entry read from JSON. Unknown JSON fields are skipped, and
 * url is kept out of Jackson serialization so it only carries local data.
 */
package com.th.supcom.hlwyy.lib.http.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

// 通用 json 格式中简单文件的结构
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleFile implements Serializable {

    public long fileLength;

    public String fileName;

    public String id;

    public String md5;

    // 不参与 json 序列化，仅本地使用
    @JsonIgnore
    public String url;
}
