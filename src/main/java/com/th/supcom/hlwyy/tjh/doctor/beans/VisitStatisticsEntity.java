/*
 * Holds visit counters for several periods and queue states as private ints behind getter and
 * setter pairs that store and return values unchanged. It is not Serializable and has no Jackson
 * annotations. Unset counters read as 0, so a missing figure cannot be told apart from a real
 * zero.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

/**
 * 问诊统计信息
 */
public class VisitStatisticsEntity {
    private int visitsToday;
    private int totalVisit;
    private int visitsWeek;
    private int visitsMonth;
    private int toVisit;
    private int visiting;
    /**
     * Stored independently of toVisit and visiting; nothing here checks that either count stays
     * within this limit.
     */
    private int currentLimitCount;

    public int getVisitsToday() {
        return visitsToday;
    }

    public void setVisitsToday(int visitsToday) {
        this.visitsToday = visitsToday;
    }

    public int getTotalVisit() {
        return totalVisit;
    }

    public void setTotalVisit(int totalVisit) {
        this.totalVisit = totalVisit;
    }

    public int getVisitsWeek() {
        return visitsWeek;
    }

    public void setVisitsWeek(int visitsWeek) {
        this.visitsWeek = visitsWeek;
    }

    public int getVisitsMonth() {
        return visitsMonth;
    }

    public void setVisitsMonth(int visitsMonth) {
        this.visitsMonth = visitsMonth;
    }

    public int getToVisit() {
        return toVisit;
    }

    public void setToVisit(int toVisit) {
        this.toVisit = toVisit;
    }

    public int getVisiting() {
        return visiting;
    }

    public void setVisiting(int visiting) {
        this.visiting = visiting;
    }

    public int getCurrentLimitCount() {
        return currentLimitCount;
    }

    public void setCurrentLimitCount(int currentLimitCount) {
        this.currentLimitCount = currentLimitCount;
    }
}
