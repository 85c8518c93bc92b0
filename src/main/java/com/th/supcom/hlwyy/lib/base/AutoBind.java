/*
 * Marks fields with an int value. Runtime retention lets code read the annotation through
 * reflection.
 */
package com.th.supcom.hlwyy.lib.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注需要自动绑定的字段，运行时可读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoBind {
    int value();
}
