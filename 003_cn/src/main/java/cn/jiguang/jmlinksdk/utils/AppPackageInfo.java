/*
 * Returns the current process name through Application.getProcessName, which exists from API 28.
 */
package cn.jiguang.jmlinksdk.utils;

import android.app.Application;

/**
 * 应用包信息
 */
public final class AppPackageInfo {

    private AppPackageInfo() {
    }

    /**
     * 当前进程名：只有在应用主进程中才等于包名
     */
    public static String getExpectedPackageName() {
        return Application.getProcessName();
    }
}
