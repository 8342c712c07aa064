/*
 * POSTs device details and the first-launch flag to the replay path with caller-chosen timeouts,
 * parsing the reply as ReplyResponse.
 */
package cn.jiguang.jmlinksdk.core.network.request;

import cn.jiguang.jmlinksdk.core.network.HttpRequest;
import cn.jiguang.jmlinksdk.core.network.ResponseCallback;
import cn.jiguang.jmlinksdk.models.response.ReplyResponse;
import cn.jiguang.jmlinksdk.utils.DeviceUtils;

/**
 * 以设备信息向服务器取回安装前点击的链接
 */
public class ReplayRequest extends HttpRequest<ReplyResponse> {

    public ReplayRequest(String baseUrl, int connectTimeout, int readTimeout, boolean firstLaunch,
                         ResponseCallback<ReplyResponse> callback) {
        // Screen sizes pass a null context and default 0, so they come from the context saved by
        // DeviceUtils.init, or are 0 before init; json() omits any field whose value is null.
        super(baseUrl, "replay", json("model", DeviceUtils.getModel(), "brand", DeviceUtils.getBrand(),
                "osv", DeviceUtils.getOsVersion(), "buildId", DeviceUtils.getBuildId(),
                "localIP", DeviceUtils.getLocalIp(), "sWidth", DeviceUtils.getScreenWidth(null, 0),
                "sHeight", DeviceUtils.getScreenHeight(null, 0), "firstLaunch", firstLaunch),
                ReplyResponse.class, callback);
        // Replaces the 10 s defaults set by the superclass constructor.
        setTimeouts(connectTimeout, readTimeout);
    }
}
