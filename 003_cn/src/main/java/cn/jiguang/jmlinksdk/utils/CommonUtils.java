/*
 * Small helpers for time in seconds, a first-launch check delegated to SdkStorage, and
 * host-to-domain matching.
 */
package cn.jiguang.jmlinksdk.utils;

/**
 * 通用工具
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 当前时间，单位秒
     */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 每次安装只有第一次调用返回 true
     */
    public static boolean isFirstLaunch() {
        return SdkStorage.getInstance().takeFirstLaunch();
    }

    /**
     * host 等于 domain，或是 domain 的子域名；domain 开头的 "*." 忽略
     */
    public static boolean matchDomain(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        if (domain.startsWith("*.")) {
            domain = domain.substring(2);
        }
        // The leading "." keeps "notexample.com" from matching "example.com"; "a.example.com"
        // matches both "example.com" and "*.example.com".
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
