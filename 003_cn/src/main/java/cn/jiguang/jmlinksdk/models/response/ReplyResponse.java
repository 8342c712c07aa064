/*
 * Server reply for replay, with the recovered link in url.
 */
package cn.jiguang.jmlinksdk.models.response;

/**
 * replay 得到的链接
 */
public class ReplyResponse extends BaseResponse {

    public String url;
}
