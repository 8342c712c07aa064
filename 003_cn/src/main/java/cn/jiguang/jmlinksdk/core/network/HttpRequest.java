/*
 * Generic POST client. The constructor joins baseUrl and path with "/". send() queues execute() on
 * the SdkBootstrap worker and posts the outcome to the main thread. execute() writes the JSON body
 * as UTF-8 and parses the reply into type via JsonUtils.fromJson. Subclasses fix the path, body
 * and result class, and may change timeouts through setTimeouts before sending. json() builds
 * bodies from alternating names and values.
 */
package cn.jiguang.jmlinksdk.core.network;

import android.os.Handler;
import android.os.Looper;

import cn.jiguang.jmlinksdk.base.SdkBootstrap;
import cn.jiguang.jmlinksdk.models.response.BaseResponse;
import cn.jiguang.jmlinksdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 向服务器 POST 一个 JSON 对象，把应答的 JSON 对象解析为 T
 */
public class HttpRequest<T extends BaseResponse> {

    /**
     * Default connect and read timeout in milliseconds (10 s), the unit HttpURLConnection takes.
     */
    private static final int TIMEOUT = 10000;

    private final String url;
    private final JSONObject body;
    private final Class<T> type;
    private final ResponseCallback<T> callback;
    private int connectTimeout = TIMEOUT;
    private int readTimeout = TIMEOUT;

    public HttpRequest(String baseUrl, String path, JSONObject body, Class<T> type, ResponseCallback<T> callback) {
        this.url = baseUrl + "/" + path;
        this.body = body;
        this.type = type;
        this.callback = callback;
    }

    protected void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * 在后台线程发送，结果交给主线程上的回调
     */
    public void send() {
        SdkBootstrap.execute(new Runnable() {
            @Override
            public void run() {
                T data = null;
                Exception error = null;
                try {
                    // Any failure, whether IOException, JSONException or a runtime error while
                    // parsing, is caught so it reaches the callback as onError instead of escaping
                    // on the worker thread.
                    data = execute();
                } catch (Exception e) {
                    error = e;
                }
                // With no callback the request is fire-and-forget and the outcome is dropped.
                if (callback == null) {
                    return;
                }
                final T result = data;
                final Exception failure = error;
                // A Handler on the main Looper runs the callback on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onResponse(result);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在当前线程发送并返回解析后的应答
     */
    public T execute() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written and its stream closed before getInputStream, which completes the
            // exchange; an error status of 400 or above makes getInputStream throw IOException.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole reply must be one JSON object; an array or non-JSON text throws
                // JSONException.
                JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return JsonUtils.fromJson(reply, type);
            }
        } finally {
            // disconnect in finally releases the connection whether or not parsing succeeded.
            connection.disconnect();
        }
    }

    /**
     * 由键值对组成请求体，值为 null 的键不写入
     */
    public static JSONObject json(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments alternate name and value: json("a", 1, "b", null) gives {"a":1}, since
            // putOpt skips null values. An odd count throws ArrayIndexOutOfBoundsException, and a
            // non-String name throws ClassCastException.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.putOpt((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Wrapping keeps json() free of checked exceptions, so subclasses can call it inside
            // their super(...) arguments.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
