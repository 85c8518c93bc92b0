/*
 * Caches system parameters under their parameter key, with "_" and the hospital code appended when
 * a code is set. init records preset parameters as templates and fetches all their keys from the
 * server in one comma-joined query; the server's results fill the live cache. Lookups read only
 * the live cache. getAsync queries the server on a miss and falls back to the matching template
 * when that fails. A non-empty template map also tells init it has already run, until it is called
 * again with clearAll.
 */
package com.th.supcom.hlwyy.tjh.doctor.controller;

import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.tjh.doctor.beans.ParamInfo;
import com.th.supcom.hlwyy.tjh.doctor.http.api.ParamsApi;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class ParamsController extends BaseController {
    private static final String TAG = "ParamsController";

    //预置系统参数
    private final Map<String, ParamInfo> TEMPLATES_CACHE = new HashMap<>();

    //系统参数缓存
    private final Map<String, ParamInfo> paramsCache = new ConcurrentHashMap();

    public void init(List<ParamInfo> params, boolean clearAll, ICallback<List<ParamInfo>> callback) {


        if (clearAll) {
            Logger.wTag(TAG, "清除系统参数缓存");
            TEMPLATES_CACHE.clear();
            paramsCache.clear();
        }

        // Once any template exists, init skips the query and returns the current cache values. A
        // second init with different presets therefore changes nothing unless clearAll is true,
        // and with a null callback it does nothing at all.
        if (TEMPLATES_CACHE.size() > 0) {
            if (callback != null) {
                List<ParamInfo> result = new ArrayList<>();
                result.addAll(paramsCache.values());
                Logger.iTag(TAG, "系统参数不需重复初始化");
                callback.callback("0", "系统参数不需重复初始化", result);
            }
        }else{
            if (!CollectionUtils.isEmpty(params)) {
                for (ParamInfo param : params) {
                    // Example: key "A" with hospital code "H1" is stored as "A_H1", and without a
                    // hospital code simply as "A".
                    String key = param.paramKey + (TextUtils.isEmpty(param.hospitalCode) ? "" : "_" + param.hospitalCode);

                    TEMPLATES_CACHE.put(key, param);
                }
            }

            //从服务器获取
            String keyPair = null;
            // Joins the keys with commas, for example "A,B,C". keyPair stays null for an empty or
            // null list. No hospital code is sent with this query.
            for (ParamInfo param : params == null ? new ArrayList<ParamInfo>() : params) {
                if (keyPair == null) {
                    keyPair = param.paramKey;
                } else {
                    keyPair += "," + param.paramKey;
                }
            }

            queryParamsFromServer(keyPair, null, callback);

        }

    }

    /**
     * Reads only the live cache, never the templates, and returns null on a miss.
     */
    public ParamInfo get(String paramKey, String hospitalCode) {
        String key = paramKey;
        if (!TextUtils.isEmpty(hospitalCode)) {
            key = key + "_" + hospitalCode;
        }
        return paramsCache.get(key);
    }

    /**
     * Leaves the templates in place, so init still treats the parameters as initialised.
     */
    public void clearCache() {
        paramsCache.clear();
    }

    /**
     * 异步获取参数，服务器获取失败时尝试使用本地预置参数
     *
     * @param paramKey
     * @param callback
     */
    public void getAsync(String paramKey, String hospitalCode, ICallback<List<ParamInfo>> callback) {

        // A cache hit is returned at once with code "0". On a miss the server is asked for this
        // key and hospital. On failure the template under the same combined key is used and also
        // put into the live cache, so later get calls find it. callback is used without a null
        // check here.
        ParamInfo param = get(paramKey, hospitalCode);

        if (param == null) {
            queryParamsFromServer(paramKey, hospitalCode, (code, desc, data) -> {
                String key = paramKey;

                if ("0".equals(code)) {
                    callback.callback(code, desc, data);

                } else {
                    if (!TextUtils.isEmpty(hospitalCode)) {
                        key = key + "_" + hospitalCode;
                    }

                    ParamInfo template = TEMPLATES_CACHE.get(key);
                    Logger.wTag(TAG, "尝试从本地预置数据中获取参数：" + key);

                    if (template != null) {
                        Logger.iTag(TAG, "从本地预置数据中获取参数成功：" + key);
                        paramsCache.put(key, template);
                        callback.callback("0", "从本地预置数据中获取参数：" + key, Arrays.asList(template));
                    }else {
                        callback.callback(code, desc, data);
                    }
                }
            });
        } else {
            callback.callback("0", "ok", Arrays.asList(param));
        }
    }


    /**
     * The first value wins: a key already in the cache keeps its entry and the new one is dropped,
     * so a server result does not replace a template cached earlier. serverFlag is set only on
     * entries that are newly added.
     */
    private void appendParamsToCache(List<ParamInfo> params, boolean isFromServer) {
        for (ParamInfo param : params) {
            String key;
            if (TextUtils.isEmpty(param.hospitalCode)) {
                key = param.paramKey;
            } else {
                key = param.paramKey + "_" + param.hospitalCode;
            }
            ParamInfo info = paramsCache.get(key);

            if (info == null) {
                param.serverFlag = isFromServer;
                paramsCache.put(key, param);
            }
        }
    }

    /**
     * The hospital code goes first and the key list second, as passed. Success needs a non-empty
     * data list; an empty list is reported as failure with code -1.
     */
    private void queryParamsFromServer(String paramKey, String hospitalCode, ICallback<List<ParamInfo>> callback) {
        Call<CommonResponse<List<ParamInfo>>> call = ApiUtils.create(ParamsApi.class).paramsList(hospitalCode, paramKey);
        HttpUtils.executeAsync(null, new HttpTask(call, new HttpObserver<CommonResponse<List<ParamInfo>>>() {
            @Override
            public void onNext(CommonResponse<List<ParamInfo>> rsp) {
                if (rsp.isSuccess() && !CollectionUtils.isEmpty(rsp.data)) {
                    appendParamsToCache(rsp.data, true);
                    if(callback != null) callback.callback("0", "参数获取成功", rsp.data);
                }else {
                    if(callback != null) callback.callback("-1", "参数获取失败", null);
                }
            }
        }));
    }

}
