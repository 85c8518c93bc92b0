/*
 * Describes one clinic schedule entry as a mutable bean with getter and setter pairs that store
 * and return values unchanged. Unlike most neighbouring beans it is not Serializable and carries
 * no Jackson annotation. Nearly every field is typed Object, so codes, fees, limits and counts
 * accept strings, numbers or null alike; only outpDate, atimeFlag and masterId are Strings. Code
 * reading a fee or count must inspect the runtime type before doing arithmetic, and any getter
 * returns null for a field that was never set.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

/**
 * 看诊地点信息
 */
public class MasterEntity {

    /**
     * Object fields default to null, and no type check happens on set, so a String, a Number or a
     * nested structure is accepted equally.
     */
    private Object rareDiseasesType;
    private Object outpTypeCode;
    private Object outpTypeName;
    private Object outpSpecialId;
    private Object outpSpecialName;
    private Object outpDurationCode;
    private Object outpDurationName;
    /**
     * Kept as text with no parsing here, so the date format is whatever the setter received.
     */
    private String outpDate;
    /**
     * RegMaster holds atimeFlag as an int while this bean holds it as a String, so copying between
     * the two needs explicit parsing or formatting.
     */
    private String atimeFlag;
    private Object validFlag;
    private Object hospitalAreaCode;
    private Object hospitalAreaName;
    private Object titleCode;
    private Object titleName;
    /**
     * Fees are Object, so a value such as 12.5 is kept in whatever type it was set with, Double or
     * String alike; convert it before adding fees together.
     */
    private Object regFee;
    private Object checkupsFee;
    /**
     * Availability, limit and queue numbers are Object as well; comparing an available count with
     * its limit means converting both to numbers first, and either may be null.
     */
    private Object registrationAvaiable;
    private Object appointmentAvaiable;
    private Object appointmentLimits;
    private Object registrationLimits;
    private Object currentNo;
    private Object sortNo;
    private Object empNo;
    private Object empName;
    /**
     * One of the few String fields here; RegMaster also holds masterId as a String, so it copies
     * across without conversion.
     */
    private String masterId;
    //商户号
    private Object merchantNo;

    public Object getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(Object merchantNo) {
        this.merchantNo = merchantNo;
    }

    public Object getHospitalAreaName() {
        return hospitalAreaName;
    }

    public void setHospitalAreaName(Object hospitalAreaName) {
        this.hospitalAreaName = hospitalAreaName;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public Object getOutpDurationName() {
        return outpDurationName;
    }

    public void setOutpDurationName(Object outpDurationName) {
        this.outpDurationName = outpDurationName;
    }

    public Object getRegFee() {
        return regFee;
    }

    public void setRegFee(Object regFee) {
        this.regFee = regFee;
    }

    public String getOutpDate() {
        return outpDate;
    }

    public void setOutpDate(String outpDate) {
        this.outpDate = outpDate;
    }

    public Object getOutpTypeCode() {
        return outpTypeCode;
    }

    public void setOutpTypeCode(Object outpTypeCode) {
        this.outpTypeCode = outpTypeCode;
    }

    public Object getOutpDurationCode() {
        return outpDurationCode;
    }

    public void setOutpDurationCode(Object outpDurationCode) {
        this.outpDurationCode = outpDurationCode;
    }

    public Object getOutpSpecialId() {
        return outpSpecialId;
    }

    public void setOutpSpecialId(Object outpSpecialId) {
        this.outpSpecialId = outpSpecialId;
    }

    public Object getEmpNo() {
        return empNo;
    }

    public void setEmpNo(Object empNo) {
        this.empNo = empNo;
    }

    public String getAtimeFlag() {
        return atimeFlag;
    }

    public void setAtimeFlag(String atimeFlag) {
        this.atimeFlag = atimeFlag;
    }

    public Object getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(Object validFlag) {
        this.validFlag = validFlag;
    }

    public Object getRareDiseasesType() {
        return rareDiseasesType;
    }

    public void setRareDiseasesType(Object rareDiseasesType) {
        this.rareDiseasesType = rareDiseasesType;
    }

    public Object getRegistrationAvaiable() {
        return registrationAvaiable;
    }

    public void setRegistrationAvaiable(Object registrationAvaiable) {
        this.registrationAvaiable = registrationAvaiable;
    }

    public Object getCurrentNo() {
        return currentNo;
    }

    public void setCurrentNo(Object currentNo) {
        this.currentNo = currentNo;
    }

    public Object getAppointmentLimits() {
        return appointmentLimits;
    }

    public void setAppointmentLimits(Object appointmentLimits) {
        this.appointmentLimits = appointmentLimits;
    }

    public Object getSortNo() {
        return sortNo;
    }

    public void setSortNo(Object sortNo) {
        this.sortNo = sortNo;
    }

    public Object getEmpName() {
        return empName;
    }

    public void setEmpName(Object empName) {
        this.empName = empName;
    }

    public Object getCheckupsFee() {
        return checkupsFee;
    }

    public void setCheckupsFee(Object checkupsFee) {
        this.checkupsFee = checkupsFee;
    }

    public Object getOutpTypeName() {
        return outpTypeName;
    }

    public void setOutpTypeName(Object outpTypeName) {
        this.outpTypeName = outpTypeName;
    }

    public Object getHospitalAreaCode() {
        return hospitalAreaCode;
    }

    public void setHospitalAreaCode(Object hospitalAreaCode) {
        this.hospitalAreaCode = hospitalAreaCode;
    }

    public Object getOutpSpecialName() {
        return outpSpecialName;
    }

    public void setOutpSpecialName(Object outpSpecialName) {
        this.outpSpecialName = outpSpecialName;
    }

    public Object getTitleCode() {
        return titleCode;
    }

    public void setTitleCode(Object titleCode) {
        this.titleCode = titleCode;
    }

    public Object getTitleName() {
        return titleName;
    }

    public void setTitleName(Object titleName) {
        this.titleName = titleName;
    }

    public Object getAppointmentAvaiable() {
        return appointmentAvaiable;
    }

    public void setAppointmentAvaiable(Object appointmentAvaiable) {
        this.appointmentAvaiable = appointmentAvaiable;
    }

    public Object getRegistrationLimits() {
        return registrationLimits;
    }

    public void setRegistrationLimits(Object registrationLimits) {
        this.registrationLimits = registrationLimits;
    }
}
