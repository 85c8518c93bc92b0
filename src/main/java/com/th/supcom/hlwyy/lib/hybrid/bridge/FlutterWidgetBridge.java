/*
 * Translates Flutter calls that carry configuration maps into WidgetController UI actions (toast,
 * loading, dialogs, pickers, bottom sheets) and reports the user's choice back through the
 * Callback interface as a map. Each method reads its settings from the map with a fallback value
 * and calls the controller. The controller's completion lambda then builds a result map whose
 * "code" is UI_CONFIRM, UI_CANCEL or, for list selections, the chosen item's own code. Every
 * method taking a Callback except confirm logs an error and does nothing if the map or callback is
 * null. The controller is fetched once in the constructor and shared by all calls.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.WidgetController;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生UI扩展
 */
public class FlutterWidgetBridge {

    /**
     * 组件控制器
     */
    private WidgetController widgetController;

    /**
     * Looked up from the Controllers registry once; later calls reuse this instance.
     */
    public FlutterWidgetBridge() {
        widgetController = Controllers.get(WidgetController.class);
    }


    public void toast(Map<String, Object> config) {
        // Both message and type fall back to an empty string; how type is interpreted is left to
        // WidgetController.
        String message = CommonUtils.pickValueInMap(config, "message", "", String.class);
        String type = CommonUtils.pickValueInMap(config, "type", "", String.class);
        this.widgetController.toast(message, type);
    }


    public int loading(Map<String, Object> config) {
        String message = CommonUtils.pickValueInMap(config, "message", "", String.class);
        // autoCloseSeconds falls back to 0 and cancelable to false before both are handed to the
        // controller.
        Integer autoCloseSeconds = CommonUtils.pickValueInMap(config, "autoCloseSeconds", 0, Integer.class);
        boolean cancelable = CommonUtils.pickValueInMap(config, "cancelable", false, Boolean.class);
        this.widgetController.loading(message, autoCloseSeconds, cancelable);
        // Always returns -1 whatever the loading dialog does; closeLoading is the counterpart that
        // dismisses it.
        return -1;
    }

    public void closeLoading() {
        this.widgetController.closeLoading();
    }


    public void alert(Map<String, Object> config, Callback callback) {
        if (config == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        // title and okLabel fall back to the Chinese labels for prompt and OK; content falls back
        // to an empty string.
        String title = CommonUtils.pickValueInMap(config, "title", "提示", String.class);
        String content = CommonUtils.pickValueInMap(config, "content", "", String.class);
        String okLabel = CommonUtils.pickValueInMap(config, "okLabel", "确定", String.class);

        // The button code is ignored, so every way the alert can complete is reported as
        // UI_CONFIRM.
        this.widgetController.alert(title, content, okLabel, (code, msg, data) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("code", "UI_CONFIRM");
            callback.back(map);
        });
    }


    public void confirm(Map<String, Object> config, Callback callback) {
        String title = CommonUtils.pickValueInMap(config, "title", "提示", String.class);
        String content = CommonUtils.pickValueInMap(config, "content", "", String.class);
        String okLabel = CommonUtils.pickValueInMap(config, "okLabel", "确定", String.class);
        String cancelLabel = CommonUtils.pickValueInMap(config, "cancelLabel", "取消", String.class);
        this.widgetController.confirm(title, content, okLabel, cancelLabel, (code, msg, data) -> {
            Map<String, Object> map = new HashMap<>();
            // Only controller code "0" counts as confirmation; any other code, including null,
            // becomes UI_CANCEL.
            if (TextUtils.equals("0", code)) {
                map.put("code", "UI_CONFIRM");
            } else {
                map.put("code", "UI_CANCEL");
            }
            callback.back(map);
        });
    }

