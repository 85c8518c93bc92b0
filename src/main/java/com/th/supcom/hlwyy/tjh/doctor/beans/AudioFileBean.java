/*
 * Jackson bean for an uploaded file's id, name, length and md5. Unknown JSON fields are skipped
 * rather than failing deserialization, and Serializable lets it travel in an Intent extra.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 上传后的文件信息（uni-storage/upload 返回列表的元素）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioFileBean implements Serializable {
    /**
     * 文件id，回复消息时作为消息内容
     */
    private String id;
    private String fileName;
    /**
     * A primitive long, so a length missing from the JSON reads as 0.
     */
    private long fileLength;
    private String md5;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
