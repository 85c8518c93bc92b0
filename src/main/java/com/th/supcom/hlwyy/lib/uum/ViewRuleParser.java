/*
 * Reads the annotated View fields of an object by reflection and turns their rules into one flat
 * list of ViewRuleInfo entries. parse walks each declared field, and for a field whose current
 * value is a View it reads the RulePairGroup, RulePair and ViewRule annotations in that order. A
 * group expands into pairs, a pair into its accept and reject rules, and each rule into one info
 * object with its sub-view rules attached. Each entry's id joins the permission code, the view id
 * and the rule type, so the parsed list can be keyed by it.
 */
package com.th.supcom.hlwyy.lib.uum;

import android.view.View;

import com.th.supcom.hlwyy.lib.uum.annotation.RulePair;
import com.th.supcom.hlwyy.lib.uum.annotation.RulePairGroup;
import com.th.supcom.hlwyy.lib.uum.annotation.SubViewRule;
import com.th.supcom.hlwyy.lib.uum.annotation.ViewRule;
import com.th.supcom.hlwyy.lib.uum.beans.ViewRuleInfo;
import com.xuexiang.xutil.common.logger.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>View规则解析器</p>
 */
public class ViewRuleParser {
    /**
     * Indentation prefixes for the debug log, so that group, pair and rule messages appear stepped
     * by nesting depth.
     */
    private final static String SPACE_FOR_LEVEL2 = "  ";
    private final static String SPACE_FOR_LEVEL3 = "    ";
    private final static String SPACE_FOR_LEVEL4 = "      ";
    private final static String TAG = "ViewRuleParser";

    /**
     * 解析出View规则信息列表
     *
     * @param classObject 类对象
     * @return View规则信息列表
     * @throws Exception 解析异常
     */
    public static List<ViewRuleInfo> parse(Object classObject) throws Exception {
        // getDeclaredFields returns only fields declared on the object's own class, private ones
        // included, but not inherited ones.
        Field[] declaredFields = classObject.getClass().getDeclaredFields();
        List<ViewRuleInfo> viewRuleInfoList = new ArrayList<>();
        for (Field field : declaredFields) {
            // Needed so private fields can be read; field.get throws IllegalAccessException
            // otherwise, and parse passes it on through its throws clause.
            field.setAccessible(true);
            Object fieldValue = field.get(classObject);
            // Null values and non-View fields are skipped, since instanceof is false for null.
            if (fieldValue instanceof View) {
                View view = (View) fieldValue;
                int viewId = view.getId();
                // Reading annotations needs no field access, so access is turned back off before
                // they are read.
                field.setAccessible(false);
                // One field may carry all three annotations; their entries are appended group
                // first, then pair, then the single rule.
                RulePairGroup rulePairGroup = field.getAnnotation(RulePairGroup.class);
                if (rulePairGroup != null) {
                    List<ViewRuleInfo> viewRuleInfos = parseRulePairGroup(rulePairGroup, viewId);
                    viewRuleInfoList.addAll(viewRuleInfos);
                }
                RulePair rulePair = field.getAnnotation(RulePair.class);
                if (rulePair != null) {
                    List<ViewRuleInfo> viewRuleInfos = parseRulePair(rulePair, viewId);
                    viewRuleInfoList.addAll(viewRuleInfos);
                }
                ViewRule rule = field.getAnnotation(ViewRule.class);
                if (rule != null) {
                    viewRuleInfoList.add(parseRule(rule, viewId));
                }
            }
        }
        // Empty when no View field carries a rule annotation.
        return viewRuleInfoList;
    }

    /**
     * 解析出View 成对规则集合信息
     *
     * @param rulePairGroup 成对规则集合
     * @param viewId        View的ID
     * @return View成对规则集合信息
     * @throws Exception 解析异常
     */
    private static List<ViewRuleInfo> parseRulePairGroup(RulePairGroup rulePairGroup, int viewId) throws Exception {
        Logger.dTag(TAG, SPACE_FOR_LEVEL2 + "开始解析视图规则分组");
        List<ViewRuleInfo> viewRuleInfoList = new ArrayList<>();
        // Pairs are expanded in array order and their entries appended, so an empty array yields
        // an empty list.
        RulePair[] rulePairs = rulePairGroup.value();
        if (rulePairs != null) {
            for (RulePair rulePair : rulePairs) {
                List<ViewRuleInfo> viewRuleInfos = parseRulePair(rulePair, viewId);
                viewRuleInfoList.addAll(viewRuleInfos);
            }
        }
        return viewRuleInfoList;
    }

