package cn.jiguang.jmlinksdk.models.response;

/**
 * 服务器应答，status 为 200 表示成功
 */
public class BaseResponse {

    public int status;
}
