/*
 * Plain mutable holder for one routing result: the Uri, its parameter map, where the link came
 * from, and whether it was an open or installation.
 */
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import java.util.Map;

/**
 * 路由结果
 */
public class JMLinkResponseObj {

    /**
     * 链接来源
     */
    public enum Source {
        SCHEME, REPLAY, UNKNOWN
    }

    /**
     * 打开还是安装后的首次唤起
     */
    public enum Type {
        Open, Installation, UNKNOWN
    }

    public Uri uri;
    public Map<String, String> paramMap;
    public Source source;
    public Type type;
}
