/*
 * Lets web pages drive their hosting window: open new windows through WindowController, set up the
 * title bar and the pull-to-refresh layout, and step back through history. It also gives Java
 * callers hooks that send refresh, loadMore and resume events to the page through postEventToJS.
 * open2 rejects a repeat open of the same URL within openWindowInterval milliseconds, using
 * openWindowCache as shared state. Title-bar and history changes are posted to the UI thread,
 * because JavascriptInterface calls arrive on a WebView background thread.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.just.agentweb.AgentWeb;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.th.supcom.hlwyy.lib.base.BaseWebActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.WindowController;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WindowBridge extends BaseBridge {

    private static final String TAG = "HLW-Window";
    WindowController windowController;

    private TitleBar titleBar;
    private BaseWebActivity.HistoryHandler historyHandler;
    private SmartRefreshLayout refreshLayout;
    /**
     * Minimum gap in milliseconds between two opens of the same URL. It is also the delay after
     * which that URL's cache entry is removed.
     */
    private long openWindowInterval = 500;
    /**
     * Maps each URL to the time it was last opened. It is concurrent because bridge threads write
     * to it while the delayed removal runs on the UI thread.
     */
    private Map<String, Long> openWindowCache = new ConcurrentHashMap<>();

    public WindowBridge(AgentWeb agentWeb, TitleBar titleBar, SmartRefreshLayout refreshLayout,
                        BaseWebActivity.HistoryHandler historyHandler) {
        super(agentWeb);
        windowController = Controllers.get(WindowController.class);
        this.titleBar = titleBar;
        this.refreshLayout = refreshLayout;
        this.historyHandler = historyHandler;
    }

    /**
     * 打开新窗口
     *
     * @param url      新窗口加载的`url`
     * @param animated 打开窗口是否带动画
     * @param params   需要从客户端传递给新窗口的参数，json格式
     */
    @JavascriptInterface
    public void open(String url, boolean animated, String params) {
        // Uses the default window class and "unknown" as the title.
        open2(url, animated, WindowController.DEFAULT_ACTIVITY_TAG, params, "unknown");
    }

    /**
     * 打开新窗口
     *
     * @param url          新窗口加载的`url`
     * @param animated     打开窗口是否带动画
     * @param windowClazz  指定打开的窗口
     * @param params       需要从客户端传递给新窗口的参数，json格式
     * @param windowTitle  新窗口标题
     */
    @JavascriptInterface
    public void open2(String url, boolean animated, String windowClazz, String params, String windowTitle) {
        long nowTime = System.currentTimeMillis();
        Long lastTime = openWindowCache.get(url);
        // Example: opening "a.html" at t=1000 records 1000. A second call at t=1300 gives 300 ≤
        // 500, so it is rejected with a toast and does not refresh the timestamp.
        if (lastTime != null && (nowTime - lastTime <= openWindowInterval)) {
            ToastUtils.warning("您操作太快了");
            return;
        }
        openWindowCache.put(url, nowTime);
        // Removing the entry after the interval keeps the cache from holding one entry for every
        // URL ever opened.
        CommonUtils.runInUIThreadDelayed(() -> {
            openWindowCache.remove(url);
        }, openWindowInterval);
        Map<String, Serializable> windowParams = new HashMap<>();
        windowParams.put("url", url);
        // A literal "null" string counts as no params. Parse failures are logged and ignored, so
        // the window still opens with only the url.
        if (!TextUtils.isEmpty(params) && !"null".equals(params)) {
            try {
                Map<String, Serializable> pageParams = CommonUtils.fromJson(params, new TypeReference<Map<String, Serializable>>() {
                });
                if (pageParams != null) {
                    // Putting these after "url" lets a "url" key in the params replace the url
                    // argument.
                    windowParams.putAll(pageParams);
                }
            } catch (Exception e) {
                Logger.eTag(TAG, "打开窗体时数据解析出错");
                e.printStackTrace();
            }
        }
        try {
            // Decodes percent-encoded titles. On any failure, including a null title, the raw
            // value is kept.
            windowTitle = URLDecoder.decode(windowTitle, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A "title" from params wins over windowTitle here, but the controller still receives the
        // decoded windowTitle as its own argument.
        windowParams.putIfAbsent("title", windowTitle);
        windowController.open(windowClazz, false, windowParams, windowTitle);
    }

    /**
     * 打开pdf文件窗口
     *
     * @param url   PDF文件地址
     * @param title 文件标题
     */
    @JavascriptInterface
    public void openPDFWindow(String url, String title, boolean animated) {
        windowController.openPDFWindow(url, title, animated);
    }

    /**
     * 配置顶部状态栏
     *
     * @param title      标题
     * @param hideLeft   是否显示左侧文字
     * @param subTitle   副标题
     * @param mainTitle  左侧文字，为空时隐藏左侧文字
     */
    @JavascriptInterface
    public void configStatusBar(String title, boolean hideLeft, String subTitle, String mainTitle) {
        // Runs on the UI thread; a null titleBar or an empty title leaves the bar unchanged.
        CommonUtils.runInUIThread(() -> {
            if (titleBar == null) {
                return;
            }

            // 无标题数据时，不作此操作
            if (TextUtils.isEmpty(title)) {
                return;
            }

            // Below Android M, a title containing "404", "500" or "Error" is treated as a failed
            // load: a blank page is loaded and a failure title is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    agentWebWeakReference.get().getUrlLoader().loadUrl("about:blank");
                    titleBar.setTitle("页面加载失败");
                    return;
                }
            }

            if (TextUtils.isEmpty(title) && !hideLeft) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                // With a subTitle the title becomes two lines, "title\nsubTitle".
                String newTitle = title;
                if (!TextUtils.isEmpty(subTitle)) {
                    newTitle = title + "\n" + subTitle;
                }
                // The left text stays visible only when mainTitle is non-empty and hideLeft is
                // true; with hideLeft false, the check below hides it.
                titleBar.setLeftText(mainTitle);
                titleBar.getLeftText().setVisibility(TextUtils.isEmpty(mainTitle) ? View.GONE : View.VISIBLE);
                titleBar.setTitle(newTitle);
                if (!hideLeft) {
                    titleBar.getLeftText().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 配置刷新功能
     *
     * @param turnOnRefresh  开启下拉刷新
     * @param turnOnLoadMore 开启上拉加载
     */
    @JavascriptInterface
    public void configRefresh(boolean turnOnRefresh, boolean turnOnLoadMore) {
        refreshLayout.setEnableRefresh(turnOnRefresh);
        refreshLayout.setEnableLoadMore(turnOnLoadMore);
    }

    @JavascriptInterface
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    @JavascriptInterface
    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    /**
     * 关闭视图
     */
    @JavascriptInterface
    public void close() {
        windowController.close();
    }

    /**
     * 参考{@link android.webkit.WebView#goBack}，但更加灵活。
     *
     * @param steps 历史步长，传递负数才有效
     */
    @JavascriptInterface
    public void go(int steps) {
        // Only negative steps do anything. For example, steps = -3 tries goBack up to three times
        // and stops early as soon as goBack returns false.
        if (historyHandler == null) {
            return;
        }
        CommonUtils.runInUIThread(() -> {
            for (int i = 0; i > steps; i--) {
                if (!historyHandler.goBack()) {
                    break;
                }
            }
        });
    }

    /**
     * Sends the "refresh" event to the page with code "0" and no message or data; onLoadMore and
     * onResume do the same with their own event names.
     */
    public void onRefresh() {
        postEventToJS("refresh", "0", null, null);
    }

    public void onLoadMore() {
        postEventToJS("loadMore", "0", null, null);
    }

    public void onResume() {
        postEventToJS("resume", "0", null, null);
    }
}
