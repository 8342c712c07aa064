package cn.veltelio;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

/**
 * Every method logs a warning before doing anything else.
 */
@SuppressWarnings("deprecation")
@Deprecated
public final class VelteLioSDK {

    /**
     * Initializes the JMLink SDK with the context held by {@link MWConfiguration}.
     *
     * @param configuration the configuration (unused)
     */
    public static synchronized void initSDK(MWConfiguration configuration) {
        //warning
        WarningLogPrinter.printDeprecatedWarningLog();

        JMLinkAPI.getInstance().init(MWConfiguration.getContext());
    }

    public static String getSDKVersion() {
        //warning
        WarningLogPrinter.printDeprecatedWarningLog();

        // Fixed version string, not read from the JMLink SDK.
        return "1.2.0";
    }

    public static String getUserAgent(String url) {
        //warning
        WarningLogPrinter.printNotSupportWarningLog();

        // Always returns an empty string, never null; the lookup is unsupported and only a warning
        // is logged.
        return "";
    }

    public static String getUserAgentWithMWKey(String url, String mwKey) {
        //warning
        WarningLogPrinter.printNotSupportWarningLog();

        return "";
    }
}