    /**
     * 解析出View 成对规则集合信息
     *
     * @param rulePair 成对规则
     * @param viewId   View的ID
     * @return View成对规则集合信息
     */
    private static List<ViewRuleInfo> parseRulePair(RulePair rulePair, int viewId) {
        Logger.dTag(TAG, SPACE_FOR_LEVEL3 + "开始解析视图规则对");
        List<ViewRuleInfo> viewRuleInfoList = new ArrayList<>();
        // A rule whose permissionCode equals "IGNORE" in any letter case is left out; acceptRule
        // defaults to such a rule, so a pair that sets only rejectRule yields one entry.
        if (!"IGNORE".equalsIgnoreCase(rulePair.acceptRule().permissionCode())) {
            // The rule type comes from the rule's place in the pair, not from that rule's own
            // ruleType.
            viewRuleInfoList.add(parseRule(rulePair.acceptRule(), viewId, ViewRuleType.ACCEPT));
        }
        if (!"IGNORE".equalsIgnoreCase(rulePair.rejectRule().permissionCode())) {
            viewRuleInfoList.add(parseRule(rulePair.rejectRule(), viewId, ViewRuleType.REJECT));
        }
        return viewRuleInfoList;
    }

    /**
     * A standalone rule uses its declared ruleType, which defaults to REJECT.
     */
    private static ViewRuleInfo parseRule(ViewRule rule, int viewId) {
//判断规则类型
        ViewRuleType viewRuleType = rule.ruleType();
        return parseRule(rule, viewId, viewRuleType);
    }

    /**
     * 解析出View 规则信息
     *
     * @param rule         规则
     * @param viewId       View的ID
     * @param viewRuleType 视图规则类型
     * @return View规则信息
     */
    private static ViewRuleInfo parseRule(ViewRule rule, int viewId, ViewRuleType viewRuleType) {
        ViewRuleInfo viewRuleInfo = new ViewRuleInfo();
        // The enum name is joined in, so code "order_edit", view id 42 and ACCEPT give
        // "order_edit_42_ACCEPT".
        String infoId = rule.permissionCode() + "_" + viewId + "_" + viewRuleType;
        viewRuleInfo.id = infoId;
        viewRuleInfo.viewId = viewId;
        viewRuleInfo.permissionCode = rule.permissionCode();
        viewRuleInfo.ruleType = viewRuleType;
        viewRuleInfo.visibility = rule.visibility();
        viewRuleInfo.promptLevel = rule.promptLevel();
        viewRuleInfo.bgColor = rule.bgColor();
        viewRuleInfo.bgDrawableRes = rule.bgDrawableRes();
        viewRuleInfo.imgRes = rule.imgRes();
        viewRuleInfo.textColor = rule.textColor();
        viewRuleInfo.textRes = rule.textRes();
        viewRuleInfo.text = rule.text();
        // Each sub-view rule becomes a child entry that takes the parent's permission code and
        // rule type but its own view id and display values; its id is built the same way, so
        // parent and child ids differ only in the view id.
        SubViewRule[] subViewRules = rule.subViewRules();
        if (subViewRules != null && subViewRules.length > 0) {
            for (SubViewRule subViewRule : subViewRules) {
                ViewRuleInfo subViewRuleInfo = new ViewRuleInfo();
                String subInfoId = viewRuleInfo.permissionCode + "_" + subViewRule.viewId() + "_" + viewRuleInfo.ruleType;
                subViewRuleInfo.id = subInfoId;
                subViewRuleInfo.viewId = subViewRule.viewId();
                subViewRuleInfo.permissionCode = viewRuleInfo.permissionCode;
                subViewRuleInfo.ruleType = viewRuleInfo.ruleType;
                subViewRuleInfo.visibility = subViewRule.visibility();
                subViewRuleInfo.promptLevel = subViewRule.promptLevel();
                subViewRuleInfo.bgColor = subViewRule.bgColor();
                subViewRuleInfo.bgDrawableRes = subViewRule.bgDrawableRes();
                subViewRuleInfo.imgRes = subViewRule.imgRes();
                subViewRuleInfo.textColor = subViewRule.textColor();
                subViewRuleInfo.textRes = subViewRule.textRes();
                subViewRuleInfo.text = subViewRule.text();
                viewRuleInfo.appendSubRuleInfo(subViewRuleInfo);
            }
        }
        // Logged after the entry and its children are built, with the final id.
        Logger.dTag(TAG, SPACE_FOR_LEVEL4 + "开始解析视图规则: " + viewRuleInfo.id);
        return viewRuleInfo;
    }
}
