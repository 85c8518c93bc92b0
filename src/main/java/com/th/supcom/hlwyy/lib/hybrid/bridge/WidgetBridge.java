package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.WidgetController;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xutil.common.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBridge extends BaseBridge {

    private WidgetController widgetController;

    public WidgetBridge(AgentWeb agentWeb) {
        super(agentWeb);
        widgetController = Controllers.get(WidgetController.class);
    }

    /**
     * 显示文本气泡
     *
     * @param message  文本内容
     * @param duration 显示时长
     */
    @JavascriptInterface
    public void toast(String message, int duration) {
        ToastUtils.toast(message, duration);
    }

    /**
     * 显示加载提示对话框
     *
     * @param message    提示信息
     * @param showTime   显示时长
     * @param cancelable 设置是否允许取消显示对话框
     * @return 始终返回<code>-1</code>
     */
    @JavascriptInterface
    public int loading(String message, int showTime, boolean cancelable) {
        widgetController.loading(message, showTime, cancelable);
        return -1;
    }

    /**
     * 关闭加载提示对话框
     */
    @JavascriptInterface
    public void closeLoading()  {
        widgetController.closeLoading();
    }

    /**
     * 显示警告对话框
     *
     * @param title      标题
     * @param message    提示信息
     * @param buttonText 按钮文字
     * @param callback   回调载荷id
     */
    @JavascriptInterface
    public void alert(String title, String message, String buttonText, String callback) {
        widgetController.alert(title, message, buttonText, (code, msg, data) -> {
            postEventToJS(callback, code, msg, data);
        });
    }

    /**
     * 显示确认对话框
     *
     * @param title      标题
     * @param message    提示信息
     * @param okText     确认按钮文字
     * @param cancelText 取消按钮文字
     * @param callback   回调载荷id
     */
    @JavascriptInterface
    public void confirm(String title, String message, String okText, String cancelText, String callback) {
        widgetController.confirm(title, message, okText, cancelText, (code, msg, data) -> {
            postEventToJS(callback, code, msg, data);
        });
    }

    /**
     * 显示对话框提示输入
     *
     * @param title      标题
     * @param message    提示信息
     * @param inputHint  输入框提示信息
     * @param defInput   默认输入信息
     * @param allowEmpty 是否允许空值
     * @param callback   回调载荷id
     */
    @JavascriptInterface
    public void prompt(String title, String message, String inputHint, String defInput, boolean allowEmpty, String callback) {
        widgetController.prompt(title, message, inputHint, defInput, allowEmpty, (code, msg, data) -> {
            postEventToJS(callback, code, msg, data);
        });
    }

    /**
     * 显示日期选择器对话框
     *
     * @param minDate  最小可选择的日期，不大于0时不设置
     * @param maxDate  最大可选择的日期，不大于0时不设置
     * @param callback 回调载荷id
     */
    @JavascriptInterface
    public void showDatePicker(long minDate, long maxDate, String callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("minDate", minDate > 0 ? minDate : null);
        params.put("maxDate", maxDate > 0 ? maxDate : null);
        widgetController.showDatePicker(params, (code, msg, data) -> {
            postEventToJS(callback, code, msg, data);
        });
    }

    /**
     * 显示底部日期时间选择器
     *
     * @param type     选择类型
     * @param title    标题
     * @param initTime 初始时间
     * @param pattern  模式
     * @param callback 回调id
     */
    @JavascriptInterface
    public void showBottomDateTimePicker(int type, String title, String initTime, String pattern, String callback) {
        widgetController.showBottomDateTimePicker(type, initTime, null, null, (code, msg, data) -> {
            postEventToJS(callback, code, msg, data);
        });
    }

    /**
     * 显示数字选择器
     *
     * @param title    标题
     * @param unit     单位名称
     * @param min      允许的最小数
     * @param max      允许的最大数
     * @param callback 回调id
     */
    @JavascriptInterface
    public void showNumberPicker(String title, String unit, String min, String max, String callback) {
        widgetController.showNumberPicker(title, min, max, min, (code, msg, data) -> {
            postEventToJS(callback, code, msg, String.valueOf(data));
        });
    }

    /**
     * 显示底部面板选择
     */
    @JavascriptInterface
    public void showBottomSheet(String title, String dataString, String callback) {
        List<String> dataList = CommonUtils.fromJson(dataString, new TypeReference<List<String>>() {
        });
        if (CollectionUtils.isEmpty(dataList)) {
            postEventToJS(callback, "-1", "数据错误", null);
            return;
        }
        widgetController.showBottomSheetList(title, dataList, (code, msg, data) -> {
            postEventToJS(callback, code, msg, data);
        });
    }
}
