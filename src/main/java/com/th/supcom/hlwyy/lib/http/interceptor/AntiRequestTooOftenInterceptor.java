package com.th.supcom.hlwyy.lib.http.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * Flags a request as a repeat when the same POST body or the same GET URL was seen within the last
 * duplicateInterval milliseconds. POSTs are keyed by method and full URL and compared by body
 * bytes. GETs are keyed by a URL with ignored query parameters removed, so a per-request timestamp
 * parameter does not make each one unique. Each new entry is removed by a task posted through
 * CommonUtils.runInUIThreadDelayed after the interval, so the caches are touched both from
 * intercept and from those delayed tasks.
 */
public class AntiRequestTooOftenInterceptor implements Interceptor {

    private String TAG = "HttpLogging";

    /**
     * Query parameter names dropped from GET keys. It starts with get_timestamp, the parameter
     * GetRequestInterceptor appends with the current time.
     */
    private Set<String> ignoreGetParams = new HashSet<>();

    /**
     * Keyed by method#url; the value holds the POST body bytes, compared by content with
     * Buffer.equals.
     */
    private Map<String, Buffer> postCache = new ConcurrentHashMap<>();
    private Set<String> getCache = new ConcurrentSkipListSet<>();

    public AntiRequestTooOftenInterceptor() {
        ignoreGetParams.add("get_timestamp");
    }

    // 完全相同的请求持续时间，单位：毫秒
    private long duplicateInterval = 100;

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        boolean duplicate = checkDuplicate(request);

        // A duplicate only cancels the call; proceed is still invoked with the same request.
        if (duplicate) {
            // 中断本次请求调用
            chain.call().cancel();
        }

        return chain.proceed(request);
    }

    private boolean checkDuplicate(Request request) throws IOException {
        String url = request.method() + "#" + request.url().toString();

        if ("POST".equals(request.method())) {
            Buffer lastData = postCache.get(url);
            Buffer data = new Buffer();
            // Writes the whole body into a fresh Buffer so its bytes can be compared with the
            // cached ones.
            request.body().writeTo(data);

            if (lastData != null && lastData.equals(data)) {
                Logger.wTag(TAG, "请求太频繁，请尽快优化：" + url);
                return true;
            } else {
                // A new or changed body replaces the cached one and schedules its removal. With
                // the default 100 ms, an identical POST at 50 ms is flagged and one at 150 ms is
                // not.
                postCache.put(url, data);

                CommonUtils.runInUIThreadDelayed(() -> {
                    postCache.remove(url);
                }, duplicateInterval);
            }

        } else if ("GET".equals(request.method())) {
            String quickUrl = getFullGetUrl(request);

            if (getCache.contains(quickUrl)) {
                Logger.wTag(TAG, "请求太频繁，请尽快优化：" + url);
                return true;
            } else {
                CommonUtils.runInUIThreadDelayed(() -> {
                    getCache.remove(quickUrl);
                }, duplicateInterval);

                getCache.add(quickUrl);
            }
        }

        return false;
    }

    /**
     * Rebuilds the URL from the part up to '?' plus every parameter whose name is not ignored, in
     * original order and joined by '&'. For example, /a?x=1&get_timestamp=99 gives /a?x=1, and
     * /a?get_timestamp=99 gives /a?. A URL without '?' is returned unchanged.
     */
    private String getFullGetUrl(Request request) {
        String url = request.url().toString();

        int questionMarkPos = url.indexOf("?");

        if (questionMarkPos < 0 || url.length() <= questionMarkPos) {
            return url;
        }

        StringBuilder stringBuilder = new StringBuilder(url.substring(0, questionMarkPos + 1));
        String paramsString = url.substring(questionMarkPos + 1);

        String[] params = paramsString.split("&");

        if (params == null || params.length == 0) {
            return stringBuilder.toString();
        }

        boolean first = true;

        for (String param : params) {
            String[] nameAndValue = param.split("=");

            if ((nameAndValue != null || nameAndValue.length >= 2) && ignoreGetParams.contains(nameAndValue[0])) {
                continue;
            }

            if (!first) {
                stringBuilder.append("&");
            }

            stringBuilder.append(param);
            first = false;
        }

        return stringBuilder.toString();
    }

    /**
     * Null or empty names are skipped.
     */
    public void appendIgnoreParam(String ignoreGetParam) {
        if (!TextUtils.isEmpty(ignoreGetParam)) {
            ignoreGetParams.add(ignoreGetParam);
        }
    }

    /**
     * Values outside 100 to 1000 ms are ignored and the previous interval stays.
     */
    public void setDuplicateInterval(long duplicateInterval) {
        if (duplicateInterval >= 100 && duplicateInterval <= 1000) {
            this.duplicateInterval = duplicateInterval;
        }
    }
}
