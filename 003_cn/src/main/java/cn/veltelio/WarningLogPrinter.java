/*
 * Writes fixed warnings for the old VelteLioSDK entry points through the shared Logger under one
 * tag: either that the API is deprecated or that a method is no longer supported.
 */
package cn.veltelio;

import cn.jiguang.jmlinksdk.base.Logger;

/**
 * 旧版接口的警告日志
 */
public final class WarningLogPrinter {

    private static final String TAG = "VelteLioSDK";

    private WarningLogPrinter() {
    }

    public static void printDeprecatedWarningLog() {
        Logger.getInstance().warn(TAG, "VelteLioSDK is deprecated, please use JMLinkAPI", null);
    }

    public static void printNotSupportWarningLog() {
        Logger.getInstance().warn(TAG, "This method is not supported any more", null);
    }
}
