package com.th.supcom.hlwyy.lib.uum.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>成对规则</p> <p>适用范围：FIELD</p>
 * <p>
 * 将同一个View适当的规则一起归类汇总，方便解析
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RulePair {
    /**
     * 可接受规则
     */
    ViewRule acceptRule() default @ViewRule(permissionCode = "IGNORE");

    /**
     * 不可接受规则
     */
    ViewRule rejectRule();

    /**
     * 权限编码
     * <li> 用于获取权限列表
     */
    String permissionCode();
}
