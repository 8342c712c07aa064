/*
 * Keeps a legacy static SDK entry point: every call logs a deprecation or not-supported warning,
 * then initialization goes to the JMLink API while the other methods return fixed values.
 */
package cn.veltelio;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

@Deprecated
public final class VelteLioSDK {

    /**
     * 初始化Sdk
     *
     * @param configuration sdk配置
     */
    public static synchronized void initSDK(final MWConfiguration configuration) {
        WarningLogPrinter.printDeprecatedWarningLog();
        // The context comes from the static MWConfiguration.getContext(), so the passed
        // configuration object itself is not read here.
        JMLinkAPI.getInstance().init(MWConfiguration.getContext());
    }

    /**
     * 获取sdk版本号
     */
    public static String getSDKVersion() {
        WarningLogPrinter.printDeprecatedWarningLog();
        return "1.1.0";
    }

    /**
     * 已不再支持，始终返回空字符串
     */
    public static String getUserAgent(String amId) {
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }

    /**
     * 已不再支持，始终返回空字符串
     */
    public static String getUserAgentWithMWKey(String amId, String appKey) {
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }

}
