/*
 * Builds a lookup of routing targets from the app's own declared activities, read through
 * PackageManager. It loads each class by name and reads its runtime annotations. register()
 * rebuilds both the key map and the default target from scratch, so it can be re-run. getRouterMap
 * and getDefaultRouter return the shared static state it leaves.
 */
package cn.jiguang.jmlinksdk.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.jmlinksdk.api.annotation.JMLinkRouter;
import cn.jiguang.jmlinksdk.api.annotation.MLinkDefaultRouter;
import cn.jiguang.jmlinksdk.base.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 从应用声明的 Activity 中读取 @JMLinkRouter 和 @MLinkDefaultRouter
 */
public final class AnnotationRegistry {

    private static final String TAG = "AnnotationRegistry";

    private static final Map<String, String> routerMap = new HashMap<>();
    private static String defaultRouter;

    private AnnotationRegistry() {
    }

    public static synchronized void register(Context context) {
        // Clearing first means a failed or partial scan leaves only what this pass found, not
        // stale entries from an earlier call.
        routerMap.clear();
        defaultRouter = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                Class<?> cls;
                try {
                    // An activity whose class cannot be loaded in this process is skipped rather
                    // than ending the scan.
                    cls = Class.forName(activity.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                JMLinkRouter router = cls.getAnnotation(JMLinkRouter.class);
                if (router != null) {
                    for (String key : router.keys()) {
                        // A key claimed by two activities maps to whichever appears later in
                        // info.activities.
                        routerMap.put(key, activity.name);
                    }
                }
                if (cls.isAnnotationPresent(MLinkDefaultRouter.class)) {
                    // If several activities carry the default annotation, the last one scanned
                    // wins.
                    defaultRouter = activity.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(TAG, "read activities error", e);
        }
    }

    /**
     * key -> Activity 类名
     */
    public static Map<String, String> getRouterMap() {
        // Returns the live static map, not a copy, so callers see changes from later register()
        // calls.
        return routerMap;
    }

    public static String getDefaultRouter() {
        return defaultRouter;
    }
}
