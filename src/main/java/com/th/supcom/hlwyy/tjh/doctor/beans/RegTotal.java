/*
 * One duration slot's count and stop flag as public fields; Jackson skips unknown JSON properties,
 * and an unset total reads 0.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegTotal implements Serializable {
    public boolean hasStop;
    public String outpDurationCode;
    public String outpDurationName;
    public int total;
}
