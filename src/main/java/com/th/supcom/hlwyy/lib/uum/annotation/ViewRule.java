package com.th.supcom.hlwyy.lib.uum.annotation;

import android.view.View;

import com.th.supcom.hlwyy.lib.uum.PromptLevel;
import com.th.supcom.hlwyy.lib.uum.ViewRuleType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>View规则</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewRule {
    /**
     * 规则类型
     * <li>ACCEPT: 可接受，满足规则时的内容设置
     * <li>REJECT: 不可接受，不满足规则时的内容设置
     */
    ViewRuleType ruleType() default ViewRuleType.REJECT;

    /**
     * 权限编码
     * <li>用于获取权限列表
     */
    String permissionCode();

    /**
     * 子视图规则
     * <li> 此View被视为子View容器
     */
    SubViewRule[] subViewRules() default {};

    /**
     * 视图可见性
     */
    int visibility() default View.VISIBLE;

    /**
     * 提示级别
     */
    PromptLevel promptLevel() default PromptLevel.NONE;

    /**
     * 背景色
     */
    int bgColor() default -1;

    /**
     * 背景drawable资源
     */
    int bgDrawableRes() default -1;

    /**
     * 视图图像的资源 <br/>
     * 适用于ImageView，Button和基于TextView视图
     */
    int imgRes() default -1;

    /**
     * 文本颜色(TextView或其子类)
     */
    int textColor() default -1;

    /**
     * 文本资源(TextView或其子类) <br/>
     * 提示：TextRes和Text只用设置其中一个
     */
    int textRes() default -1;

    /**
     * 文本内容(TextView或其子类) <br/>
     * 提示：TextRes和Text只用设置其中一个
     */
    String text() default "@@@";
}
