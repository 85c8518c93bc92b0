/*
 * Supplies the fixed list of visit cancellation reasons. Each entry is a ReasonBean with a code, a
 * short name and a longer description. initVisitCancelReason builds a new list of eight entries on
 * every call, in the order they are added.
 */
package com.th.supcom.hlwyy.tjh.doctor.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊取消原因
 */
public class VisitCancelReason {
    public static List<ReasonBean> initVisitCancelReason() {
        List<ReasonBean> reasonBeanList = new ArrayList<>();
        reasonBeanList.add(new ReasonBean("001", "患者的病情不适合", "患者的病情不适合在本科室就诊，建议更换其他科室看诊。"));
        reasonBeanList.add(new ReasonBean("002", "患者的年龄不适合", "患者的年龄不适合在本科室就诊，建议更换其他科室看诊。"));
        reasonBeanList.add(
                new ReasonBean("003", "患者未及时接通问诊", "患者未及时接通问诊，建议改天或更换其他医生看诊。"));
        reasonBeanList.add(new ReasonBean("004", "医生临时处理紧急任务", "医生临时处理紧急任务，建议改天或更换其他医生看诊。"));
        reasonBeanList.add(new ReasonBean("005", "因系统临时故障", "因系统临时故障，无法完成就诊，建议改天或更换其他医生看诊。"));
        // Codes are not contiguous: 001 to 005, then 201 and 202, then 099 last. Match reasons by
        // code rather than by position.
        reasonBeanList.add(new ReasonBean("201", "自动任务", "因未在规定时间内完成就诊，取消本次问诊，建议改天或更换其他医生看诊。"));
        reasonBeanList.add(new ReasonBean("202", "号源已暂停", "号源已暂停，建议改天或更换其他医生看诊。"));
        reasonBeanList.add(new ReasonBean("099", "其他", "其他"));
        return reasonBeanList;
    }

    public static class ReasonBean {
        public String code;
        public String name;
        public String desc;

        public ReasonBean(String code, String name, String desc) {
            this.code = code;
            this.name = name;
            this.desc = desc;
        }
    }
}
