package com.th.supcom.hlwyy.lib.uum.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>成对规则分组</p> <p>适用范围：FIELD</p>
 * <p>
 * 将同一个View的规则集合以数组的形式入参，应用于需要归类相同View的多组规则的场景
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RulePairGroup {
    /**
     * 成对规则数组
     */
    RulePair[] value();
}
