/*
 * Supplies the fallback SDK configuration, decides when a stored configuration must be refetched,
 * and picks the server base URL. It also reads the clip and replay switches, where a null config
 * or any value but 1 counts as off.
 */
package cn.jiguang.jmlinksdk.utils;

import cn.jiguang.jmlinksdk.models.response.SdkConfigResponse;

/**
 * SDK 配置工具
 */
public final class ConfigUtils {

    /**
     * 服务器地址的设置（Java 系统属性）
     */
    public static final String SERVER_PROPERTY = "jmlink.server";
    private static final String DEFAULT_SERVER = "http://localhost:8090";
    /**
     * One day in seconds (86400), compared against CommonUtils.currentTime, which is also in
     * seconds.
     */
    private static final long CONFIG_LIFETIME = 24 * 60 * 60;

    private ConfigUtils() {
    }

    /**
     * 默认配置：本地路由 scheme 和 App Link，无域名，读剪切板，不 replay
     */
    public static SdkConfigResponse defaultConfig() {
        SdkConfigResponse config = new SdkConfigResponse();
        config.schemeTag = 1;
        config.linkTag = 1;
        config.clip = 1;
        config.replay = 0;
        return config;
    }

    /**
     * 没有配置，配置已超过一天，或配置由另一版本的 SDK 保存时需要拉取
     */
    public static boolean needFetchConfig(SdkConfigResponse config) {
        SdkStorage storage = SdkStorage.getInstance();
        // e.g. saved at t=1000 and now 87401: 87401 - 1000 = 86401 > 86400, so a refetch is
        // needed. A stored SDK version other than "1.2.7" forces a refetch too.
        return config == null
                || CommonUtils.currentTime() - storage.getConfigTime() > CONFIG_LIFETIME
                || !"1.2.7".equals(storage.getSdkVersion());
    }

    public static String getBaseUrl(SdkConfigResponse config) {
        // A host in the fetched config wins; otherwise the jmlink.server system property, then the
        // local default.
        if (config != null && ValueChecks.isNotEmpty(config.host)) {
            return config.host;
        }
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static boolean isReplayEnabled(SdkConfigResponse config) {
        return config != null && config.replay == 1;
    }

    public static boolean isClipEnabled(SdkConfigResponse config) {
        return config != null && config.clip == 1;
    }
}
