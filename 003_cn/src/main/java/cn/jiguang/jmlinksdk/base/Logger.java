/*
 * Process-wide logging singleton over android.util.Log. verbose and debug write only while
 * debugMode is true, and setDebugMode can switch that at any time. warn, error and severe always
 * write, with severe going out at error level behind a "[SEVERE] " prefix. init only checks that a
 * Context was given and keeps nothing.
 */
package cn.jiguang.jmlinksdk.base;

import android.content.Context;
import android.util.Log;

/**
 * SDK 日志：verbose 和 debug 仅在 debug 模式下输出
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    /**
     * volatile so a switch made on one thread is seen by logging calls on other threads, such as
     * the SDK worker.
     */
    private volatile boolean debugMode = false;

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * 日志需要应用的 context，没有时初始化失败
     */
    public boolean init(Context context) {
        return context != null;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void verbose(String tag, String msg, Throwable t) {
        if (debugMode) {
            Log.v(tag, msg, t);
        }
    }

    public void debug(String tag, String msg, Throwable t) {
        if (debugMode) {
            Log.d(tag, msg, t);
        }
    }

    public void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public void severe(String tag, String msg, Throwable t) {
        Log.e(tag, "[SEVERE] " + msg, t);
    }
}
