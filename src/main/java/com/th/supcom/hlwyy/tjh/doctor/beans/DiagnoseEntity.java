/*
 * Holds one diagnosis record as a mutable bean whose private fields are reached only through
 * getter and setter pairs that store and return values unchanged, with no validation or derived
 * values. Being Serializable, an instance can be written with Java serialization, so the declared
 * type of each field matters to any code that reads it back. Every numeric field is a primitive,
 * so an unset visit id or date reads as 0 rather than null. The fields typed Object keep whatever
 * value was stored in them without conversion.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import java.io.Serializable;

/**
 * 诊断信息
 */
public class DiagnoseEntity implements Serializable {
    private String patientDiagId;
    /**
     * Primitive int, so a record built without calling the setter reports 0 here and has no null
     * to mark a missing visit id.
     */
    private int patientVisitId;
    private String patientId;
    private int visitId;
    private String patientVisitType;
    private String empIdDiag;
    private String empNameDiag;
    /**
     * Declared as Object rather than String, so callers must check the runtime type before
     * treating the value as text or as a number.
     */
    private Object orgIdInput;
    private String orgNameInput;
    private String diagIcd;
    private String diagName;
    private String diagTypeCode;
    private String diagTypeName;
    private String diagClassCode;
    private String diagClassName;
    /**
     * Kept as a bare long with no unit conversion in this class; 0 is what an instance reports
     * when no date was ever set.
     */
    private long diagDate;
    private String diagAttri;
    /**
     * Like orgIdInput, diagnoseEmrSoure and opt, this is typed Object: null stays null, and the
     * getter hands back exactly the reference last passed to the setter.
     */
    private Object notes;
    private Object diagnoseEmrSoure;
    /**
     * A String, not a boolean, so any text stored here comes back unchanged and deciding which
     * values mean a main diagnosis is left to the caller.
     */
    private String mainDiag;
    private Object opt;

    public String getPatientDiagId() {
        return patientDiagId;
    }

    public void setPatientDiagId(String patientDiagId) {
        this.patientDiagId = patientDiagId;
    }

    public int getPatientVisitId() {
        return patientVisitId;
    }

    public void setPatientVisitId(int patientVisitId) {
        this.patientVisitId = patientVisitId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public String getPatientVisitType() {
        return patientVisitType;
    }

    public void setPatientVisitType(String patientVisitType) {
        this.patientVisitType = patientVisitType;
    }

    public String getEmpIdDiag() {
        return empIdDiag;
    }

    public void setEmpIdDiag(String empIdDiag) {
        this.empIdDiag = empIdDiag;
    }

    public String getEmpNameDiag() {
        return empNameDiag;
    }

    public void setEmpNameDiag(String empNameDiag) {
        this.empNameDiag = empNameDiag;
    }

    public Object getOrgIdInput() {
        return orgIdInput;
    }

    public void setOrgIdInput(Object orgIdInput) {
        this.orgIdInput = orgIdInput;
    }

    public String getOrgNameInput() {
        return orgNameInput;
    }

    public void setOrgNameInput(String orgNameInput) {
        this.orgNameInput = orgNameInput;
    }

    public String getDiagIcd() {
        return diagIcd;
    }

    public void setDiagIcd(String diagIcd) {
        this.diagIcd = diagIcd;
    }

    public String getDiagName() {
        return diagName;
    }

    public void setDiagName(String diagName) {
        this.diagName = diagName;
    }

    public String getDiagTypeCode() {
        return diagTypeCode;
    }

    public void setDiagTypeCode(String diagTypeCode) {
        this.diagTypeCode = diagTypeCode;
    }

    public String getDiagTypeName() {
        return diagTypeName;
    }

    public void setDiagTypeName(String diagTypeName) {
        this.diagTypeName = diagTypeName;
    }

    public String getDiagClassCode() {
        return diagClassCode;
    }

    public void setDiagClassCode(String diagClassCode) {
        this.diagClassCode = diagClassCode;
    }

    public String getDiagClassName() {
        return diagClassName;
    }

    public void setDiagClassName(String diagClassName) {
        this.diagClassName = diagClassName;
    }

    public long getDiagDate() {
        return diagDate;
    }

    public void setDiagDate(long diagDate) {
        this.diagDate = diagDate;
    }

    public String getDiagAttri() {
        return diagAttri;
    }

    public void setDiagAttri(String diagAttri) {
        this.diagAttri = diagAttri;
    }

    public Object getNotes() {
        return notes;
    }

    public void setNotes(Object notes) {
        this.notes = notes;
    }

    public Object getDiagnoseEmrSoure() {
        return diagnoseEmrSoure;
    }

    public void setDiagnoseEmrSoure(Object diagnoseEmrSoure) {
        this.diagnoseEmrSoure = diagnoseEmrSoure;
    }

    public String getMainDiag() {
        return mainDiag;
    }

    public void setMainDiag(String mainDiag) {
        this.mainDiag = mainDiag;
    }

    public Object getOpt() {
        return opt;
    }

    public void setOpt(Object opt) {
        this.opt = opt;
    }
}
