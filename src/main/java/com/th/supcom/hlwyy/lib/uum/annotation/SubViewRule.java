package com.th.supcom.hlwyy.lib.uum.annotation;

import android.view.View;

import com.th.supcom.hlwyy.lib.uum.PromptLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>子View规则注解</p> <p>适用范围：FIELD</p>
 * <p>
 * 适用频率不高的场景，在规则满足时，额外处理的子View设置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SubViewRule {
    /**
     * 子View的id
     */
    int viewId();

    /**
     * 子View的可见性
     */
    int visibility() default View.VISIBLE;

    /**
     * 子View的提示级别
     */
    PromptLevel promptLevel() default PromptLevel.NONE;

    /**
     * 子View的背景色
     */
    int bgColor() default -1;

    /**
     * 子View的背景资源
     */
    int bgDrawableRes() default -1;

    /**
     * 子View的图片资源
     */
    int imgRes() default -1;

    /**
     * 子View的文本颜色
     */
    int textColor() default -1;

    /**
     * 子View的文本资源
     */
    int textRes() default -1;

    /**
     * 子View的文本内容(TextRes和text只用设置其中一个即可)
     */
    String text() default "@@@";
}
