/*
 * Named event with an optional mutable payload of type T. SYS_FLAG can be true only through the
 * package-private constructor, so the public constructors always create non-system events.
 */
package com.th.supcom.hlwyy.lib.bus;

/**
 * 事件对象
 */
public final class RxEvent<T> {

    /**
     * 事件名
     **/
    public final String EVENT_NAME;
    /**
     * 是否为系统事件
     **/
    public final boolean SYS_FLAG;

    private T data;

    RxEvent(String eventName, boolean sysFlag) {
        this.EVENT_NAME = eventName;
        this.SYS_FLAG = sysFlag;
    }

    public RxEvent(String eventName) {
        this(eventName, false);
    }

    public RxEvent(String eventName, T data) {
        this(eventName, false);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the name and system flag only; the payload is left out of logs.
        return String.format("[event: %s, sysEvent: %s]", EVENT_NAME, SYS_FLAG);
    }
}
