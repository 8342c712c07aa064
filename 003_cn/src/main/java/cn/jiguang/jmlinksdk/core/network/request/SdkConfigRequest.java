/*
 * POSTs an empty JSON object to the config path and parses the reply as SdkConfigResponse for the
 * given callback.
 */
package cn.jiguang.jmlinksdk.core.network.request;

import cn.jiguang.jmlinksdk.core.network.HttpRequest;
import cn.jiguang.jmlinksdk.core.network.ResponseCallback;
import cn.jiguang.jmlinksdk.models.response.SdkConfigResponse;

/**
 * 拉取应用的 SDK 配置
 */
public class SdkConfigRequest extends HttpRequest<SdkConfigResponse> {

    public SdkConfigRequest(String baseUrl, ResponseCallback<SdkConfigResponse> callback) {
        super(baseUrl, "config", json(), SdkConfigResponse.class, callback);
    }
}
