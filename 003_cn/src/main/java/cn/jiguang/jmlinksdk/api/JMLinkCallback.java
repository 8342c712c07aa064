package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import java.util.Map;

/**
 * MLink 路由回调：收到链接的参数和去掉 mw_* 参数后的 Uri
 */
public interface JMLinkCallback {

    void execute(Map<String, String> paramMap, Uri uri);
}
