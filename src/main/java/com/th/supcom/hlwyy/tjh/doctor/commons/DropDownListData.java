package com.th.supcom.hlwyy.tjh.doctor.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表 数据来源
 */
public class DropDownListData {
    /**
     * 初始化就诊状态
     */
    public static List<DropListData> initVisitStatus() {
        // 全部 joins both status codes with a comma, so one selection covers both 已就诊 and 就诊中.
        List<DropListData> dropListDatas = new ArrayList<>();
        dropListDatas.add(new DropListData("104,105", "全部"));
        dropListDatas.add(new DropListData("105", "已就诊"));
        dropListDatas.add(new DropListData("104", "就诊中"));
        return dropListDatas;
    }

    /**
     * 初始化就诊方式
     */
    public static List<DropListData> initVisitWay() {
        List<DropListData> dropListDatas = new ArrayList<>();
        dropListDatas.add(new DropListData("", "全部"));
        dropListDatas.add(new DropListData("1", "视频问诊"));
        dropListDatas.add(new DropListData("2", "图文问诊"));
        return dropListDatas;
    }

    /**
     * 初始化就诊时间
     */
    public static List<DropListData> initVisitTime() {
        // All times are epoch milliseconds. Ranges ending at System.currentTimeMillis() end at the
        // moment of the call. 昨天 ends 1 ms before today's start, so it never overlaps 今天.
        List<DropListData> dropListDatas = new ArrayList<>();
        dropListDatas.add(new DropListData("今天", getCurrentDay(), System.currentTimeMillis()));
        dropListDatas.add(new DropListData("昨天", getCurrentDay() - oneDay(), getCurrentDay() - 1));
        dropListDatas.add(new DropListData("近三天", getCurrentDay() - (3 * oneDay()), System.currentTimeMillis()));
        dropListDatas.add(new DropListData("近七天", getCurrentDay() - (7 * oneDay()), System.currentTimeMillis()));
        dropListDatas.add(new DropListData("近一月", getCurrentDay() - (30 * oneDay()), System.currentTimeMillis()));
        // 自定义 sets both bounds to 0, so no range is fixed here.
        dropListDatas.add(new DropListData("自定义", 0, 0));
        return dropListDatas;
    }

    /**
     * 当天零点（东八区）的毫秒值
     */
    public static long getCurrentDay() {
        // Floors UTC+8 wall time to a whole day, then shifts back by 8 h. Example: at 10:00 UTC
        // this returns 16:00 UTC of the previous day, and at 20:00 UTC (04:00 of the next day in
        // UTC+8) 16:00 UTC of the same day; both are 00:00 of the current day in UTC+8.
        long now = System.currentTimeMillis() + 8 * 60 * 60 * 1000;
        return (now - (now % oneDay()) - 8 * 60 * 60 * 1000);
    }

    /**
     * 24小时
     */
    public static long oneDay() {
        // Equals 86,400,000 and is a long. So 30 * oneDay() = 2,592,000,000 is computed without
        // int overflow.
        return 24 * 60 * 60 * 1000L;
    }

    /**
     * 下拉列表选择对应的值
     */
    public static class DropListData {
        public String name;
        public String value;
        public long startTime;
        public long endTime;

        /**
         * Argument order is (value, name) here but (name, startTime, endTime) in the other
         * constructor. Each constructor leaves the other's fields at null or 0.
         */
        public DropListData(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public DropListData(String name, long startTime, long endTime) {
            this.name = name;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
