package cn.jiguang.jmlinksdk.models.response;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 配置：scheme 和 App Link 的路由方式，域名列表，剪切板与 replay 开关（1 为开）
 */
public class SdkConfigResponse extends DplsConfigResponse {

    public int schemeTag;
    public int linkTag;
    public List<String> domains = new ArrayList<>();
    public int clip;
    public int replay;
    public String host;
}
