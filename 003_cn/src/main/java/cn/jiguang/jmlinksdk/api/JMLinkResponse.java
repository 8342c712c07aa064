/*
 * Callback that receives a JMLinkResponseObj describing a routing result.
 */
package cn.jiguang.jmlinksdk.api;

/**
 * 路由结果的响应回调
 */
public interface JMLinkResponse {

    void response(JMLinkResponseObj obj);
}