    public void prompt(Map<String, Object> config, Callback callback) {
        if (config == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        String title = CommonUtils.pickValueInMap(config, "title", "提示", String.class);
        String content = CommonUtils.pickValueInMap(config, "content", "", String.class);
        String hint = CommonUtils.pickValueInMap(config, "hint", "", String.class);
        String oriValue = CommonUtils.pickValueInMap(config, "oriValue", "", String.class);
        // isPassword falls back to false; hint and oriValue fall back to an empty string.
        Boolean isPassword = CommonUtils.pickValueInMap(config, "isPassword", Boolean.FALSE, Boolean.class);
        this.widgetController.prompt(title, content, hint, oriValue, isPassword, (code, msg, data) -> {
            Map<String, Object> map = new HashMap<>();
            // On confirm the entered text (data) is returned as result; on cancel result is an
            // empty string, so the caller always finds the key.
            if (TextUtils.equals("0", code)) {
                map.put("code", "UI_CONFIRM");
                map.put("result", data);
            } else {
                map.put("result", "");
                map.put("code", "UI_CANCEL");
            }
            callback.back(map);
        });
    }

    public void showDatePicker(Map<String, Object> config, Callback callback) {
        if (config == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        // The whole config map is passed to the controller, so the date picker's keys are
        // interpreted there, not here.
        this.widgetController.showDatePicker(config, (code, msg, data) -> {
            Map<String, Object> map = new HashMap<>();
            if ("0".equals(code)) {
                map.put("result", data);
                map.put("code", "UI_CONFIRM");
            } else {
                map.put("result", "");
                map.put("code", "UI_CANCEL");
            }
            callback.back(map);
        });
    }


    public void showBottomSheet(Map<String, Object> config, Callback callback) {
        if (config == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        String title = CommonUtils.pickValueInMap(config, "title", "", String.class);
        String cancelText = CommonUtils.pickValueInMap(config, "cancelText", "取消", String.class);
        ArrayList actionItems = CommonUtils.pickValueInMap(config, "items", ArrayList.class);
        // Ends with a log message when items is missing or empty; the callback is not invoked in
        // that case.
        if (actionItems == null || CollectionUtils.isEmpty(actionItems)) {
            Logger.eTag("HLWYY-LIB", "未向指定 BottomSheet 参数信息，无法执行");
            return;
        }
        List<WidgetController.BottomActionItem> bottomSheetItemConfigs = new ArrayList<>();
        // items must be a list of maps; each entry is cast and read for code, name, disabled,
        // weightBold and color.
        for (Object map : actionItems) {
            WidgetController.BottomActionItem actionItem = new WidgetController.BottomActionItem();
            actionItem.code = CommonUtils.pickValueInMap((Map<String, Object>) map, "code", "", String.class);
            actionItem.name = CommonUtils.pickValueInMap((Map<String, Object>) map, "name", "", String.class);
            actionItem.disabled = CommonUtils.pickValueInMap((Map<String, Object>) map, "disabled", false, Boolean.class);
            actionItem.weightBold = CommonUtils.pickValueInMap((Map<String, Object>) map, "weightBold", false, Boolean.class);
            actionItem.color = CommonUtils.pickValueInMap((Map<String, Object>) map, "color", "", String.class);
            bottomSheetItemConfigs.add(actionItem);
        }
        // A non-empty cancelText appends one extra item holding only the name, always in last
        // place, which the result handler relies on to detect cancellation.
        if (!TextUtils.isEmpty(cancelText)) {
            //添加取消按钮
            WidgetController.BottomActionItem bottomSheetItemConfig = new WidgetController.BottomActionItem();
            bottomSheetItemConfig.name = cancelText;
            bottomSheetItemConfigs.add(bottomSheetItemConfig);
        }
        this.widgetController.showBottomSheetList2(title, bottomSheetItemConfigs, (code, msg, data) -> {
            Map<String, Object> responseMap = new HashMap<>();
            // Example: three items plus the cancel item give size 4, so index 3 reports UI_CANCEL,
            // while index 1 returns the second item's code, name and index 1; without a cancel
            // item every index maps to a real item.
            if (data != null && data == bottomSheetItemConfigs.size() - 1 && !TextUtils.isEmpty(cancelText)) {
                responseMap.put("code", "UI_CANCEL");
                callback.back(responseMap);
            } else {
                WidgetController.BottomActionItem actionItem = bottomSheetItemConfigs.get(data);
                responseMap.put("code", actionItem.code);
                responseMap.put("name", actionItem.name);
                responseMap.put("index", data);
                callback.back(responseMap);
            }
        });
    }

    /**
     * 与原生相同的picker
     *
     * @param paramMap 配置信息
     */
    public void showNumberPicker(Map<String, Object> paramMap, Callback callback) {
        if (paramMap == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        String title = CommonUtils.pickValueInMap(paramMap, "title", String.class);
        // Numbers arrive as Double and are truncated with intValue: 2.7 becomes 2, and the default
        // bounds -Double.MAX_VALUE and Double.MAX_VALUE become Integer.MIN_VALUE and
        // Integer.MAX_VALUE.
        int oriValue = CommonUtils.pickValueInMap(paramMap, "oriValue", .0, Double.class).intValue();
        int minValue = CommonUtils.pickValueInMap(paramMap, "minValue", -Double.MAX_VALUE, Double.class).intValue();
        int maxValue = CommonUtils.pickValueInMap(paramMap, "maxValue", Double.MAX_VALUE, Double.class).intValue();

        // The controller takes the bounds and the initial value as strings, so each int is
        // converted with String.valueOf.
        this.widgetController.showNumberPicker(title, String.valueOf(minValue), String.valueOf(maxValue), String.valueOf(oriValue), (code, msg, data) -> {
            Map<String, Object> map = new HashMap<>();
            if ("0".equals(code)) {
                map.put("result", data);
                map.put("code", "UI_CONFIRM");
            } else {
                map.put("result", "");
                map.put("code", "UI_CANCEL");
            }
            callback.back(map);
        });
    }


    /**
     * Receives the result map built by each widget method; it is called once each time the
     * controller's completion callback runs.
     */
    public interface Callback {
        void back(Map<String, Object> resultMap);
    }

    public void showBottomDateTimePicker(Map<String, Object> paramMap, Callback callback) {
        if (paramMap == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        // type, oriValue, minDate and maxDate are read without fallbacks and passed straight to
        // the controller's Flutter date-time picker.
        String type = CommonUtils.pickValueInMap(paramMap, "type", String.class);
        String oriValue = CommonUtils.pickValueInMap(paramMap, "oriValue", String.class);
        String minDate = CommonUtils.pickValueInMap(paramMap, "minDate", String.class);
        String maxDate = CommonUtils.pickValueInMap(paramMap, "maxDate", String.class);

        // Every completion is reported as UI_CONFIRM with data as result; the controller code is
        // not checked.
        this.widgetController.showFlutterBottomDateTimePicker(type, oriValue, minDate, maxDate, (code, msg, data) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("result", data);
            map.put("code", "UI_CONFIRM");
            callback.back(map);
        });
    }

    public void showPicker(Map<String, Object> config, Callback callback) {
        if (config == null || callback == null) {
            Logger.eTag("HLWYY-LIB", "config == null || callback == null");
            return;
        }
        String title = CommonUtils.pickValueInMap(config, "title", "", String.class);
        String cancelText = CommonUtils.pickValueInMap(config, "cancelText", "取消", String.class);
        ArrayList actionItems = CommonUtils.pickValueInMap(config, "items", ArrayList.class);
        // 旧值
        String oriValue = CommonUtils.pickValueInMap(config, "oriValue", "", String.class);
        // As in showBottomSheet, a missing or empty items list ends the call without invoking the
        // callback.
        if (actionItems == null || CollectionUtils.isEmpty(actionItems)) {
            Logger.eTag("HLWYY-LIB", "未向指定 showPicker 参数信息，无法执行");
            return;
        }
        List<WidgetController.BottomActionItem> bottomSheetItemConfigs = new ArrayList<>();
        // 旧值下标
        int initialIndex = 0;
        // Builds the same item list as showBottomSheet but appends no cancel item, and records
        // where oriValue sits in the list.
        for (int i = 0; i < actionItems.size(); i++) {
            Map<String, Object> map = (Map<String, Object>) actionItems.get(i);
            WidgetController.BottomActionItem actionItem = new WidgetController.BottomActionItem();
            actionItem.code = CommonUtils.pickValueInMap(map, "code", "", String.class);
            actionItem.name = CommonUtils.pickValueInMap(map, "name", "", String.class);
            // 获取旧值下标
            if (TextUtils.equals(actionItem.code, oriValue)) {
                // The loop does not stop at a match, so the last item whose code equals oriValue
                // wins; with no match the picker starts at index 0.
                initialIndex = i;
            }
            actionItem.disabled = CommonUtils.pickValueInMap(map, "disabled", false, Boolean.class);
            actionItem.weightBold = CommonUtils.pickValueInMap(map, "weightBold", false, Boolean.class);
            actionItem.color = CommonUtils.pickValueInMap(map, "color", "", String.class);
            bottomSheetItemConfigs.add(actionItem);
        }
        // The selected index points directly into the item list because no extra entries were
        // appended; the result carries that item's code, name and index.
        this.widgetController.showPicker(title, bottomSheetItemConfigs, initialIndex, (code, msg, data) -> {
            Map<String, Object> responseMap = new HashMap<>();
            WidgetController.BottomActionItem actionItem = bottomSheetItemConfigs.get(data);
            responseMap.put("code", actionItem.code);
            responseMap.put("name", actionItem.name);
            responseMap.put("index", data);
            callback.back(responseMap);
        });
    }


    /**
     * Fixed version number that the Flutter side can query.
     */
    public int getNativeVersion() {
        return 1;
    }


}
