// Stand-in for XUtil's logger interface.
package com.xuexiang.xutil.common.logger;

public interface ILogger {

    void log(int priority, String tag, String message, Throwable t);
}
