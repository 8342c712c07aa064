/*
 * Declares the SDK's public operations: initialization with a Context, debug and clipboard
 * switches, key-based or annotation-based callback registration, routing of incoming Uris,
 * deferred and replayed routing, YYB checks, and parameter lookup by key or as a whole map.
 */
package cn.jiguang.jmlinksdk.api;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * JMLink SDK 对外接口
 */
public interface JMLinkInterface {

    boolean init(Context context);

    void setDebugMode(boolean debug);

    void enabledClip(boolean enabled);

    void register(JMLinkResponse response);

    void routerV2(Uri uri);

    void registerWithAnnotation();

    void register(String key, JMLinkCallback callback);

    void registerDefault(JMLinkCallback callback);

    void unregister(String key);

    void unregisterDefault();

    void router(Uri uri);

    boolean needRouter();

    void checkYYB(YYBCallback callback);

    void checkYYB(int timeout, YYBCallback callback);

    void deferredRouter();

    void replay(ReplayCallback callback);

    String getParam(String key);

    Map<String, String> getParams();
}
