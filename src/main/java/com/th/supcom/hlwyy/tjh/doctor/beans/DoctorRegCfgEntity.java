/*
 * Public String fields for a special-clinic id and name plus a title code, name and flag; Jackson
 * drops unknown JSON properties.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorRegCfgEntity implements Serializable {

    public String outpSpecialId;
    public String outpSpecialName;
    public String titleCode;
    public String titleCodeName;
    public String titleFlag;
}
