package com.th.supcom.hlwyy.tjh.doctor.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的患者列表：就诊列表、患者总数与候诊数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VisitPatientsResponseBody implements Serializable {
    /**
     * 就诊列表（可修改，视频就诊页会移除诊中的就诊）
     */
    public List<VisitEntity> visitList = new ArrayList<>();
    /**
     * 患者总数
     */
    public int totalCounts;
    /**
     * 候诊数
     */
    public int watingCounts;
}
