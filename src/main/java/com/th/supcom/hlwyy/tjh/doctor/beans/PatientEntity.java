/*
 * Plain public-field patient summary, not Serializable and without Jackson annotations; age is
 * kept as text.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

/**
 * 患者信息
 */
public class PatientEntity {
    public String name;
    public String id;
    public String patientId;
    public String gender;
    public String ageStr;
    public String patientMobile;
    public String specialName;
}
