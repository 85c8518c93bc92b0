/*
 * Forwards every log call to a Logcat logger and, when a consumer is registered, also hands that
 * consumer each record as a LogEntity. One eagerly created shared instance holds the consumer for
 * all callers.
 */
package com.th.supcom.hlwyy.lib.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.xuexiang.xutil.common.logger.ILogger;
import com.xuexiang.xutil.common.logger.LogcatLogger;

public class DelegateLogger implements ILogger {

    private static DelegateLogger me = new DelegateLogger();

    public static DelegateLogger getInstance() {
        return me;
    }

    private ILogger realLogger;

    private Consumer<LogEntity> consumer;


    private DelegateLogger() {
        this.realLogger = new LogcatLogger();
    }

    /**
     * A null argument is ignored, so any earlier consumer stays in place; call removeConsumer to
     * clear it.
     */
    public void setConsumer(@NonNull Consumer<LogEntity> consumer) {
        if (consumer != null) {
            this.consumer = consumer;
        }
    }

    public void removeConsumer() {
        this.consumer = null;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable t) {

        // Logcat output comes first and happens whether or not a consumer is set.
        realLogger.log(priority, tag, message, t);
        // read once so a concurrent removeConsumer() cannot null it between check and use
        Consumer<LogEntity> consumer = this.consumer;
        if (consumer != null) {
            consumer.accept(new LogEntity(priority, tag, message, t));
        }
    }
}
