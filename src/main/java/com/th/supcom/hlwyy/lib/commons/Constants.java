/*
 * Shared string constants: a library log tag and, in HlwyyPlusEvent, event names plus keys for URL
 * lists in a data collection. Window and HTTP event names start with SYS_, and the confirm and
 * cancel names start with UI_.
 */
package com.th.supcom.hlwyy.lib.commons;

public class Constants {

    public static final String LIB_TAG = "HLWYY-LIB";

    public static class HlwyyPlusEvent {
        /**
         * HTTP callback event; like the window events, its value starts with SYS_.
         */
        public static final String EVENT_HTTP_CALLBACK = "SYS_HTTP_CALLBACK";

        /**
         * 切入当前窗口
         */
        public final static String EVENT_WINDOW_RESUME = "SYS_WINDOW_RESUME";
        /**
         * 刷新当前窗口
         */
        public final static String EVENT_WINDOW_REFRESH = "SYS_WINDOW_REFRESH";
        /**
         * 触发当前窗口加载更多事件
         */
        public final static String EVENT_WINDOW_LOAD_MORE = "SYS_WINDOW_LOAD_MORE";

        public final static String EVENT_UI_CONFIRM = "UI_CONFIRM";

        public final static String EVENT_UI_CANCEL = "UI_CANCEL";

        /**
         * 数据集合中的key，存放map类型的变量
         */
        public static final String DATA_KEY_EXAMPLE_URL_LIST = "EXAMPLE-URL_LIST";

        /**
         * 数据集合中的key，存放链接前缀
         */
        public static final String DATA_KEY_GATEWAY_URL_LIST = "GATEWAY-URL-LIST";

        /**
         * 数据集合中的key，存放分流链接前缀
         */
        public static final String DATA_KEY_PAGE_URL_LIST = "PAGE-URL-LIST";

        /**
         * 数据集合中的key，存放数据跟踪链接前缀
         */
        public static final String DATA_KEY_TRACKER_URL_LIST = "TRACKER-URL_LIST";
    }
}
