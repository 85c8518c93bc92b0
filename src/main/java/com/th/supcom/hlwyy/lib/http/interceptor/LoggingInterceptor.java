/*
 * An OkHttp interceptor that logs each request and response at the current level. It passes the
 * request on unchanged and returns the response as received. One shared instance is used. The
 * level is volatile and copied once per call, so a change during a call cannot mix levels. Request
 * bodies are written into a buffer copy, and response bodies are peeked up to a byte limit, so the
 * real bodies stay readable downstream.
 */
package com.th.supcom.hlwyy.lib.http.interceptor;

import androidx.annotation.NonNull;

import com.xuexiang.xutil.common.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Http日志拦截器：按级别把请求与响应写入日志，响应体只做 peek，下游仍可完整读取
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "HttpLogging";

    /**
     * 响应体最多记录的字节数
     */
    private static final long MAX_BODY_BYTES = 64 * 1024L;

    public enum Level {
        /**
         * 不记录
         */
        NONE,
        /**
         * 请求方法、地址、响应码与耗时
         */
        BASIC,
        /**
         * 另加请求与响应头
         */
        HEADERS,
        /**
         * 另加请求与响应体
         */
        BODY
    }

    private static LoggingInterceptor instance = new LoggingInterceptor();

    public static LoggingInterceptor get() {
        return instance;
    }

    /**
     * Defaults to BASIC: method, URL, response code and time.
     */
    private volatile Level level = Level.BASIC;

    /**
     * 埋点服务地址，只做保存，不向其发送
     */
    private String trackerServer;

    private LoggingInterceptor() {
    }

    public void setLevel(Level level) {
        // Null turns logging off instead of failing.
        this.level = level == null ? Level.NONE : level;
    }

    public void setTrackerServer(String trackerServer) {
        this.trackerServer = trackerServer;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // This local copy keeps one level for the whole call.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        StringBuilder log = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        // Comparison follows the enum order NONE < BASIC < HEADERS < BODY, so both HEADERS and
        // BODY add the headers.
        if (level.compareTo(Level.HEADERS) >= 0) {
            log.append('\n').append(request.headers());
        }
        RequestBody requestBody = request.body();
        if (level == Level.BODY && requestBody != null) {
            log.append('\n').append(requestBodyToString(requestBody));
        }
        Logger.dTag(TAG, log.toString());

        // The measured time covers only proceed(), meaning later interceptors and the network, not
        // the logging itself.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.eTag(TAG, "<-- HTTP FAILED: " + request.url() + " " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        log = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)");
        if (level.compareTo(Level.HEADERS) >= 0) {
            log.append('\n').append(response.headers());
        }
        if (level == Level.BODY && response.body() != null) {
            if (isText(response.body().contentType())) {
                // peekBody 只读取副本，不消费原响应体
                log.append('\n').append(response.peekBody(MAX_BODY_BYTES).string());
            } else {
                // contentLength is -1 when the length is not known.
                log.append("\n(binary body, ").append(response.body().contentLength()).append(" bytes)");
            }
        }
        Logger.dTag(TAG, log.toString());
        return response;
    }

    private String requestBodyToString(RequestBody body) {
        try {
            // Duplex and one-shot bodies cannot be written twice, so writing them here would use
            // them up. Only their type and length are logged.
            if (!isText(body.contentType()) || body.isDuplex() || body.isOneShot()) {
                return "(" + body.contentType() + " body, " + body.contentLength() + " bytes)";
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = body.contentType() == null ? null : body.contentType().charset();
            // UTF-8 is used when the content type gives no charset.
            return buffer.readString(charset == null ? Charset.forName("UTF-8") : charset);
        } catch (IOException e) {
            return "(body unreadable: " + e.getMessage() + ")";
        }
    }

    private boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            // A body without a content type is treated as text.
            return true;
        }
        // For example, "application/json; charset=utf-8" has the subtype "json" and counts as
        // text, while "image/png" does not and is logged as binary.
        String subtype = mediaType.subtype().toLowerCase();
        return "text".equals(mediaType.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("plain") || subtype.contains("html");
    }
}
