/*
 * Gathers device details for requests and events. Methods taking a Context fall back to the
 * application context saved by init when given null. getScreenWidth and getScreenHeight return the
 * caller's default if neither context exists, whereas getDpr and getMemory need one. The
 * Build-based getters and getLocalIp need no context.
 */
package cn.jiguang.jmlinksdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息；传入的 context 为 null 时使用 init 时保存的应用 context
 */
public final class DeviceUtils {

    private static Context appContext;

    private DeviceUtils() {
    }

    public static void init(Context context) {
        // Keeping the application context rather than the one passed avoids holding an Activity
        // for the life of the process.
        appContext = context.getApplicationContext();
    }

    private static Context context(Context context) {
        return context != null ? context : appContext;
    }

    public static float getDpr(Context context) {
        return context(context).getResources().getDisplayMetrics().density;
    }

    /**
     * 第一个非回环的 IPv4 地址，没有时为空字符串
     */
    public static String getLocalIp() {
        try {
            // Returns the first match in interface and address enumeration order, so a device on
            // several networks reports whichever comes first.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // Failure to list interfaces gives the same empty string as finding no address.
            return "";
        }
        return "";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * 总内存，单位字节
     */
    public static long getMemory(Context context) {
        ActivityManager manager = (ActivityManager) context(context).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is the total memory accessible by the kernel in bytes, not the free amount.
        return info.totalMem;
    }

    /**
     * 屏幕宽度像素，没有 context 时为 defaultValue
     */
    public static int getScreenWidth(Context context, int defaultValue) {
        Context c = context(context);
        return c == null ? defaultValue : c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度像素，没有 context 时为 defaultValue
     */
    public static int getScreenHeight(Context context, int defaultValue) {
        Context c = context(context);
        return c == null ? defaultValue : c.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
