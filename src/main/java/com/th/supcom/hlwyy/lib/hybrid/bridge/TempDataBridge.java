/*
 * Exposes the key-value store held by TempDataController to web pages and converts between JSON
 * text and Java objects on the way in and out. Only saveData, getData, delete and clear carry
 * @JavascriptInterface, so only those are visible to page script. save, delete2, clear2 and
 * getValueAsMap return status codes or maps and can be called only from Java. Every method
 * delegates to the controller looked up through Controllers when the bridge is created, whichever
 * constructor is used.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;

import java.util.Map;

/**
 * 提供临时数据缓存。<br>
 * 如需清除数据，请调用{@link #clear}或者{@link #clear2}方法。
 */
public class TempDataBridge extends BaseBridge {

    private TempDataController dataController = Controllers.get(TempDataController.class);

    public TempDataBridge() {
    }

    public TempDataBridge(AgentWeb agentWeb) {
        super(agentWeb);
    }

    /**
     * H5存储对象到内存
     *
     * @param key       键
     * @param jsonValue json格式的值
     * @return 是否保存成功，true-是，false-否
     */
    @JavascriptInterface
    public boolean saveData(String key, String jsonValue) {
        // The JSON is parsed into a plain Object, such as a map, list, string or number, before it
        // is stored. The controller's own success flag is returned as it is.
        Object value = CommonUtils.fromJson(jsonValue, new TypeReference<Object>() {
        });
        return dataController.saveData(key, value);
    }

    /**
     * H5获取数据对象
     *
     * @param key 键
     * @return json格式的值
     */
    @JavascriptInterface
    public String getData(String key) {
        Object o = dataController.getData(key);
        // A missing key hands null to toJson, so what the page receives then depends on
        // CommonUtils.
        return CommonUtils.toJson(o);
    }

    /**
     * H5删除数据对象。请注意：此方法与`save`处于不同的命名空间中，请勿替代`save`使用
     *
     * @param key 键
     * @return json格式的被删除的值
     * @see #save
     */
    @JavascriptInterface
    @Deprecated
    public String delete(String key) {
        Object old = dataController.delete(key);
        // 控制器返回的已是保存时的 json
        return old instanceof String ? (String) old : CommonUtils.toJson(old);
    }

    /**
     * H5存储对象。此方法与`delete2`处于同一命名空间
     * @param key       键
     * @param jsonValue json格式的值
     * @return -1：值无效，0：新增，1：覆盖原有值
     */
    public int save(String key, String jsonValue) {
        // The 0/1 code is decided from the lookup before parsing. For example, an existing key
        // with a valid jsonValue returns 1. The same key with a jsonValue that parses to null
        // returns -1 and leaves the old value in place.
        Object oldValue = dataController.getData(key);
        final int ret;
        if (oldValue == null) {
            ret = 0;
        } else {
            ret = 1;
        }
        Object value = CommonUtils.fromJson(jsonValue, new TypeReference<Object>() {
        });
        if (value == null) {
            return -1;
        }
        dataController.saveData(key, value);
        return ret;
    }

    /**
     * 根据键值获取对象
     *
     * @param key
     * @return 若没有，则返回null
     */
    public Map<String, Object> getValueAsMap(String key) {
        // Reads through getString rather than getData. A null result means there is no entry;
        // otherwise the stored JSON is parsed into a map.
        String json = dataController.getString(key);
        if (json == null) {
            return null;
        }
        return CommonUtils.fromJson(json, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * H5删除数据对象。此方法与`save`处于同一命名空间
     *
     * @param key 键
     * @return 0：成功，1：该键名不存在
     * @see #save
     */
    public int delete2(String key) {
        Object old = dataController.delete(key);
        // A null from the controller is reported as 1, whether the key was absent or nothing was
        // removed for it.
        return old == null ? 1 : 0;
    }

    /**
     * H5清除所有数据对象
     */
    @JavascriptInterface
    @Deprecated
    public void clear() {
        dataController.clear();
    }

    /**
     * H5清除所有数据对象。此方法与`save`处于同一命名空间
     *
     * @return 0
     * @see #save
     */
    public int clear2() {
        dataController.clear();
        return 0;
    }
}
