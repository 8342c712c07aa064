/*
 * Owns one lazily created single-thread executor whose daemon thread runs SDK tasks one at a time
 * in submission order. load() must run before execute(), which uses the field directly and would
 * throw NullPointerException before it.
 */
package cn.jiguang.jmlinksdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 引导逻辑：建立 SDK 的后台线程，网络请求在其上按顺序执行
 */
public final class SdkBootstrap {

    private static ExecutorService worker;

    private SdkBootstrap() {
    }

    public static synchronized void load() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "jmlink-worker");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public static void execute(Runnable task) {
        worker.execute(task);
    }
}
