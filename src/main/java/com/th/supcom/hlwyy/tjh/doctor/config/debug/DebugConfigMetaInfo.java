/*
 * Describes one debug address: its value, a description, an editable flag and the time it was last
 * active. Equality looks only at value, and ordering puts a later lastActiveTime first. Together
 * these let the list holder replace and rank entries.
 */
package com.th.supcom.hlwyy.tjh.doctor.config.debug;

import java.io.Serializable;
import java.util.Date;

public class DebugConfigMetaInfo implements Serializable, Comparable {
    public String value;
    public String desc;
    /**
     * 值是否可编辑
     */
    public boolean editable = true;

    /**
     * Constructors that take no time use the current time; the no-argument constructor leaves it
     * null.
     */
    private Date lastActiveTime;

    public DebugConfigMetaInfo() {
    }

    public DebugConfigMetaInfo(String value, String desc) {
        this(value, desc, new Date());
    }

    public DebugConfigMetaInfo(String value, String desc, boolean editable) {
        this(value, desc, new Date(), editable);
    }

    public DebugConfigMetaInfo(String value, String desc, Date lastActiveTime) {
        this(value, desc, lastActiveTime, true);
    }

    public DebugConfigMetaInfo(String value, String desc, Date lastActiveTime, boolean editable) {
        this.value = value;
        this.desc = desc;
        this.lastActiveTime = lastActiveTime;
        this.editable = editable;
    }

    /**
     * Description, editable and lastActiveTime are ignored, so two entries with the same value are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        DebugConfigMetaInfo info = (DebugConfigMetaInfo) obj;
        return info.value.equals(this.value);
    }

    public Date getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(Date date) {
        // A null date is ignored, and the previous time is kept.
        if (date == null) {
            return;
        }

        this.lastActiveTime = date;
    }

    /**
     * Returns 1 when this time is earlier, so sorting puts later times first, and 0 for equal
     * times.
     */
    @Override
    public int compareTo(Object obj) {
        DebugConfigMetaInfo info = (DebugConfigMetaInfo) obj;
        boolean earlier = lastActiveTime.before(info.getLastActiveTime());
        // 较晚的时间排在前面。
        return earlier ? 1 : lastActiveTime.equals(info.getLastActiveTime()) ? 0 : -1;
    }

    @Override
    public String toString() {
        return value + " (" + desc + " )";
    }
}
