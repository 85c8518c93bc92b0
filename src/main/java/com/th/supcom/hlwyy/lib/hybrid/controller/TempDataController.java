/*
 * Keeps temporary values in memory for the life of this controller instance, each stored as a JSON
 * string made by CommonUtils.toJson. saveData serializes the value and overwrites any entry under
 * the same key. getString returns the stored JSON unchanged, while the getData overloads parse it
 * back with CommonUtils.fromJson using a Class or a TypeReference. Every reader uses the same
 * guards: an empty key, or an absent or empty entry, gives null.
 */
package com.th.supcom.hlwyy.lib.hybrid.controller;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TempDataController extends BaseController {

    public static final String TEMP_DATA_TAG = "HLWYY-TEMP-DATA";

    /**
     * Concurrent map, so saves and reads from different threads need no extra locking. It belongs
     * to the instance, not to the class, so each controller has its own store.
     */
    private final Map<String, String> STORE = new ConcurrentHashMap<>();

    /**
     * Matched with indexOf on the exact runtime class. Boolean is not listed, so a boxed Boolean
     * is saved without the warning.
     */
    private List<Class> UNSUPPORTED_TYPES = new ArrayList<>();

    public TempDataController() {
        UNSUPPORTED_TYPES.add(String.class);
        UNSUPPORTED_TYPES.add(Integer.class);
        UNSUPPORTED_TYPES.add(Long.class);
        UNSUPPORTED_TYPES.add(Short.class);
        UNSUPPORTED_TYPES.add(Byte.class);
        UNSUPPORTED_TYPES.add(Character.class);
        UNSUPPORTED_TYPES.add(Double.class);
        UNSUPPORTED_TYPES.add(Float.class);
    }


    public boolean saveData(String key, Object val) {
        if (TextUtils.isEmpty(key) || val == null) {
            return false;
        }
        // The warning does not block the save: the value is still serialized and stored below.
        if (UNSUPPORTED_TYPES.indexOf(val.getClass()) >= 0) {
            Logger.eTag(TEMP_DATA_TAG, "即将不再支持基础类型和String类型的数据存储，请尽快修改该调用方式");
        }

        STORE.put(key, CommonUtils.toJson(val));

        Logger.dTag(TEMP_DATA_TAG, String.format("临时数据保存成功，【Key：%s, Value: %s】", key, CommonUtils.toJson(val)));

        return true;
    }

    public String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = STORE.get(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Logger.dTag(TEMP_DATA_TAG, String.format("获取临时数据，【Key：%s, Value: %s】", key, json));
        return json;
    }

    @Deprecated
    public <T> T getData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = STORE.get(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Logger.dTag(TEMP_DATA_TAG, String.format("获取临时数据，【Key：%s, Value: %s】", key, json));
        return CommonUtils.fromJson(json, new TypeReference<T>() {
        });
    }

    public <T> T getData(String key, TypeReference<T> type) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = STORE.get(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Logger.dTag(TEMP_DATA_TAG, String.format("获取临时数据，【Key：%s, Value: %s】", key, json));
        return CommonUtils.fromJson(json, type);
    }

    public <T> T getData(String key, Class<T> type) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = STORE.get(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Logger.dTag(TEMP_DATA_TAG, String.format("获取临时数据，【Key：%s, Value: %s】", key, json));
        return CommonUtils.fromJson(json, type);
    }

    /**
     * Returns the removed JSON string, or null when the key was empty or had no entry.
     */
    public Object delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Logger.dTag(TEMP_DATA_TAG, String.format("删除临时数据，【Key：%s】", key));
        return STORE.remove(key);
    }

    public void clear() {
        STORE.clear();
        Logger.dTag(TEMP_DATA_TAG, "清空临时数据");
    }


}
