/*
 * Holds a disease-specialty id and name as public Strings; Jackson ignores other JSON properties
 * during deserialization.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 疾病专科
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialEntity implements Serializable {

    public String outpSpecialId;
    public String outpSpecialName;

}
