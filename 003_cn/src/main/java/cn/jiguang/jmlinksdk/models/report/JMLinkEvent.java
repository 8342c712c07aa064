/*
 * Represents one reported event and handles persisting and uploading it. saveAndSend appends the
 * event's JSON to the pending list in SdkStorage, then posts the whole pending array to the event
 * path on the SdkBootstrap worker. If ResponseUtils accepts the reply, it removes exactly the
 * events that were sent. Every read and write of the stored list happens under the JMLinkEvent
 * class lock, so concurrent callers do not lose entries.
 */
package cn.jiguang.jmlinksdk.models.report;

import cn.jiguang.jmlinksdk.base.Logger;
import cn.jiguang.jmlinksdk.base.SdkBootstrap;
import cn.jiguang.jmlinksdk.core.network.HttpRequest;
import cn.jiguang.jmlinksdk.models.response.BaseResponse;
import cn.jiguang.jmlinksdk.utils.ConfigUtils;
import cn.jiguang.jmlinksdk.utils.JsonUtils;
import cn.jiguang.jmlinksdk.utils.ResponseUtils;
import cn.jiguang.jmlinksdk.utils.SdkStorage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * 上报事件：mv 为唤起，mi 为安装后的首次唤起
 */
public class JMLinkEvent {

    private static final String TAG = "JMLinkEvent";

    public String action;
    public Map<String, String> p;
    public Map<String, String> ps;
    public Map<String, String> dynp;
    public String ot;
    public String it;
    public String wakeId;
    public DeviceInfo deviceInfo;
    public int fsApp;

    /**
     * 存入待发送事件，再在后台发送全部待发送事件；服务器接收后移除
     */
    public void saveAndSend() {
        try {
            // The read-append-write must be atomic; otherwise two callers could read the same list
            // and one appended event would be overwritten.
            synchronized (JMLinkEvent.class) {
                JSONArray pending = new JSONArray(SdkStorage.getInstance().getEvents());
                pending.put(JsonUtils.toJsonObject(this));
                SdkStorage.getInstance().saveEvents(pending.toString());
            }
        } catch (JSONException e) {
            Logger.getInstance().error(TAG, "save event error", e);
            return;
        }
        // Passing null ignores any fetched config host, so events go to the jmlink.server system
        // property or the default server.
        final String baseUrl = ConfigUtils.getBaseUrl(null);
        SdkBootstrap.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray pending;
                    synchronized (JMLinkEvent.class) {
                        pending = new JSONArray(SdkStorage.getInstance().getEvents());
                    }
                    if (pending.length() == 0) {
                        return;
                    }
                    BaseResponse response = new HttpRequest<>(baseUrl, "event",
                            HttpRequest.json("events", pending), BaseResponse.class, null).execute();
                    if (ResponseUtils.isValid(response)) {
                        synchronized (JMLinkEvent.class) {
                            JSONArray left = new JSONArray(SdkStorage.getInstance().getEvents());
                            JSONArray rest = new JSONArray();
                            // Events appended while the upload was in flight sit after the sent
                            // ones, and dropping only the first pending.length() keeps them. For
                            // example, with 3 sent and 5 stored now, entries 3 and 4 remain.
                            for (int i = pending.length(); i < left.length(); i++) {
                                rest.put(left.get(i));
                            }
                            SdkStorage.getInstance().saveEvents(rest.toString());
                        }
                    }
                } catch (Exception e) {
                    // On any failure the stored list is left untouched, so those events go out
                    // again with the next saveAndSend.
                    Logger.getInstance().debug(TAG, "send events failed, kept for the next one: " + e.getMessage(), null);
                }
            }
        });
    }
}
