/*
 * Two-way outcome callback for a replay attempt, with no payload.
 */
package cn.jiguang.jmlinksdk.api;

/**
 * Replay 结果回调
 */
public interface ReplayCallback {

    void onFailed();

    void onSuccess();
}
