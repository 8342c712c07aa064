/*
 * Server reply carrying the resolved link in url, alongside the inherited status.
 */
package cn.jiguang.jmlinksdk.models.response;

/**
 * 服务器解析出的链接目标
 */
public class RemoteResponse extends BaseResponse {

    public String url;
}
