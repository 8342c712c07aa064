/*
 * Keeps deprecated static calls working: init forwards to JMLinkAPI, and the other methods log a
 * warning before returning fixed values.
 */
package cn.veltelio;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

@Deprecated
public final class VelteLioSDK {

    public synchronized static void initSDK(MWConfiguration configuration) {
        WarningLogPrinter.printDeprecatedWarningLog();
        // The passed configuration is unused, and the context comes from the static
        // MWConfiguration.getContext() instead.
        JMLinkAPI.getInstance().init(MWConfiguration.getContext());
    }

    public static String getSDKVersion() {
        WarningLogPrinter.printDeprecatedWarningLog();
        return "1.3.0";
    }

    public static String getUserAgent(String key) {
        WarningLogPrinter.printNotSupportWarningLog();
        // Returns an empty string, never null.
        return "";
    }

    public static String getUserAgentWithMWKey(String key, String mwKey) {
        WarningLogPrinter.printNotSupportWarningLog();
        return "";
    }
}
