/*
 * Serializable result of parsing one view rule, holding the target view id, the permission code,
 * the rule type and the display values to apply. The field defaults match the ViewRule annotation
 * defaults. Sub-view rules are kept as child entries of the same type.
 */
package com.th.supcom.hlwyy.lib.uum.beans;

import android.view.View;

import com.th.supcom.hlwyy.lib.uum.PromptLevel;
import com.th.supcom.hlwyy.lib.uum.ViewRuleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>View规则解析信息</p>
 */
public class ViewRuleInfo implements Serializable {
    /** 主键 */
    public String id;
    /** 规则类型 */
    public ViewRuleType ruleType = ViewRuleType.REJECT;
    /** 权限编码 */
    public String permissionCode;
    /** 视图id */
    public int viewId;
    /** 视图可见性 */
    public int visibility = View.VISIBLE;
    /** 提示级别 */
    public PromptLevel promptLevel = PromptLevel.NONE;
    /** 背景色 */
    public int bgColor = -1;
    /** 背景图像 */
    public int bgDrawableRes = -1;
    /** 视图图像 */
    public int imgRes = -1;
    /** 视图文本颜色 */
    public int textColor = -1;
    /** 视图文本资源 */
    public int textRes = -1;
    /** 视图文本 */
    public String text = "@@@";
    /** 规则缓存数据结构：子规则列表 */
    public List<ViewRuleInfo> subRuleInfoList;

    /**
     * 添加子View规则解析信息
     *
     * @param subRuleInfo 子View规则信息
     */
    public void appendSubRuleInfo(ViewRuleInfo subRuleInfo) {
        // The list is created on first append, so subRuleInfoList stays null for a rule without
        // sub-view rules and readers must check for null.
        if (subRuleInfoList == null) {
            subRuleInfoList = new ArrayList<>();
        }
        // Children are kept in the order appended; duplicates are not filtered.
        subRuleInfoList.add(subRuleInfo);
    }
}
