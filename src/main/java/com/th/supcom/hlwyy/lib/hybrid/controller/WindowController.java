/*
 * Opens activities by a string tag. A static registry maps each tag to a StartActivityRule that
 * holds the target Activity class and a request code. configActivityTag fills the registry, and
 * the static initializer seeds it with the PDF viewer. open looks up the rule, copies the
 * Serializable parameters into Intent extras, starts the activity for result from the given or
 * owning activity, and can finish the source. It returns 0 on success and -1 on any failure; close
 * and openPDFWindow act on the controller's own activity.
 */
package com.th.supcom.hlwyy.lib.hybrid.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.base.DefaultPDFActivity;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WindowController extends BaseController {


    private static final String TAG = "HLW-Window";

    public static final String DEFAULT_WEB_TAG = "WEB";

    public static final String PDF_ACTIVITY_TAG = "PDF";

    public static final int PDF_REQUEST_CODE = 9001;

    /**
     * Static, so every instance shares it. A later registration under the same tag replaces the
     * earlier rule.
     */
    public static Map<String, StartActivityRule> tagActivityCache = new HashMap<>();

    /**
     * 默认的Activity标签
     */
    public static final String DEFAULT_ACTIVITY_TAG = "DEFAULT_ACTIVITY";

    static {

        // 9001 fits in the low 16 bits, so the PDF rule keeps its request code.
        configActivityTag(PDF_ACTIVITY_TAG, DefaultPDFActivity.class, PDF_REQUEST_CODE);
    }


    public WindowController() {
    }


    /**
     * 根据TAG打开新的窗口
     *
     * @param tag   窗口配置TAG，由配置决定打开的新窗口
     * @param param 传递参数
     */
    public int open(String tag, boolean autoClose, Map<String, Serializable> param, String path) {
        return open(tag, getOwnActivity(), autoClose, param, path);
    }


    /**
     * 根据TAG打开新的窗口
     *
     * @param tag   窗口配置TAG，由配置决定打开的新窗口
     * @param from  起发的Activity
     * @param param 传递参数
     */
    public int open(String tag, Activity from, boolean autoClose, Map<String, Serializable> param, String path) {
        if (from == null) {
            return -1;
        }
        // An unknown tag, or null, finds no rule.
        StartActivityRule rule = findStartRule(tag);

        if (rule == null) {
            ToastUtils.error("新窗口打开失败");
            Logger.eTag(TAG, "未配置窗口打开规则：" + tag);
            return -1;
        }

        Intent intent = new Intent(from, rule.targetClazz);

        if (param != null && param.size() > 0) {
            for (Map.Entry<String, Serializable> entry : param.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        try {


            // Rules registered without a positive code carry -1. Android treats a negative request
            // code as a plain start that delivers no result.
            from.startActivityForResult(intent, rule.requestCode);

            Logger.dTag(TAG, "窗口打开成功, TAG: " + tag + ", from:" + path + ", to:" + rule.targetClazz.getSimpleName() + ", 参数：" + CommonUtils.toJson(param));

            // The source is finished only after the start call returns normally. An exception
            // skips this step and leads to -1.
            if (autoClose) {
                Logger.dTag(TAG, "窗口" + from.getClass().getSimpleName() + "自动关闭");
                from.finish();
            }
            return 0;
        } catch (Exception e) {
            Logger.eTag(TAG, "窗口打开失败, TAG: " + tag + ", from:" + path + ", to:" + rule.targetClazz.getSimpleName() + ", 参数：" + CommonUtils.toJson(param));
            ToastUtils.error("新窗口打开失败");
            e.printStackTrace();
        }

        return -1;
    }

    public void close() {
        Activity activity = getOwnActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Deprecated
    public void openPDFWindow(String url, String title, boolean scalable) {

        Activity activity = getOwnActivity();
        if (activity != null) {

            DefaultPDFActivity.open(activity, url, title, scalable);
        }
    }

    /**
     * Registers the same class under both DEFAULT_ACTIVITY_TAG and DEFAULT_WEB_TAG, with no
     * request code.
     */
    public static void configDefaultWebActivity(Class<? extends Activity> activityClass) {
        configActivityTag(DEFAULT_ACTIVITY_TAG, activityClass, -1);
        configActivityTag(DEFAULT_WEB_TAG, activityClass, -1);
    }


    public static void configActivityTag(String tag, Class<? extends Activity> activityClass) {
        configActivityTag(tag, activityClass, -1);
    }

    public static void configActivityTag(String tag, Class<? extends Activity> activityClass, int requestCode) {
        // An empty tag or a null class is ignored without any log.
        if (!TextUtils.isEmpty(tag) && activityClass != null) {

            // The mask keeps only the bits above the low 16. For example, 9001 is 0x2329, so mask
            // & 9001 is 0 and the code is kept. 70000 is 0x11170, which leaves 0x10000 set, so the
            // error is logged and the rule is stored with -1. Codes of 0 or below skip the check
            // and also end up as -1 in the rule.
            int mask = ~0xffff;
            if (requestCode > 0 && (mask & requestCode) != 0) {
                Logger.eTag(TAG, "RequestCode 只能使用低16位整数。TAG:" + tag + ", Activity:" + activityClass.getName());
                tagActivityCache.put(tag, new StartActivityRule(activityClass));
            }else{
                tagActivityCache.put(tag, new StartActivityRule(activityClass, requestCode));
            }
        }
    }

    public StartActivityRule findStartRule(String tag) {
        return tagActivityCache.get(tag);
    }


    public static class StartActivityRule implements Serializable {
        public Class<? extends Activity> targetClazz;
        /**
         * Stays -1 unless a positive code is passed to the two-argument constructor.
         */
        public int requestCode = -1; // 16位整数


        public StartActivityRule(Class<? extends Activity> targetClazz) {
            this.targetClazz = targetClazz;
        }

        public StartActivityRule(Class<? extends Activity> targetClazz, int requestCode) {
            this.targetClazz = targetClazz;
            if (requestCode > 0) {
                this.requestCode = requestCode;
            }
        }
    }
}
