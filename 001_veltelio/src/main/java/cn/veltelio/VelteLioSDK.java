package cn.veltelio;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

/**
 * JMLink SDK 入口
 * @deprecated {@link JMLinkAPI}
 */
@Deprecated
public final class VelteLioSDK {

    /**
     * 初始化 SDK
     * @deprecated  使用 {@link JMLinkAPI#init(Context)}
     */
    public static synchronized void initSDK(MWConfiguration configuration) {
        WarningLogPrinter.printDeprecatedWarningLog();
        // Initialization is passed on to JMLinkAPI, using the context that MWConfiguration holds
        // statically.
        JMLinkAPI.getInstance().init(MWConfiguration.getContext());
    }

    /**
     * 获取 SDK 版本
     * @deprecated
     * @return String SDK 版本 "1.2.5"
     */
    public static String getSDKVersion() {
        WarningLogPrinter.printDeprecatedWarningLog();
        // The version is a fixed literal.
        return "1.2.5";
    }

    /**
     * 该方法已不支持，返回空字符串
     */
    public static String getUserAgent(String url) {
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }

    /**
     * Like getUserAgent, this always logs that it is unsupported and returns an empty string.
     */
    public static String getUserAgentWithMWKey(String url, String mwKey) {
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }
}
