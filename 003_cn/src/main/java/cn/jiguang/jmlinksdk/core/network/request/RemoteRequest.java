/*
 * POSTs a Uri's string form as "uri" to the remote path and parses the reply as RemoteResponse for
 * the given callback.
 */
package cn.jiguang.jmlinksdk.core.network.request;

import android.net.Uri;

import cn.jiguang.jmlinksdk.core.network.HttpRequest;
import cn.jiguang.jmlinksdk.core.network.ResponseCallback;
import cn.jiguang.jmlinksdk.models.response.RemoteResponse;

/**
 * 由服务器解析链接的目标
 */
public class RemoteRequest extends HttpRequest<RemoteResponse> {

    public RemoteRequest(String baseUrl, Uri uri, ResponseCallback<RemoteResponse> callback) {
        super(baseUrl, "remote", json("uri", uri.toString()), RemoteResponse.class, callback);
    }
}
