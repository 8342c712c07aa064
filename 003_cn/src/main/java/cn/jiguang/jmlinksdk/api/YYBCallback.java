/*
 * Two-way outcome callback for a YYB check, with no payload.
 */
package cn.jiguang.jmlinksdk.api;

/**
 * 应用宝检测结果回调
 */
public interface YYBCallback {

    void onFailed();

    void onSuccess();
}
