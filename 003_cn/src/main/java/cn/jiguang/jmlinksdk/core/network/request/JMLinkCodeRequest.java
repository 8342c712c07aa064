/*
 * POSTs a clipboard code under "code" to the code path; the reply is parsed as JMLinkCodeResponse
 * and handed to the given callback.
 */
package cn.jiguang.jmlinksdk.core.network.request;

import cn.jiguang.jmlinksdk.core.network.HttpRequest;
import cn.jiguang.jmlinksdk.core.network.ResponseCallback;
import cn.jiguang.jmlinksdk.models.response.JMLinkCodeResponse;

/**
 * 由服务器解析剪切板口令
 */
public class JMLinkCodeRequest extends HttpRequest<JMLinkCodeResponse> {

    public JMLinkCodeRequest(String baseUrl, String code, ResponseCallback<JMLinkCodeResponse> callback) {
        super(baseUrl, "code", json("code", code), JMLinkCodeResponse.class, callback);
    }
}
