/*
 * An immutable value for one log call: priority, tag, message and throwable, all set in the
 * constructor and read through getters.
 */
package com.th.supcom.hlwyy.lib.log;

/**
 * 一条日志：优先级、标签、内容与异常，由 DelegateLogger 交给消费者
 */
public class LogEntity {
    private final int priority;
    private final String tag;
    private final String message;
    private final Throwable throwable;

    public LogEntity(int priority, String tag, String message, Throwable throwable) {
        this.priority = priority;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

    public int getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
