/*
 * POSTs the link's string form as "uri" to the deferred path with no callback, so send() drops the
 * reply.
 */
package cn.jiguang.jmlinksdk.core.network.request;

import android.net.Uri;

import cn.jiguang.jmlinksdk.core.network.HttpRequest;
import cn.jiguang.jmlinksdk.models.response.BaseResponse;

/**
 * 告知服务器剪切板中的链接已被使用
 */
public class DeferredRequest extends HttpRequest<BaseResponse> {

    public DeferredRequest(String baseUrl, Uri uri) {
        super(baseUrl, "deferred", json("uri", uri.toString()), BaseResponse.class, null);
    }
}
