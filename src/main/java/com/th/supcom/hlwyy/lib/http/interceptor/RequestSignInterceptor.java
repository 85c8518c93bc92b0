package com.th.supcom.hlwyy.lib.http.interceptor;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.xuexiang.xutil.security.CipherUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds identity and signature headers to each request and reports 401 replies. doIntercept derives
 * a two-segment path from the decoded URL and adds timestamp, path, app, terminal and content-type
 * headers. Unless the URL without its query string is in IGNORE_SIGN_URLS, it fetches a token and
 * adds it together with an MD5 of the filled SIGN_TEMPLATE. The static tokenSupplier and
 * authFailHandler are called without a null check, so they must be set before a signed request or
 * a 401 response occurs.
 */
public class RequestSignInterceptor implements Interceptor {
    public static Supplier<String> tokenSupplier;

    public static Consumer<Void> authFailHandler;

    /**
     * Filled in order with path, app id, device id, timestamp and token; the terminal type is not
     * part of the signed string.
     */
    private static final String SIGN_TEMPLATE =
            "Path=%s&S-App-ID=%s&S-Terminal-ID=%s&S-Timestamp=%s&S-Token=%s";

    /**
     * Entries are compared against the percent-decoded URL with its query removed, scheme and host
     * included, so they must be given in that form.
     */
    public final Set<String> IGNORE_SIGN_URLS = new HashSet<>();

    public final String APP_ID;

    public final String TERMINAL_TYPE;

    public final String DEVICE_ID;

    public RequestSignInterceptor(String appId, String terminalType, String deviceId) {
        APP_ID = appId;
        TERMINAL_TYPE = terminalType;
        DEVICE_ID = deviceId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return doIntercept(chain);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a path with fewer than two segments, reaches OkHttp as an
            // IOException that carries it as its cause.
            throw new IOException(e);
        }
    }

    private Response doIntercept(Chain chain) throws Exception {
        final long timestamp = new Date().getTime();
        final Request originRequest = chain.request();
        final Request.Builder requestBuilder = originRequest.newBuilder();
        // The whole URL is percent-decoded first, so the signed path and the ignore-list key both
        // use decoded text.
        String pathWithParams = URLDecoder.decode(originRequest.url().toString(), "UTF-8");

        // 获取 Path
        String path = calcPathFromUrl(pathWithParams);

        // 加入公共 Header
        requestBuilder.addHeader("S-Timestamp", String.valueOf(timestamp));
        requestBuilder.addHeader("Path", path);
        requestBuilder.addHeader("S-App-ID", APP_ID);
        requestBuilder.addHeader("S-Terminal-TYPE", TERMINAL_TYPE);
        requestBuilder.addHeader("S-Terminal-ID", DEVICE_ID);

        if ("POST".equals(originRequest.method())) {
            requestBuilder.addHeader("Content-Type", "application/json;charset=UTF-8");
        } else {
            requestBuilder.addHeader("Content-Type", "text/html;charset=UTF-8");
        }

        // 去除 querystring 部分用来判断是否需要签名
        int pos = pathWithParams.indexOf("?");
        String url = pos > 0 ? pathWithParams.substring(0, pos) : pathWithParams;

        if (!IGNORE_SIGN_URLS.contains(url)) {
            String token = tokenSupplier.get();
            // The same timestamp value goes into both the S-Timestamp header and the signed
            // string.
            String signValue = String.format(SIGN_TEMPLATE, path, APP_ID, DEVICE_ID, timestamp, token);
            String sign = CipherUtils.md5(signValue);

            requestBuilder.addHeader("S-Token", token);
            requestBuilder.addHeader("S-Signature", sign);
        }

        Response response = chain.proceed(requestBuilder.build());

        // 鉴权失败
        if (response.code() == 401) {
            // The response is still returned to the caller after the handler runs.
            authFailHandler.accept(null);
        }

        return response;
    }

    /**
     * 截取后两级路径的方法
     *
     * @param url /aaa/bbb/ccc/ddd
     * @return /ccc/ddd
     */
    private String calcPathFromUrl(String url) throws IOException {
        int pos = url.indexOf("?");
        if (pos >= 0) {
            url = url.substring(0, pos);
        }

        // 截取路径后两级并返回
        String[] urlFragments = url.split("/");
        // Fewer than two pieces, for example a string with no '/', stops signing here.
        if (urlFragments.length < 2)
            throw new IOException("接口路径不得小于2级，当前路径：" + url);
        return "/" + urlFragments[urlFragments.length - 2]
                + "/" + urlFragments[urlFragments.length - 1];
    }

    public void appendIgnoreUrl(String url) {
        if (!IGNORE_SIGN_URLS.contains(url)) {
            IGNORE_SIGN_URLS.add(url);
        }
    }

    public void appendIgnoreUrlList(List<String> urls) {
        IGNORE_SIGN_URLS.addAll(urls);
    }
}
