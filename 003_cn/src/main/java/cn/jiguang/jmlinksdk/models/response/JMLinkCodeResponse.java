package cn.jiguang.jmlinksdk.models.response;

/**
 * 剪切板口令的解析结果：allow 为 1 时 url 可用
 */
public class JMLinkCodeResponse extends BaseResponse {

    public int allow;
    public String url;
}
