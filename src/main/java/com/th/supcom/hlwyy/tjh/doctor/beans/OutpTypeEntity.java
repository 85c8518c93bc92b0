/*
 * Pairs an outpatient type code with its name as public fields; Jackson ignores any other JSON
 * properties.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 门诊类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OutpTypeEntity implements Serializable {

    public String outpTypeCode;
    public String outpTypeName;
}
