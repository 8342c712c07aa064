/*
 * Static facade kept for compatibility: each method prints a warning, then starts JMLink, returns
 * a fixed version or returns an empty user agent.
 */
package cn.veltelio;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

/**
 * DEPRECATED
 */
@Deprecated
public final class VelteLioSDK {

    /**
     * 启动 VelteLioSDK
     */
    public static synchronized void initSDK(MWConfiguration configuration) {
        WarningLogPrinter.printDeprecatedWarningLog();
        // The configuration argument is ignored; the context comes from the static getter instead.
        JMLinkAPI.getInstance().init(MWConfiguration.getContext());
    }

    /**
     * 返回当前sdk版本号
     */
    public static String getSDKVersion() {
        WarningLogPrinter.printDeprecatedWarningLog();
        return "1.2.2";
    }

    /**
     * 获取UserAgent（已不支持，返回空字符串）
     */
    public static String getUserAgent(String uri) {
        // Both user-agent methods ignore their arguments and return an empty string.
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }

    /**
     * 获取包含MWKey的userAgent（已不支持，返回空字符串）
     */
    public static String getUserAgentWithMWKey(String uri, String mwKey) {
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }
}
