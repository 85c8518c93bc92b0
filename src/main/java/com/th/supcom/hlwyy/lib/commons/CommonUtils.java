/*
 * Static helpers used across the library: a device identifier, running work on the Android main
 * thread through RxJava, JSON conversion with one shared Jackson ObjectMapper, typed map lookups,
 * byte-bounded string cutting and resource naming. The JSON methods log read and write errors and
 * return null instead of throwing, so callers must check for null. parseDataJson builds on
 * fromJson for string-keyed maps.
 */
package com.th.supcom.hlwyy.lib.commons;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.security.CipherUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CommonUtils {
    /**
     * One mapper is shared by all JSON helpers; Jackson's ObjectMapper may be used from several
     * threads once it is configured.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Concatenates the ANDROID_ID with a fixed list of Build fields and hashes the result with
     * CipherUtils.md5, so the same device and build give the same id on each call.
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        // android得到设备唯一标识：androidid
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or missing ANDROID_ID is skipped, and then the id depends on the Build fields
        // alone.
        if (!TextUtils.isEmpty(androidId)) {
            deviceIdBuilder.append(androidId);
        }
        deviceIdBuilder.append(Build.BOARD)
                .append(Build.BOOTLOADER)
                .append(Build.BRAND)
                .append(Build.CPU_ABI)
                .append(Build.CPU_ABI2)
                .append(Build.DEVICE)
                .append(Build.DISPLAY)
                .append(Build.FINGERPRINT)
                .append(Build.HARDWARE)
                .append(Build.MODEL)
                .append(Build.MANUFACTURER)
                .append(Build.PRODUCT)
                .append(Build.SERIAL);
        // 使用硬件信息拼凑随机号
        String deviceId = CipherUtils.md5(deviceIdBuilder.toString());
        return deviceId;
    }

    /**
     * 得到设备型号
     *
     * @return
     */
    public static final String getDeviceModel() {
        // Gives a string of the form MANUFACTURER-MODEL.
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * 放到主线程中跑，如果当前就是主线程则直接运行
     *
     * @param runnable
     */
    public static void runInUIThread(final Runnable runnable) {
        // Compares threads through the main Looper. On the main thread the runnable runs at once
        // and synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // Observable.empty completes immediately, and observeOn moves that completion to the
            // main thread, so here the runnable runs later and the call returns at once.
            Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        runnable.run();
                    })
                    .subscribe();
        }
    }

    /**
     * 放主线程去运行
     *
     * @param runnable 方法
     * @param delay    延时
     */
    public static void runInUIThreadDelayed(final Runnable runnable, long delay) {
        // Without a unit the delay is in milliseconds, unlike RxBus.postDelayed, which passes
        // seconds.
        runInUIThreadDelayed(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 放主线程去运行
     *
     * @param runnable 方法
     * @param delay    延时
     * @param timeUnit 时间单位
     */
    public static void runInUIThreadDelayed(final Runnable runnable, long delay, TimeUnit timeUnit) {
        // timer emits once after the delay and then completes. observeOn puts that completion on
        // the main thread, where exceptions from the runnable are caught and logged.
        Observable.timer(delay, timeUnit).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        Log.e("CommonUtils", "延时任务执行出错", e);
                    }
                })
                .subscribe();
    }

    /**
     * json转对象
     *
     * @param jsonStr json数据
     * @param clazz   对象类型
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        T data = null;
        try {
            // Only JsonProcessingException is caught here, and on failure the method returns null.
            data = objectMapper.readValue(jsonStr, clazz);
        } catch (JsonProcessingException e) {
            Log.e("CommonUtils", "json转对象失败: " + e.getMessage());
        }
        return data;
    }

    /**
     * json转对象
     *
     * @param jsonStr json数据
     * @param reference 依赖引用类型
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String jsonStr, TypeReference<T> reference) {
        T data = null;
        try {
            // IllegalArgumentException is caught as well, so this version also returns null
            // instead of throwing it.
            data = objectMapper.readValue(jsonStr, reference);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            Log.e("CommonUtils", "json转对象失败: " + e.getMessage());
        }
        return data;
    }

    /**
     * 对象转json
     *
     * @param object 对象数据
     * @return json
     */
    public static String toJson(Object object) {
        String json = null;
        try {
            json = objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Log.e("CommonUtils", "对象转json失败: " + e.getMessage());
        }
        return json;
    }

    /**
     * 获取完整的资源名称
     *
     * @param context Context
     * @param finalId 资源文件ID
     * @return 资源完整名称
     */
    public static String getResFullName(Context context, int finalId) {
        Resources res = context.getResources();
        // Builds a name of the form package.R.type.entry, for example a.b.R.string.app_name.
        return res.getResourcePackageName(finalId) + ".R." + res.getResourceTypeName(finalId) + "." + res.getResourceEntryName(finalId);
    }

    /**
     * 解析数据结构
     *
     * @param dataJson
     * @param <T>
     * @return
     */
    public static final <T> Map<String, T> parseDataJson(String dataJson) {
        Map<String, T> data = null;
        // Empty text and the literal text null both skip parsing, and the method returns null.
        if (!TextUtils.isEmpty(dataJson) && !"null".equals(dataJson)) {
            try {
                data = CommonUtils.fromJson(dataJson, new TypeReference<Map<String, T>>() {
                });
            } catch (Exception e) {
                // fromJson already catches its own errors, so a JSON failure usually shows up as a
                // null result rather than reaching this block.
                Logger.eTag("CommonUtils", "数据解析出错");
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 获取map中的数据
     *
     * @param data
     * @param key
     * @param type
     * @param <T>
     * @return
     */
    public static final <T> T pickValueInMap(Map<String, Object> data, String key, Class<T> type) {
        return pickValueInMap(data, key, null, type);
    }


    /**
     * 获取map中的数据
     *
     * @param data
     * @param key
     * @param defaultValue
     * @param type
     * @param <T>
     * @return
     */
    public static final <T> T pickValueInMap(Map<String, Object> data, String key, T defaultValue, Class<T> type) {
        // A null map gives the default value.
        if (data == null) return defaultValue;
        Object value = data.get(key);
        // Requires the exact class, not a subclass or another numeric type. For example, an
        // Integer 5 asked for as Long.class returns the default.
        if (value != null && value.getClass() == type) {
            return (T) value;
        }
        return defaultValue;
    }

    /**
     * 以字节数截取的字符串，防止半个汉字的情况
     *
     * @param target
     * @param maxLen
     * @param charset
     * @return
     */
    public static String subStrByCharset(String target, int maxLen, String charset) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(target)) return target;

        String subStr = target;
        try {
            byte[] bytes = target.getBytes(charset);
            // Text that already fits in maxLen bytes is returned unchanged; for example, abc with
            // maxLen 5 stays abc.
            if (bytes.length > maxLen) {
                //此时不可能避免一个汉字占两个字节的情况，如果起点不是从一个汉字的始端截取起的话
                int len = new String(bytes, 0, maxLen, charset).length();
                // The character count of the decoded first maxLen bytes becomes the cut point. A
                // partial multi-byte character at the end decodes into an extra replacement
                // character, so this prefix can run over the byte limit.
                subStr = target.substring(0, len);
                bytes = subStr.getBytes(charset);
                //如果大了，裁掉最后一个
                if (bytes.length > maxLen) {
                    // Dropping one more character removes the partial character, so the result
                    // ends on a whole character.
                    subStr = target.substring(0, len - 1);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return subStr;
    }


    /**
     * 删除掉空值
     *
     * @param data
     * @return
     */
    public static Map<String, Object> removeEmptyValue(Map<String, Object> data) {
        // Copies every entry with a non-null value into a new HashMap. The input map is not
        // modified.
        Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
        Map<String, Object> result = new HashMap<>();

        Map.Entry<String, Object> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
