/*
 * Routes incoming deep links and recovers deferred links after install, keeping all routing state
 * in one instance. Once init has run, router sends http/https URIs to the app-link path and every
 * other hierarchical URI to the scheme path. Each path reads tags from a stored or server-fetched
 * SDK config and either parses the URI locally in doRouter or first asks the server for a
 * replacement URL. doRouter hands the parameters to a per-key callback, an annotated activity or
 * the registered JMLinkResponse, and otherwise falls back to routeToDefault; parameters are saved
 * and an event is reported along the way. doReplay handles the case with no incoming URI by
 * reading the clipboard or asking the server, and on first launch routes the result through
 * deferredUri and doDeferredRouter. Timestamps and atomic flags held in fields throttle repeated
 * routes and replays.
 */
package cn.jiguang.jmlinksdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import cn.jiguang.jmlinksdk.api.JMLinkCallback;
import cn.jiguang.jmlinksdk.api.JMLinkIntentBuilder;
import cn.jiguang.jmlinksdk.api.JMLinkInterface;
import cn.jiguang.jmlinksdk.api.JMLinkResponse;
import cn.jiguang.jmlinksdk.api.JMLinkResponseObj;
import cn.jiguang.jmlinksdk.api.ReplayCallback;
import cn.jiguang.jmlinksdk.api.YYBCallback;
import cn.jiguang.jmlinksdk.api.exceptions.JMLinkException;
import cn.jiguang.jmlinksdk.base.Logger;
import cn.jiguang.jmlinksdk.base.SdkBootstrap;
import cn.jiguang.jmlinksdk.core.clip.ClipCallback;
import cn.jiguang.jmlinksdk.core.clip.ClipData;
import cn.jiguang.jmlinksdk.core.clip.ClipboardReader;
import cn.jiguang.jmlinksdk.core.network.ResponseCallback;
import cn.jiguang.jmlinksdk.core.network.request.DeferredRequest;
import cn.jiguang.jmlinksdk.core.network.request.JMLinkCodeRequest;
import cn.jiguang.jmlinksdk.core.network.request.RemoteRequest;
import cn.jiguang.jmlinksdk.core.network.request.ReplayRequest;
import cn.jiguang.jmlinksdk.core.network.request.SdkConfigRequest;
import cn.jiguang.jmlinksdk.models.JMLinkResult;
import cn.jiguang.jmlinksdk.models.PreDealResult;
import cn.jiguang.jmlinksdk.models.report.DeviceInfo;
import cn.jiguang.jmlinksdk.models.report.JMLinkEvent;
import cn.jiguang.jmlinksdk.models.response.DplsConfigResponse;
import cn.jiguang.jmlinksdk.models.response.JMLinkCodeResponse;
import cn.jiguang.jmlinksdk.models.response.RemoteResponse;
import cn.jiguang.jmlinksdk.models.response.ReplyResponse;
import cn.jiguang.jmlinksdk.models.response.SdkConfigResponse;
import cn.jiguang.jmlinksdk.utils.AppPackageInfo;
import cn.jiguang.jmlinksdk.utils.CommonUtils;
import cn.jiguang.jmlinksdk.utils.ConfigUtils;
import cn.jiguang.jmlinksdk.utils.DeviceUtils;
import cn.jiguang.jmlinksdk.utils.JsonUtils;
import cn.jiguang.jmlinksdk.utils.ResponseUtils;
import cn.jiguang.jmlinksdk.utils.SdkStorage;
import cn.jiguang.jmlinksdk.utils.ValueChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class JMlinkInterfaceImpl implements JMLinkInterface {

    private static final String TAG = "JMlinkInterfaceImpl";

    static {
        // 类加载时执行引导逻辑
        SdkBootstrap.load();
    }

    /**
     * Set by the first successful init to the application context, and null before that.
     * Annotation registration, clipboard reads, intent building and device info in reports all
     * read it. Holding the application context rather than an activity is why the lint warning is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * 以 key : callback 来存储 MLink 的路由回调
     */
    private Map<String, JMLinkCallback> callbackMap = new HashMap<>();
    /**
     * 以 key 来存储 dpls 配置数据
     */
    private Map<String, DplsConfigResponse.DPLsData> dplsMap = new HashMap<>();
    /**
     * 上次路由时间，防止连续调起
     */
    private long lastRouteTime = 0L;
    /**
     * 保存的延迟路由的url
     */
    private Uri deferredUri = null;
    /**
     * 上次延迟路由的时间
     */
    private long lastDeferredTime = 0L;
    /**
     * 保存的最新dplsconfig配置
     */
    private DplsConfigResponse dplsConfig = null;
    /**
     * 初始化的标志
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * 是否首次启动App
     */
    private boolean firstLaunch = false;
    /**
     * sdk上线接口配置的信息
     */
    private SdkConfigResponse sdkConfig = null;
    /**
     * API主动设置剪切板读取
     */
    private AtomicBoolean clipOverrideSet = new AtomicBoolean(false);
    /**
     * API主动设置剪切板读取权限
     */
    private AtomicBoolean clipAllowed = new AtomicBoolean(false);
    /**
     * 是否正在进行replay
     */
    private AtomicBoolean replaying = new AtomicBoolean(false);
    /**
     * 上次replay的时间
     */
    private AtomicLong lastReplayTime = new AtomicLong(0L);
    /**
     * 上次replay成功与否
     */
    private AtomicBoolean lastReplaySuccess = new AtomicBoolean(false);
    /**
     * 正在replay时传进来的replayCallback会被记录，防止被丢弃
     */
    private ReplayCallback pendingReplayCallback;
    /**
     * 响应Callback
     */
    private JMLinkResponse responseCallback;

    /**
     * Returns false only for a null context; every other call returns true, including repeated
     * calls. getAndSet lets only the first call run the setup. The flag is set before setup, so if
     * Logger init returns false, config loading and lifecycle registration are skipped for the
     * life of the process while other methods still treat the SDK as initialized.
     */
    @Override
    public boolean init(Context context) {
        if (null == context) {
            return false;
        }

        if (!initialized.getAndSet(true)) {
            Context applicationContext = context.getApplicationContext();
            JMlinkInterfaceImpl.appContext = applicationContext;
            // 判断是否是第一次启动APP，以此区分Replay的类型
            firstLaunch = CommonUtils.isFirstLaunch();

            // The Play services check result is only logged here; nothing else in this class reads
            // it.
            Logger.getInstance().debug(TAG, "hasRightGooglePlayService:" + isGooglePlayServiceAvailable(applicationContext), null);

            // Computed from the caller's context before any setup, and used only to decide whether
            // the foreground clipboard watcher is registered.
            boolean goodPackage = isExpectedPackage(context);
            if (Logger.getInstance().init(applicationContext)) {
                DeviceUtils.init(applicationContext);
                // 加载SdkConfig配置
                loadSdkConfig();
                // fetchSdkConfig receives whatever config loadSdkConfig produced, which may still
                // be null at this point. A successful response later replaces sdkConfig through
                // saveSdkConfig.
                if (ConfigUtils.needFetchConfig(sdkConfig)) {
                    // 需要时从服务器拉取配置
                    fetchSdkConfig();
                }
                // The default is applied only after the fetch call. Every later routing path can
                // therefore read sdkConfig fields without a null check, though each re-checks
                // anyway.
                if (sdkConfig == null) {
                    // 没有配置时以默认配置替代
                    sdkConfig = ConfigUtils.defaultConfig();
                }
                // 注册lifeCycle回调，检测剪切板，判断是否需要读取剪切板，通过配置和参数
                if (goodPackage) {
                    // The cast holds because getApplicationContext of an app process returns its
                    // Application object.
                    registerLifecycleCallbacks((Application) applicationContext);
                }
                Logger.getInstance().debug(TAG, "jmlink init finished! version = 1.2.7 buildID = 60", null);
            }
        }
        return true;
    }

    /**
     * Gives true only when the Play services package carries the system flag and its versionCode
     * is at least the integer meta-data this app declares. Example: required 12451000, installed
     * 12600000, giving true. Both catch blocks only log, so any lookup failure gives false.
     */
    private static boolean isGooglePlayServiceAvailable(Context context) {
        try {
            // Play services must be installed as a system app. Its versionCode must also be at
            // least the com.google.android.gms.version meta-data of this app. A missing bundle or
            // non-Integer meta-data throws and is caught, giving false.
            ApplicationInfo gmsInfo = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            boolean isExistedInSystemPath = (gmsInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!isExistedInSystemPath) {
                return false;
            }
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object requiredVersion = metaData.get("com.google.android.gms.version");

            if (null == requiredVersion) {
                return false;
            }
            int requiredVersionCode = (Integer) requiredVersion;
            PackageInfo gmsPackageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            boolean hasEnoughVersion = gmsPackageInfo.versionCode >= requiredVersionCode;
            if (hasEnoughVersion) {
                return true;
            }
            Logger.getInstance().debug(TAG, "google service is not available", null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().debug(TAG, "NameNotFoundException" + ":" + e.getMessage(), null);

        } catch (Throwable e) {
            Logger.getInstance().debug(TAG, "NameNotFoundException" + ":" + e.getMessage(), null);
        }

        return false;
    }


    /**
     * SDK内部的Debug开关
     *
     * @param debug true 开启
     */
    @Override
    public void setDebugMode(boolean debug) {
        Logger.getInstance().setDebugMode(debug);
    }

    /**
     * 设置是否允许读取剪切板
     *
     * @param enabled true 允许
     */
    @Override
    public void enabledClip(boolean enabled) {
        // The override flag is set first, so canReadClipboard stops using its default of true and
        // uses the value passed here from then on. The config can still veto reading even when
        // enabled is true.
        clipOverrideSet.set(true);
        clipAllowed.set(enabled);
    }

    /**
     * 注册路由结果的响应回调
     *
     * @param response 响应回调
     */
    @Override
    public void register(JMLinkResponse response) {
        if (null == response) {
            Logger.getInstance().severe(TAG, "JMLinkResponse response can't be null", null);
            return;
        }
        // Before init the response object is not stored; it gets one immediate reply whose source
        // is UNKNOWN, so the caller is not left waiting.
        if (!initialized.get()) {
            Logger.getInstance().warn(TAG, "should init sdk first .", null);
            JMLinkResponseObj responseObj = new JMLinkResponseObj();
            responseObj.source = JMLinkResponseObj.Source.UNKNOWN;
            response.response(responseObj);
            return;
        }

        if (!isMainThread()) {
            Logger.getInstance().warn(TAG, "Here is not main thread!! we recommend to call register() in the main thread!!", null);
        }
        // A later call replaces the earlier callback. doRouter also counts a non-null
        // responseCallback as a way to handle a link, so setting only this callback is enough to
        // pass doRouter's registration check.
        this.responseCallback = response;
    }

    /**
     * Unlike router, which sends a null or opaque URI to the default handler, this variant treats
     * such input as "no link" and starts a replay without a callback.
     */
    @Override
    public void routerV2(Uri uri) {
        if (uri == null || !uri.isHierarchical()) {
            doReplay(null);
        } else {
            router(uri);
        }
    }


    /**
     * 根据包名验证包的正确性
     */
    private boolean isExpectedPackage(Context context) {
        // Lifecycle callbacks are registered only when the running package name equals this
        // expected name; a null package name counts as a mismatch.
        String originPackage = AppPackageInfo.getExpectedPackageName();
        String packageName = context.getPackageName();
        return packageName != null && packageName.equals(originPackage);
    }


    /**
     * 本地配置为空时从存储读取json，再尝试解析
     */
    private void loadSdkConfig() {
        // Reads storage only while sdkConfig is empty by ValueChecks, so an in-memory config is
        // never overwritten here. A parse error is logged and leaves sdkConfig as it was, and
        // callers then substitute ConfigUtils.defaultConfig().
        if (ValueChecks.isEmpty(sdkConfig)) {
            String jsonRsp = SdkStorage.getInstance().getSdkConfig();
            if (ValueChecks.isNotEmpty(jsonRsp)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonRsp);
                    sdkConfig = JsonUtils.fromJson(jsonObject,
                            SdkConfigResponse.class);
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, "parse sdkConfig error", e);
                }
            }
        }
    }

    /**
     * 注册注解
     */
    @Override
    public void registerWithAnnotation() {
        // Does nothing before init because registration needs appContext.
        if (!initialized.get()) {
            Logger.getInstance().warn(TAG, "should init sdk first .", null);
            return;
        }
        AnnotationRegistry.register(appContext);
    }

    /**
     * 为指定的 key 注册 MLink 路由回调
     */
    @Override
    public void register(String key, JMLinkCallback callback) {
        // Before init the callback runs once with null params and null URI and is not stored. Only
        // after init do a null key or null callback raise JMLinkException.
        if (!initialized.get()) {
            Logger.getInstance().warn(TAG, "should init sdk first .", null);
            if (null != callback) {
                callback.execute(null, null);
            }
            return;
        }

        if (!isMainThread()) {
            Logger.getInstance().warn(TAG, "Here is not main thread!! we recommend to call register() in the main thread!!", null);
        }

        Logger.getInstance().debug(TAG, "mLink register key= " + key, null);

        if (key == null || callback == null) {
            throw new JMLinkException("key and MLinkCallback must not be null");
        } else {
            // The key is later matched against the mw_mk query parameter of a routed URI;
            // registering the same key again replaces the earlier callback.
            callbackMap.put(key, callback);
            Logger.getInstance().debug(TAG, "mLink register dplMap = " + dplsMap, null);
        }

    }

    /**
     * 进行默认的 MLink 路由处理
     */
    @Override
    public void registerDefault(JMLinkCallback callback) {
        // Follows the same pre-init rule as register(key, callback): run once with nulls, then
        // return.
        if (!initialized.get()) {
            Logger.getInstance().warn(TAG, "should init sdk first .", null);
            if (null != callback) {
                callback.execute(null, null);
            }
            return;
        }

        if (!isMainThread()) {
            Logger.getInstance().warn(TAG, "Here is not main thread!! we recommend to call registerDefault() in the main thread!!", null);
        }

        if (callback == null) {
            throw new JMLinkException("MLinkCallback must not be null");
        } else {
            // The default lives in the same map under a reserved key, so
            // register("jm_router_default", cb) would also replace it, and doRouter and
            // routeToDefault both look it up by this key.
            callbackMap.put("jm_router_default", callback);
        }
    }

    /**
     * 注销之前的 MLink 跳转配置
     */
    @Override
    public void unregister(String key) {
        // Removing a key that was never registered has no effect; a null key is passed straight to
        // HashMap.remove, which accepts it.
        if (!initialized.get()) {
            return;
        }
        callbackMap.remove(key);
    }

    /**
     * 注销之前的默认 MLink 跳转配置
     */
    @Override
    public void unregisterDefault() {
        if (!initialized.get()) {
            return;
        }
        callbackMap.remove("jm_router_default");
    }

    /**
     * 主动进行路由
     */
    @Override
    public void router(Uri uri) {
        // Before init nothing happens and no callback is invoked, unlike the register methods.
        if (!initialized.get()) {
            Logger.getInstance().warn(TAG, "should init sdk first .", null);
            return;
        }

        Logger.getInstance().debug(TAG, "router to uri: " + uri, null);
        Logger.getInstance().warn(TAG, "Note: you should set register() or registerDefault() at first, if you had set that, ignore this log", null);

        if (!isMainThread()) {
            Logger.getInstance().warn(TAG, "Here is not main thread!! we recommend to call router() in the main thread!!", null);
        }

        // Null or opaque URIs, such as "mailto:a@b", cannot yield query parameters, so the default
        // handler runs with an empty map and a null URI.
        if (uri == null || !uri.isHierarchical()) {
            routeToDefault(null);
            return;
        }
        // Only the exact lowercase schemes "http" and "https" take the app-link path; every custom
        // scheme goes to routeByScheme.
        if (isHttpUri(uri)) {
            Logger.getInstance().debug(TAG, "applink uri:" + uri, null);
            routeByAppLink(uri);
        } else {
            routeByScheme(uri);
        }
    }

    /**
     * 判断是否需要进行路由
     *
     * @return boolean
     */
    @Override
    public boolean needRouter() {
        // Throttles routing: a route is allowed only when more than 1 has passed on the
        // CommonUtils.currentTime() scale. Example: lastRouteTime 100, now 101 gives a difference
        // of 1, so false; at 102 it is true. Because lastRouteTime starts at 0, the first route
        // always passes.
        if (!initialized.get()) {
            return false;
        }
        if ((CommonUtils.currentTime() - lastRouteTime) > 1) {
            return true;
        } else {
            Logger.getInstance().verbose(TAG, "no need to do route. interval too short", null);
            return false;
        }
    }

    /**
     * 检测应用宝，通过 replay 实现
     */
    @Override
    public void checkYYB(YYBCallback callback) {
        // Uses 500 as the timeout and otherwise behaves the same as the two-argument form.
        checkYYB(500, callback);
    }

    /**
     * 检测应用宝，通过 replay 实现
     */
    @Override
    public void checkYYB(int timeout, final YYBCallback callback) {
        // The YYBCallback is called without a null check, so callers must pass a non-null one. If
        // a replay is already running, this adapter becomes the pending replay callback and hears
        // that replay's outcome.
        doReplay(new ReplayCallback() {
            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }


    /**
     * 判断Uri的scheme是否为http
     *
     * @return boolean
     */
    private boolean isHttpUri(Uri uri) {
        String scheme = null;
        if (uri != null) {
            scheme = uri.getScheme();
        }
        if (scheme != null &&
                (scheme.equals("http") || scheme.equals("https"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是自动跳转的scheme
     *
     * @return boolean
     */
    private boolean isAutoScheme(Uri uri) {
        // Only the exact value "1" marks an auto scheme; the result only changes the source tag
        // that is reported and mapped by parseSource.
        String autoFlag = uri.getQueryParameter("mw_auto");
        if (autoFlag != null && autoFlag.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * 解析并跳转scheme
     */
    private void routeByScheme(Uri uri) {
        // schemeTag decides where the link is resolved. 1 parses locally. 2 parses locally only
        // when mw_remote is exactly "0" and otherwise asks the server. 3 always asks the server.
        // Any other value is logged and parsed locally.
        loadSdkConfig();
        if (sdkConfig == null) {
            sdkConfig = ConfigUtils.defaultConfig();
        }
        boolean isAutoScheme = isAutoScheme(uri);
        String source = isAutoScheme ? "auto_scheme" : "scheme";
        switch (sdkConfig.schemeTag) {
            case 1:
                doRouter(uri, true, source, null);
                break;
            case 2:
                String remoteFlag = uri.getQueryParameter("mw_remote");
                if (remoteFlag != null && remoteFlag.equals("0")) {
                    doRouter(uri, true, source, null);
                } else {
                    routeRemoteUri(uri, source);
                }
                break;
            case 3:
                routeRemoteUri(uri, source);
                break;
            default:
                Logger.getInstance().warn(TAG, "receive unExpected schemeTag:" + sdkConfig.schemeTag, null);
                doRouter(uri, true, source, null);
        }
    }

    /**
     * Both the local and the remote branch report with shouldReport true. A valid response with a
     * non-empty url is routed under the original source tag; an invalid response, an empty url or
     * a network error sends the default handler an empty map and a null URI.
     */
    private void routeRemoteUri(Uri uri, final String source) {
        new RemoteRequest(ConfigUtils.getBaseUrl(sdkConfig), uri, new ResponseCallback<RemoteResponse>() {
            @Override
            public void onResponse(RemoteResponse data) {
                if (ResponseUtils.isValid(data)) {
                    String remoteData = data.url;
                    if (ValueChecks.isNotEmpty(remoteData)) {
                        Logger.getInstance().debug(TAG, "remote result, mData:" + remoteData, null);
                        doRouter(Uri.parse(remoteData), true, source, null);
                        return;
                    }
                }
                routeToDefault(null);
            }

            @Override
            public void onError(Exception error) {
                routeToDefault(null);
            }
        }).send();
    }


    /**
     * 解析并跳转AppLink
     */
    private void routeByAppLink(Uri uri) {
        // linkTag follows the same 1/2/3 rules as schemeTag, with source always "al". Tag 4 parses
        // locally when mw_slk is present. Without it, the link is sent to the server when the
        // stored remote flag is non-empty or when the host matches a configured domain, and goes
        // to the default handler otherwise.
        loadSdkConfig();
        if (sdkConfig == null) {
            sdkConfig = ConfigUtils.defaultConfig();
        }
        String signKey;
        switch (sdkConfig.linkTag) {
            case 1:
                doRouter(uri, true, "al", null);
                break;
            case 2:
                String remoteFlag = uri.getQueryParameter("mw_remote");
                if (remoteFlag != null && remoteFlag.equals("0")) {
                    doRouter(uri, true, "al", null);
                } else {
                    routeRemoteUri(uri, "al");
                }
                break;
            case 3:
                routeRemoteUri(uri, "al");
                break;
            case 4:
                signKey = uri.getQueryParameter("mw_slk");
                if (signKey == null || signKey.length() == 0) {
                    // fetchSdkConfig stores "1" here when its request fails, so after a failed
                    // config fetch every tag-4 link without mw_slk goes remote without checking
                    // domains.
                    if (SdkStorage.getInstance().getRemoteFlag().length() > 0) {
                        Logger.getInstance().debug(TAG, "not get sdkConfig, remote request", null);
                        routeRemoteUri(uri, "al");
                    } else {// 判断host是否在配置的域名列表中
                        boolean isValidHost = false;
                        // A link with no host cannot match any domain and falls through to
                        // routeToDefault.
                        String host = uri.getHost();
                        if (ValueChecks.isNotEmpty(host)) {
                            for (String domain : sdkConfig.domains) {
                                if (CommonUtils.matchDomain(host, domain)) {
                                    isValidHost = true;
                                    break;
                                }
                            }
                        }
                        if (isValidHost) {
                            routeRemoteUri(uri, "al");
                        } else {
                            routeToDefault(null);
                        }
                    }
                } else {
                    doRouter(uri, true, "al", null);
                }
                break;
            default:
                Logger.getInstance().warn(TAG, "receive unexpected linkTag:" + sdkConfig.linkTag, null);
                doRouter(uri, true, "al", null);
        }
    }

    /**
     * Deferred router , for deferred deep link
     */
    @Override
    public void deferredRouter() {
        // Runs a callback-less replay only on first launch and outside the 5-unit window checked
        // by needDeferredRouter.
        if (needDeferredRouter()) {
            Logger.getInstance().debug(TAG, "need do deferredRouter", null);
            doReplay(null);
        }
    }

    /**
     * Ends a replay. It first notifies any callback queued while the replay ran, then records the
     * time and outcome that doReplay reuses for the next 1 unit, and clears replaying last so the
     * next doReplay can start.
     */
    private void setReplayResult(boolean isSuccess) {
        Logger.getInstance().debug(TAG, "setReplayResult isSuccess:" + isSuccess, null);
        if (pendingReplayCallback != null) {
            Logger.getInstance().debug(TAG, "replayCallback is not null, isSuccess:" + isSuccess, null);
            if (isSuccess) {
                pendingReplayCallback.onSuccess();
            } else {
                pendingReplayCallback.onFailed();
            }
            pendingReplayCallback = null;
        }
        lastReplayTime.set(CommonUtils.currentTime());
        lastReplaySuccess.set(isSuccess);
        replaying.set(false);
    }

    /**
     * please don't use this method
     */
    @Override
    public void replay(ReplayCallback callback) {
        // Always reports failure and never starts a replay; doReplay, routerV2 and checkYYB are
        // the paths that reach the replay logic.
        Logger.getInstance().severe(TAG, "JMLinkAPI.getInstance().replay has been deprecated", null);
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * SDK主动拉取Replay
     */
    public void doReplay(final ReplayCallback callback) {
        // Recovers a link when none arrived: from clipboard text that is a link, from a clipboard
        // code resolved by the server, or from a server replay request. Each branch ends in
        // setReplayResult, and also calls the caller's own callback directly, so a caller hears
        // the outcome once.
        if (!initialized.get()) {
            Logger.getInstance().warn(TAG, "should init sdk first .", null);
            return;
        }

        Logger.getInstance().warn(TAG, "Note: you should set register() or registerDefault() at first, if you had set that, ignore this log", null);

        if (!isMainThread()) {
            Logger.getInstance().warn(TAG, "Here is not main thread!! we recommend to call replay() in the main thread!!", null);
        }

        // While a replay is in flight, the newest non-null callback replaces any earlier pending
        // one; only the last waiting caller is notified by setReplayResult.
        if (replaying.get()) {
            Logger.getInstance().debug(TAG, "is replaying", null);
            if (callback != null) {
                pendingReplayCallback = callback;
            }
            return;
        }

        // A replay finishing within 1 unit is reused instead of repeated. Example: lastReplayTime
        // 200, now 201, so the stored success flag is reported; at 202 a new replay starts.
        // lastReplayTime starts at 0, so the first call always proceeds.
        if (CommonUtils.currentTime() - lastReplayTime.get() <= 1) {
            Logger.getInstance().debug(TAG, "replay use last result", null);
            if (callback != null) {
                if (lastReplaySuccess.get()) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }

            }
            return;
        }

        // Set before any asynchronous work so that calls arriving before the result are queued by
        // the check above.
        replaying.set(true);

        // This timestamp also gates needDeferredRouter and suppresses the foreground clipboard
        // check for 1 unit after a replay starts.
        lastDeferredTime = CommonUtils.currentTime();
        if (!initialized.get()) {
            Logger.getInstance().debug(TAG, "deferredRouter failed, sdk not init ", null);
            if (callback != null) {
                callback.onFailed();
            }
            setReplayResult(false);
            return;
        }
        Logger.getInstance().debug(TAG, "replay isFirstLaunch:" + firstLaunch, null);
        if (canReadClipboard()) {
            ClipboardReader.read(appContext, new ClipCallback() {
                @Override
                public void onClipData(ClipData clipData) {
                    // Three cases follow. Clip text that is not a code is used as the link itself.
                    // A code is sent to the server for a URL. No clip data falls back to the
                    // replay request.
                    if (clipData != null && !clipData.isCode()) {
                        Logger.getInstance().debug(TAG, "replay use clipData", null);
                        //检测是否过期，过期不生效
                        if (isClipExpired(clipData)) {
                            Logger.getInstance().debug(TAG, "data is expired", null);
                            if (callback != null) {
                                callback.onFailed();
                            }
                            setReplayResult(false);
                            return;
                        }

                        // This request is sent without a callback, so routing below does not wait
                        // for or depend on it.
                        new DeferredRequest(ConfigUtils.getBaseUrl(sdkConfig),
                                Uri.parse(clipData.getText())).send();

                        // On first launch the link is stored, and doDeferredRouter reports it as
                        // an install with type "clip". Later launches route it directly with
                        // source "clip" and normal reporting.
                        if (firstLaunch) {
                            saveDeferredUri(Uri.parse(clipData.getText()));
                            doDeferredRouter("clip");
                        } else {
                            doRouter(Uri.parse(clipData.getText()), true, "clip", null);
                        }
                        // Success here means a link was found. It is reported even when doRouter
                        // returned null because routing was throttled or no handler was
                        // registered.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        setReplayResult(true);
                    } else {
                        if (clipData != null) {
                            new JMLinkCodeRequest(ConfigUtils.getBaseUrl(sdkConfig),
                                    clipData.getText(), new ResponseCallback<JMLinkCodeResponse>() {
                                        @Override
                                        public void onResponse(JMLinkCodeResponse data) {
                                            Logger.getInstance().debug(TAG, "get jmlink code success response = " + data, null);
                                            boolean isRouteSuccess = false;
                                            if (ResponseUtils.isValid(data)) {
                                                int allow = data.allow;
                                                String codeURL = data.url;
                                                // The server must both allow the code (allow == 1)
                                                // and supply a non-empty url; otherwise the replay
                                                // fails, for example allow 0 with any url.
                                                if (allow == 1 && ValueChecks.isNotEmpty(codeURL)) {
                                                    doRouter(Uri.parse(codeURL), true, "code", null);
                                                    if (callback != null) {
                                                        callback.onSuccess();
                                                    }
                                                    isRouteSuccess = true;
                                                    setReplayResult(true);
                                                }
                                            }

                                            if (!isRouteSuccess) {
                                                if (callback != null) {
                                                    callback.onFailed();
                                                }
                                                setReplayResult(false);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception error) {
                                            Logger.getInstance().debug(TAG, "get jmlink code onFail." + error.getMessage(), null);
                                            if (callback != null) {
                                                callback.onFailed();
                                            }
                                            setReplayResult(false);
                                        }
                                    }).send();
                        } else {
                            // Without clipboard data a server replay is requested only on first
                            // launch or when the config enables replay; otherwise the replay fails
                            // at once.
                            if (firstLaunch || ConfigUtils.isReplayEnabled(sdkConfig)) {
                                Logger.getInstance().debug(TAG, "replay with relpayRequest", null);
                                requestReplay(callback, firstLaunch);
                            } else {
                                if (callback != null) {
                                    callback.onFailed();
                                }
                                setReplayResult(false);
                            }
                        }
                    }
                }
            });
        } else {
            // Same rule as the empty-clipboard case, used when clipboard reading is turned off by
            // the API or by the config.
            if (firstLaunch || ConfigUtils.isReplayEnabled(sdkConfig)) {
                requestReplay(callback, firstLaunch);
            } else {
                if (callback != null) {
                    callback.onFailed();
                }
                setReplayResult(false);
            }
        }
    }

    /**
     * mw_ot is compared with System.currentTimeMillis(), so it is read as epoch milliseconds.
     * Example: mw_ot=1000 and now 1500 gives expired. A missing value or a parse failure counts as
     * not expired.
     */
    private boolean isClipExpired(ClipData clipData) {
        try {
            Uri uri = Uri.parse(clipData.getText());
            // get 过期时间标识
            String overDate = uri.getQueryParameter("mw_ot");
            if (overDate == null) {
                return false;
            }
            return System.currentTimeMillis() > Long.parseLong(overDate);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * A valid response with a non-empty url counts as success. On first launch it goes through
     * deferredUri and doDeferredRouter with type "replay"; otherwise doRouter routes it with
     * source "replay".
     */
    private void requestReplay(final ReplayCallback callback, final boolean isFirstLaunch) {
        Logger.getInstance().debug(TAG, "getReplay isFirstLaunch:" + isFirstLaunch, null);
        new ReplayRequest(ConfigUtils.getBaseUrl(sdkConfig), 600,
                600, isFirstLaunch, new ResponseCallback<ReplyResponse>() {
            @Override
            public void onResponse(ReplyResponse data) {
                Logger.getInstance().debug(TAG, "mlink replay success content = " + data, null);
                boolean isRouteSuccess = false;
                if (ResponseUtils.isValid(data)) {
                    String replayURL = data.url;
                    if (ValueChecks.isNotEmpty(replayURL)) {
                        if (isFirstLaunch) {
                            saveDeferredUri(Uri.parse(replayURL));
                            doDeferredRouter("replay");
                        } else {
                            doRouter(Uri.parse(replayURL), true, "replay", null);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        isRouteSuccess = true;
                        setReplayResult(true);
                    }
                }

                if (!isRouteSuccess) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    setReplayResult(false);
                }
            }

            @Override
            public void onError(Exception error) {
                Logger.getInstance().severe(TAG, "mlink get replay onFail." + error.getMessage(), error);
                // Storing Uri.EMPTY marks the first-launch attempt without blocking a later one,
                // because saveDeferredUri still treats EMPTY as unset.
                if (isFirstLaunch) {
                    saveDeferredUri(Uri.EMPTY);
                }
                if (callback != null) {
                    callback.onFailed();
                }
                setReplayResult(false);
            }
        }).send();
    }

    /**
     * Outcomes: with no API override the config decides; an override of false always blocks; an
     * override of true still needs the config to allow clipboard reads. It also guarantees
     * sdkConfig is non-null for ConfigUtils.
     */
    private boolean canReadClipboard() {
        if (sdkConfig == null) {
            sdkConfig = ConfigUtils.defaultConfig();
        }
        boolean canRead;
        if (clipOverrideSet.get()) {
            canRead = clipAllowed.get();
        } else {
            canRead = true;
        }
        return canRead && ConfigUtils.isClipEnabled(sdkConfig);
    }

    /**
     * Example: lastDeferredTime 100, now 104 gives false; 106 gives true. The value 0 means no
     * replay has run yet, and Math.abs keeps a backward clock jump from blocking forever.
     */
    private boolean needDeferredRouter() {
        Logger.getInstance().debug(TAG, "mlink needDeferred isFirstLaunch:" + firstLaunch, null);
        // 只有第一次启动才进行deferredRouter，并防止短时间内重复调起
        if (firstLaunch && (lastDeferredTime == 0 ||
                Math.abs(CommonUtils.currentTime() - lastDeferredTime) > 5)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取 url 中附带的 key-value 值
     *
     * @return String
     */
    @Override
    public String getParam(String key) {
        // Values come from the last saveParams call in applyUriParams; null is returned before
        // init or for an empty key, and a key not present yields whatever the stored map returns
        // for it.
        if (!initialized.get()) {
            return null;
        }
        if (ValueChecks.isNotEmpty(key)) {
            return SdkStorage.getInstance().getParams().get(key);
        }
        return null;
    }

    /**
     * 获取 url 中附带的 key-value 值
     *
     * @return Map
     */
    @Override
    public Map<String, String> getParams() {
        if (!initialized.get()) {
            return null;
        }
        return SdkStorage.getInstance().getParams();
    }


    /**
     * Routes the stored first-launch link without the normal "mv" report. doRouter returns null
     * only when no handler is registered or the route is throttled. In that case the parameters
     * are rebuilt here and saved, so getParams still works later, and one "mi" install event is
     * reported in every case.
     */
    private void doDeferredRouter(String source) {
        // Arguments are (uri, shouldReport false, source "replay", installType = the caller's
        // "clip" or "replay").
        JMLinkResult linkResult = doRouter(deferredUri, false, "replay", source);
        if (linkResult == null) { //没有成功
            Logger.getInstance().debug(TAG, "doDeferredRouter failed retry get params", null);

            PreDealResult preDealResult = new PreDealResult();
            UriParser.preDeal(deferredUri, preDealResult);

            initDplsMap();
            // mw_mk selects a dpls entry; only an entry with a dp value switches parsing to the
            // deep-link template below.
            String uriKey = deferredUri.getQueryParameter("mw_mk");
            DplsConfigResponse.DPLsData dpLsData = null;
            if (uriKey != null) {
                dpLsData = dplsMap.get(uriKey);
            }
            JMLinkResult mLinkResult;
            // Without a dp template, only the query of the preprocessed URI supplies the
            // parameters, and the result's flag is false.
            if (dpLsData == null || dpLsData.dp == null) {

                Map<String, String> paramMap = UriParser.parseQuery(preDealResult.realUri.getEncodedQuery());
                mLinkResult = new JMLinkResult(false, paramMap);
            } else { //有 dp 配置时，用 DeepLink

                mLinkResult = UriParser.parseWithDeepLink(preDealResult.realUri, Uri.parse(dpLsData.dp), uriKey, uriKey);
            }
            mLinkResult.dynpParams = preDealResult.dynpParams;
            //合并后台cp参数
            if (preDealResult.cpParams != null) {
                mLinkResult.params.putAll(preDealResult.cpParams);
            }
            // shouldReport is false here, so only the "mi" event below is sent for this link.
            applyUriParams(mLinkResult.params, mLinkResult.dynpParams, deferredUri, false, null, source, true);
            linkResult = mLinkResult;
        }

        // The "mi" event has no open type, uses the caller's source as its install type, and
        // always marks a first session, because notifyResponse may already have cleared
        // firstLaunch.
        reportEvent(linkResult.params, linkResult.dynpParams, "mi", deferredUri.getQueryParameter("mw_wid"),
                null, source, true);
    }

    /**
     * 执行路由
     */
    private JMLinkResult doRouter(Uri realUri, boolean shouldReport, String source, String installType) {


        // Tries handlers in order: a callback registered for mw_mk, then an activity annotated for
        // mw_mk, then the JMLinkResponse alone, then the default. Returns null only for the two
        // early exits below, and otherwise a result, even when routing fell to the default.
        JMLinkCallback defaultMLinkCallback = callbackMap.get("jm_router_default");

        //判断用户有无注册默认路由
        if (responseCallback == null && defaultMLinkCallback == null &&
                ValueChecks.isEmpty(AnnotationRegistry.getDefaultRouter())) {

            Logger.getInstance().severe(TAG, "The method of register() and registerDefault() or @MLinkDefaultRouter must be called before the router method", null);

            return null;
        }

        // The throttle is checked after the registration check, so an unregistered SDK never
        // consumes a routing slot.
        if (!needRouter()) {
            // 上次调起间隔过短，不再路由
            return null;
        }

        PreDealResult preDealResult = new PreDealResult();
        // The time is recorded before parsing, so a link that ends up at the default handler still
        // blocks the next route for 1 unit.
        lastRouteTime = CommonUtils.currentTime();

        Logger.getInstance().debug(TAG, "mLink doRouter origin uri = " + realUri, null);

        // preDeal fills realUri, dynpParams and cpParams on preDealResult, and everything below
        // reads those fields.
        UriParser.preDeal(realUri, preDealResult);

        // The key is read from the incoming URI, not from the preprocessed one.
        String key = realUri.getQueryParameter("mw_mk");
        JMLinkResult mLinkResult = UriParser.parse(preDealResult.realUri);
        mLinkResult.dynpParams = preDealResult.dynpParams;
        Logger.getInstance().debug(TAG, "mLink preDealResult mlink key = " + key + ", mLinkResult flag = " + mLinkResult.flag, null);

        // A false flag from parsing skips every keyed handler and the response callback, and goes
        // straight to the default.
        if (mLinkResult.flag) {

            JMLinkCallback callback = null;
            if (key != null) {
                callback = callbackMap.get(key);
            }

            String activityClassName = "";
            if (key != null) {
                activityClassName = AnnotationRegistry.getRouterMap().get(key);
            }

            //合并后台cp参数
            if (ValueChecks.isNotEmpty(preDealResult.cpParams)) {
                mLinkResult.params.putAll(preDealResult.cpParams);
            }
            // Parameters are stored and reported before any handler runs, so a callback that calls
            // getParams sees this link's values.
            applyUriParams(mLinkResult.params, mLinkResult.dynpParams, realUri, shouldReport, source, installType, firstLaunch);

            if (callback != null) {
                Logger.getInstance().debug(TAG, "mLink doRouter real uri = " + realUri + ", paramMap:" +
                        mLinkResult.params, null);
                // The keyed callback receives the preprocessed URI, while notifyResponse receives
                // the original one.
                callback.execute(mLinkResult.params, preDealResult.realUri);

                notifyResponse(mLinkResult, realUri, source, key);

                return mLinkResult;
            } else if (ValueChecks.isNotEmpty(activityClassName)) {
                try {
                    Logger.getInstance().debug(TAG, "mLink doRouter real annotationClassName = " + activityClassName + ", paramMap:" + mLinkResult.params, null);
                    // If the class cannot be found, the error is logged and control falls through
                    // to the response callback or the default.
                    JMLinkIntentBuilder.buildNewIntent(mLinkResult.params, appContext, Class.forName(activityClassName));

                    notifyResponse(mLinkResult, realUri, source, key);
                    return mLinkResult;
                } catch (ClassNotFoundException e) {
                    Logger.getInstance().severe(TAG, "VelteLio Warning: Please make sure Activity names set for @JMLinkRouter are correct! Error while looking for activity " + activityClassName, e);
                }

            }

            // Reached with no keyed handler; a registered JMLinkResponse alone counts as handling
            // the link.
            if (responseCallback != null) {
                Logger.getInstance().debug(TAG, "new callback only, old callback isn't setting", null);
                notifyResponse(mLinkResult, realUri, source, key);
                return mLinkResult;
            }

        }

        Logger.getInstance().debug(TAG, "mLink routeToDefault realUri = " + preDealResult.realUri, null);
        // Unlike the null-URI case, the default handler here gets the parsed query parameters plus
        // cp parameters and the preprocessed URI.
        return routeToDefault(preDealResult);
    }

    /**
     * Maps the source tag to a response source and chooses the type from it. UNKNOWN source gives
     * UNKNOWN type. On first launch a SCHEME source gives Open and a REPLAY source gives
     * Installation. After first launch the type is always Open. Example: a first-launch "replay"
     * link is reported as Installation.
     */
    private void notifyResponse(JMLinkResult mLinkResult, Uri uri, String source, String key) {
        if (responseCallback != null) {
            if (ValueChecks.isNotEmpty(key)) {
                // mw_mk is added to the params map that has already been saved and reported.
                mLinkResult.params.put("mw_mk", key);
            }

            JMLinkResponseObj responseObj = new JMLinkResponseObj();
            responseObj.uri = uri;
            responseObj.paramMap = mLinkResult.params;
            responseObj.source = parseSource(source);
            if (responseObj.source == JMLinkResponseObj.Source.UNKNOWN) {
                responseObj.type = JMLinkResponseObj.Type.UNKNOWN;
            } else {
                if (firstLaunch) {
                    responseObj.type = JMLinkResponseObj.Type.Installation;
                    if (responseObj.source == JMLinkResponseObj.Source.SCHEME) {
                        responseObj.type = JMLinkResponseObj.Type.Open;
                    }
                } else {
                    responseObj.type = JMLinkResponseObj.Type.Open;
                }
            }
            responseCallback.response(responseObj);
        }
        // Cleared whether or not a response callback exists, so only the first routed link of the
        // process can be typed Installation; later replays also take their non-first-launch
        // branches.
        firstLaunch = false;
    }

    /**
     * Stores link info, using mw_ck as the third value when present and mw_mlink_appid otherwise.
     * It then saves the parameter map for getParam and getParams, and when asked sends an "mv"
     * event with source as open type and installType as install type.
     */
    private void applyUriParams(Map<String, String> paramMap, Map<String, String> dynpParams, Uri realUri, boolean shouldReport, String source, String installType, boolean firstSession) {
        if (ValueChecks.isNotEmpty(realUri.getQueryParameter("mw_ck"))) { //有 mw_ck 时保存 mw_ck
            SdkStorage.getInstance().saveLinkInfo(realUri.getQueryParameter("mw_mk"), realUri.getQueryParameter("mw_slk")
                    , realUri.getQueryParameter("mw_ck"), realUri.getQueryParameter("mw_tk"));
        } else { //否则保存 mw_mlink_appid
            SdkStorage.getInstance().saveLinkInfo(realUri.getQueryParameter("mw_mk"), realUri.getQueryParameter("mw_slk")
                    , realUri.getQueryParameter("mw_mlink_appid"), realUri.getQueryParameter("mw_tk"));
        }
        SdkStorage.getInstance().saveParams(paramMap);

        if (shouldReport) {
            reportEvent(paramMap, dynpParams, "mv", realUri.getQueryParameter("mw_wid"), source,
                    installType, firstSession);
        }
    }

    /**
     * Always returns a non-null result with flag false and null params; the default callback wins
     * over an annotated default activity.
     */
    private JMLinkResult routeToDefault(PreDealResult preDealResult) {
        JMLinkResult mLinkResult = new JMLinkResult(false, null);
        JMLinkCallback defaultMLinkCallback = callbackMap.get("jm_router_default");
        if (preDealResult == null) {


            if (defaultMLinkCallback != null) {
                defaultMLinkCallback.execute(new HashMap<String, String>(), null);
            } else if (ValueChecks.isNotEmpty(AnnotationRegistry.getDefaultRouter())) {
                try {
                    JMLinkIntentBuilder.buildIntent(appContext, Class.forName(AnnotationRegistry.getDefaultRouter()));
                } catch (ClassNotFoundException e) {
                    Logger.getInstance().severe(TAG, "VelteLio Warning: Please make sure Activity names set for @MLinkDefaultRouter are "
                            + "correct! Error while looking for activity " + AnnotationRegistry.getDefaultRouter(), e);
                }
            } else {
                // Logged only when no response callback exists either, since a JMLinkResponse is
                // treated as an acceptable handler.
                if (responseCallback == null) {
                    Logger.getInstance().severe(TAG, "mLink The method of registerDefault() or @MLinkDefaultRouter must be called before the router method", null);
                }
            }

        } else {
            // cp parameters are merged last, so a cp key overrides the same key from the query
            // string.
            Map<String, String> paramMap = UriParser.parseQuery(preDealResult.realUri.getEncodedQuery());
            //合并后台cp参数
            if (ValueChecks.isNotEmpty(preDealResult.cpParams)) {
                paramMap.putAll(preDealResult.cpParams);
            }
            if (defaultMLinkCallback != null) {
                defaultMLinkCallback.execute(paramMap, preDealResult.realUri);
                Logger.getInstance().debug(TAG, "mLink defaultMLinkCallback query = " + paramMap, null);
            } else if (ValueChecks.isNotEmpty(AnnotationRegistry.getDefaultRouter())) {
                try {
                    Logger.getInstance().debug(TAG, "mLink annotation default query = " + paramMap + ", annotation default activity Name = " + AnnotationRegistry.getDefaultRouter(), null);
                    JMLinkIntentBuilder.buildNewIntent(paramMap, appContext, Class.forName(AnnotationRegistry.getDefaultRouter()));
                } catch (ClassNotFoundException e) {
                    Logger.getInstance().severe(TAG, "mLink VelteLio Warning: Please make sure Activity names set for @MLinkDefaultRouter are "
                            + "correct! Error while looking for activity " + AnnotationRegistry.getDefaultRouter(), e);
                }
            } else {
                Logger.getInstance().severe(TAG, "mLink default callback is null", null);
            }
        }
        return mLinkResult;
    }

    /**
     * "scheme", "auto_scheme" and "al" map to SCHEME; "clip", "code" and "replay" map to REPLAY;
     * null, empty or any other tag maps to UNKNOWN.
     */
    private JMLinkResponseObj.Source parseSource(String source) {
        if (ValueChecks.isNotEmpty(source)) {
            if ("scheme".equals(source)
                    || "auto_scheme".equals(source)
                    || "al".equals(source)) {
                return JMLinkResponseObj.Source.SCHEME;
            } else if ("clip".equals(source)
                    || "code".equals(source)
                    || "replay".equals(source)) {
                return JMLinkResponseObj.Source.REPLAY;
            }
        }
        return JMLinkResponseObj.Source.UNKNOWN;
    }

    /**
     * The first real URI wins; later replay results on the same first launch do not replace it.
     * Uri.EMPTY is compared by identity with the shared constant that requestReplay stores.
     */
    private void saveDeferredUri(Uri realUri) {
        if (deferredUri == null || deferredUri == Uri.EMPTY) {
            deferredUri = realUri;
        }
    }

    /***
     * 加载 dplConfig
     */
    private DplsConfigResponse loadDplsConfig() {
        // Returns the cached object once parsed. On empty storage or a parse error it returns null
        // without caching, so the next call reads storage again.
        if (dplsConfig != null) {
            return dplsConfig;
        }

        String respJson = SdkStorage.getInstance().getDplsConfig();

        if (ValueChecks.isNotEmpty(respJson)) {

            try {
                JSONObject jsonObject = new JSONObject(respJson);
                dplsConfig = JsonUtils.fromJson(jsonObject, DplsConfigResponse.class);

                return dplsConfig;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Built only while the map is empty. Entries with the same k overwrite earlier ones, and a
     * config with no entries leaves the map empty, so it is retried next time.
     */
    private void initDplsMap() {
        if (ValueChecks.isEmpty(dplsMap)) {
            DplsConfigResponse dplsConfig = loadDplsConfig();
            if (ResponseUtils.isValid(dplsConfig)) {
                List<DplsConfigResponse.DPLsData> dpLsDatas = dplsConfig.getDPLs();
                if (ValueChecks.isNotEmpty(dpLsDatas)) {
                    for (DplsConfigResponse.DPLsData data : dpLsDatas) {
                        Logger.getInstance().debug(TAG, "mLink initDplMap data.k = " + data.k + ", dpls uri = " + data.dp, null);
                        dplsMap.put(data.k, data);
                    }
                }
            }
        }

    }

    /**
     * 拉取必要配置
     */
    private void fetchSdkConfig() {
        // Success goes to saveSdkConfig. Failure stores the remote flag "1" that routeByAppLink
        // reads for linkTag 4.
        new SdkConfigRequest(ConfigUtils.getBaseUrl(sdkConfig), new ResponseCallback<SdkConfigResponse>() {
            @Override
            public void onResponse(SdkConfigResponse data) {
                Logger.getInstance().debug(TAG, "mlink getSdkConfig success content = " + data, null);
                saveSdkConfig(data);
            }

            @Override
            public void onError(Exception error) {
                Logger.getInstance().severe(TAG, "mlink getSdkConfig onFail." + error.getMessage(), error);
                SdkStorage.getInstance().saveRemoteFlag("1");
            }
        }).send();
    }

    /**
     * Only a valid response is persisted, together with the fetch time and SDK version string.
     * sdkConfig is assigned last, so a serialization error leaves the in-memory config unchanged.
     */
    private void saveSdkConfig(SdkConfigResponse data) {
        try {
            if (ResponseUtils.isValid(data)) {
                SdkStorage.getInstance().saveSdkConfig(JsonUtils.toJson(data));
                SdkStorage.getInstance().saveConfigTime(CommonUtils.currentTime());
                SdkStorage.getInstance().saveSdkVersion("1.2.7");
                sdkConfig = data;
            }
        } catch (Exception e) {
            Logger.getInstance().severe(TAG, "save sdkConfig error." + e.getMessage(), e);
        }
    }

    /**
     * aType is "mv" for routed links and "mi" for deferred installs. Optional fields are set only
     * when non-empty, so empty maps or strings leave the event's own defaults. Device details are
     * gathered at send time, and saveAndSend hands the event off.
     */
    private void reportEvent(Map<String, String> ps, Map<String, String> dynp, String aType,
                             String appWakeId, String otType, String itType, boolean firstSession) {
        JMLinkEvent event = new JMLinkEvent();
        event.action = aType;
        if (ValueChecks.isNotEmpty(SdkStorage.getInstance().getReportParam())) {
            event.p = SdkStorage.getInstance().getReportParam();
        }
        if (ValueChecks.isNotEmpty(ps)) {
            event.ps = ps;
        }

        if (ValueChecks.isNotEmpty(dynp)) {
            event.dynp = dynp;
        }

        if (ValueChecks.isNotEmpty(otType)) {
            event.ot = otType;
        }


        if (ValueChecks.isNotEmpty(itType)) {
            event.it = itType;
        }

        if (ValueChecks.isNotEmpty(appWakeId)) {
            event.wakeId = appWakeId;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.dpr = DeviceUtils.getDpr(appContext);
        deviceInfo.t = System.currentTimeMillis();
        deviceInfo.localIP = DeviceUtils.getLocalIp();
        deviceInfo.brand = DeviceUtils.getBrand();
        deviceInfo.model = DeviceUtils.getModel();
        deviceInfo.buildId = DeviceUtils.getBuildId();
        deviceInfo.memory = DeviceUtils.getMemory(appContext);
        deviceInfo.sWidth = DeviceUtils.getScreenWidth(appContext, 0);
        deviceInfo.sHeight = DeviceUtils.getScreenHeight(appContext, 0);
        deviceInfo.osv = DeviceUtils.getOsVersion();
        event.deviceInfo = deviceInfo;

        //标识是否是第一次启动
        event.fsApp = firstSession ? 1 : 0;

        event.saveAndSend();
    }

    /**
     * Watches app foreground transitions on API 14 and above. On the transition from no started
     * activities to one, it reads the clipboard and routes only code-type content through
     * routeByClipCode. Link-type clipboard content is left to doReplay.
     */
    private void registerLifecycleCallbacks(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                // Counts started minus stopped activities; only the callbacks below touch it, and
                // they run on the main thread.
                private int startCount = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The post-increment runs on every start, but the other checks run only when
                    // the count was 0. The time check skips the read within 1 unit of a replay
                    // starting, so the two clipboard readers do not both act on one foreground.
                    if (startCount++ == 0 && CommonUtils.currentTime() - lastDeferredTime > 1 && canReadClipboard()) {
                        Logger.getInstance().debug(TAG, "in front desk", null);
                        if (ConfigUtils.isClipEnabled(sdkConfig)) {
                            ClipboardReader.read(appContext, new ClipCallback() {
                                @Override
                                public void onClipData(ClipData clipData) {
                                    if (clipData != null && clipData.isCode()) {
                                        Logger.getInstance().debug(TAG, "use clip code", null);
                                        routeByClipCode(clipData.getText());
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Resets the clipboard reader when the last activity stops. The clamp covers
                    // stops whose starts came before registration in init, which would otherwise
                    // drive the count negative.
                    if (--startCount == 0) {
                        ClipboardReader.reset();
                    }
                    if (startCount < 0) {
                        startCount = 0;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Follows the same allow == 1 and non-empty url rule as doReplay's code branch, but touches no
     * replay state and calls no ReplayCallback; a failure is only logged.
     */
    private void routeByClipCode(String code) {
        new JMLinkCodeRequest(ConfigUtils.getBaseUrl(sdkConfig), code, new ResponseCallback<JMLinkCodeResponse>() {
            @Override
            public void onResponse(JMLinkCodeResponse data) {
                Logger.getInstance().debug(TAG, "get jmlink code success response = " + data, null);
                if (ResponseUtils.isValid(data)) {
                    int allow = data.allow;
                    String codeURL = data.url;
                    if (allow == 1 && ValueChecks.isNotEmpty(codeURL)) {
                        doRouter(Uri.parse(codeURL), true, "code", null);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                Logger.getInstance().debug(TAG, "get jmlink code onFail." + error.getMessage(), null);
            }
        }).send();
    }

    /**
     * A thread without a Looper returns null here, so it counts as not the main thread; the
     * callers only use this to log a warning.
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
