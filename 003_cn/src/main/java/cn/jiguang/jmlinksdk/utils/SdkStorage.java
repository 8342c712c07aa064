/*
 * Keeps the SDK's persistent state in one private SharedPreferences file, "jmlink_sdk", opened
 * through JMlinkInterfaceImpl.appContext, so that context must be set before any call. Config
 * text, its fetch time and SDK version, a remote flag, a first-launch marker, saved parameters,
 * the latest link info and pending events sit under separate keys. String maps are stored as JSON
 * object text written by JsonUtils.toValue and read back with JsonUtils.toMap. Writes go through
 * apply(), whose changes later reads in the process see at once.
 */
package cn.jiguang.jmlinksdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 的持久数据，保存在应用的 SharedPreferences 中
 */
public final class SdkStorage {

    /**
     * One eagerly created instance; all state lives in the preferences, not in fields.
     */
    private static final SdkStorage INSTANCE = new SdkStorage();

    private static final String SDK_CONFIG = "sdk_config";
    private static final String CONFIG_TIME = "config_time";
    private static final String SDK_VERSION = "sdk_version";
    private static final String REMOTE_FLAG = "remote_flag";
    private static final String LAUNCHED = "launched";
    private static final String PARAMS = "params";
    private static final String LINK_INFO = "link_info";
    private static final String EVENTS = "events";

    private SdkStorage() {
    }

    public static SdkStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Looked up on every call, so it follows whichever context appContext holds at that
        // moment.
        return JMlinkInterfaceImpl.appContext.getSharedPreferences("jmlink_sdk", Context.MODE_PRIVATE);
    }

    public String getSdkConfig() {
        return prefs().getString(SDK_CONFIG, "");
    }

    /**
     * dpls 配置随 SDK 配置一起保存
     */
    public String getDplsConfig() {
        return getSdkConfig();
    }

    /**
     * 保存配置，同时清除远程标志
     */
    public void saveSdkConfig(String json) {
        // One edit both stores the config and drops the remote flag, so getRemoteFlag returns ""
        // afterwards.
        prefs().edit().putString(SDK_CONFIG, json).remove(REMOTE_FLAG).apply();
    }

    public long getConfigTime() {
        return prefs().getLong(CONFIG_TIME, 0L);
    }

    public void saveConfigTime(long time) {
        prefs().edit().putLong(CONFIG_TIME, time).apply();
    }

    public String getSdkVersion() {
        return prefs().getString(SDK_VERSION, "");
    }

    public void saveSdkVersion(String version) {
        prefs().edit().putString(SDK_VERSION, version).apply();
    }

    /**
     * 上次拉取配置失败时非空
     */
    public String getRemoteFlag() {
        return prefs().getString(REMOTE_FLAG, "");
    }

    public void saveRemoteFlag(String flag) {
        prefs().edit().putString(REMOTE_FLAG, flag).apply();
    }

    /**
     * 每次安装只有第一次返回 true
     */
    public boolean takeFirstLaunch() {
        boolean first = !prefs().getBoolean(LAUNCHED, false);
        if (first) {
            // Written only on the first call, so every later call, in this or a later process,
            // reads true and returns false.
            prefs().edit().putBoolean(LAUNCHED, true).apply();
        }
        return first;
    }

    public Map<String, String> getParams() {
        return getMap(PARAMS);
    }

    public void saveParams(Map<String, String> params) {
        saveMap(PARAMS, params);
    }

    /**
     * Replaces the whole stored link info rather than merging with it.
     */
    public void saveLinkInfo(String mk, String slk, String ck, String tk) {
        Map<String, String> info = new HashMap<>();
        info.put("mw_mk", mk);
        info.put("mw_slk", slk);
        info.put("mw_ck", ck);
        info.put("mw_tk", tk);
        saveMap(LINK_INFO, info);
    }

    /**
     * 最近保存的链接信息，作为上报事件的 p
     */
    public Map<String, String> getReportParam() {
        return getMap(LINK_INFO);
    }

    /**
     * 待发送事件的 JSON 数组
     */
    public String getEvents() {
        // Defaults to an empty JSON array so callers can parse the result without a null check.
        return prefs().getString(EVENTS, "[]");
    }

    public void saveEvents(String json) {
        prefs().edit().putString(EVENTS, json).apply();
    }

    private Map<String, String> getMap(String key) {
        try {
            // A missing key reads as "{}", and unparsable text falls back to an empty map.
            return JsonUtils.toMap(new JSONObject(prefs().getString(key, "{}")));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    /**
     * 值为 null 的键不保存
     */
    private void saveMap(String key, Map<String, String> map) {
        prefs().edit().putString(key, JsonUtils.toValue(map).toString()).apply();
    }
}
