package cn.jiguang.jmlinksdk.core.network;

/**
 * 请求结果回调，在主线程执行；传输错误或非 JSON 应答时调用 onError
 */
public interface ResponseCallback<T> {

    void onResponse(T data);

    void onError(Exception error);
}
