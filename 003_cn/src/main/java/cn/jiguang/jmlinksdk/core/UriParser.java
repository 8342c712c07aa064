/*
 * Turns incoming link Uris into parameter maps. preDeal strips every query parameter whose name
 * starts with mw_ and decodes the JSON held in mw_cp and mw_dynp. parse and parseWithDeepLink both
 * build their maps with parseQuery; parseWithDeepLink also matches the path against a template
 * with :name placeholders and captures those segments. Results are returned in a JMLinkResult or
 * written into a caller-supplied PreDealResult.
 */
package cn.jiguang.jmlinksdk.core;

import android.net.Uri;
import android.text.TextUtils;

import cn.jiguang.jmlinksdk.base.Logger;
import cn.jiguang.jmlinksdk.models.JMLinkResult;
import cn.jiguang.jmlinksdk.models.PreDealResult;
import cn.jiguang.jmlinksdk.utils.JsonUtils;
import cn.jiguang.jmlinksdk.utils.ValueChecks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 链接解析
 */
public final class UriParser {

    private static final String TAG = "UriParser";

    private UriParser() {
    }

    /**
     * 去掉 mw_* 参数得到 realUri，并取出 mw_cp、mw_dynp 中的 JSON 参数
     */
    public static void preDeal(Uri uri, PreDealResult result) {
        // clearQuery keeps scheme, authority, path and fragment; only names not starting with mw_
        // are appended back, with every value of a repeated name in order, e.g. "a=1&mw_mk=x&a=2"
        // becomes "a=1&a=2".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.startsWith("mw_")) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        result.realUri = builder.build();
        result.cpParams = jsonParam(uri, "mw_cp");
        result.dynpParams = jsonParam(uri, "mw_dynp");
    }

    private static Map<String, String> jsonParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        // A missing or empty parameter gives null, as does text that is not a JSON object, which
        // is also logged as a warning.
        if (ValueChecks.isEmpty(value)) {
            return null;
        }
        try {
            return JsonUtils.toMap(new JSONObject(value));
        } catch (JSONException e) {
            Logger.getInstance().warn(TAG, "bad " + name + ": " + value, null);
            return null;
        }
    }

    /**
     * flag 表示是否为层级 Uri，params 为其 query
     */
    public static JMLinkResult parse(Uri uri) {
        return new JMLinkResult(uri.isHierarchical(), parseQuery(uri.getEncodedQuery()));
    }

    /**
     * 解析编码后的 query，返回可修改的 map
     */
    public static Map<String, String> parseQuery(String encodedQuery) {
        // Splits on '&', skips empty pairs, and treats a pair without '=' as a name with an empty
        // value; '+' becomes a space before percent-decoding. A repeated name keeps its last
        // value: "a=1&b&a=x%202" gives {a="x 2", b=""}.
        Map<String, String> params = new HashMap<>();
        // An empty query still yields a fresh mutable map, so callers such as parseWithDeepLink
        // can add to it.
        if (ValueChecks.isEmpty(encodedQuery)) {
            return params;
        }
        for (String pair : encodedQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(name.replace('+', ' ')), Uri.decode(value.replace('+', ' ')));
        }
        return params;
    }

    /**
     * 按 dp 模板解析：host 和各级路径相同时 flag 为 true，模板中 :name 一级的值以 name 放入 params
     */
    public static JMLinkResult parseWithDeepLink(Uri uri, Uri template, String key, String dplsKey) {
        Logger.getInstance().debug(TAG, "parseWithDeepLink key = " + key + ", dpls key = " + dplsKey + ", dp = " + template, null);
        Map<String, String> params = parseQuery(uri.getEncodedQuery());
        List<String> segments = uri.getPathSegments();
        List<String> templateSegments = template.getPathSegments();
        // Host and segment count must match before comparing segment by segment. Template
        // host/item/:id against host/item/42 gives flag true and id=42, while host/shop/42 sets
        // flag false.
        boolean flag = TextUtils.equals(uri.getHost(), template.getHost()) && segments.size() == templateSegments.size();
        for (int i = 0; flag && i < segments.size(); i++) {
            String part = templateSegments.get(i);
            if (part.startsWith(":")) {
                // A captured segment overwrites a query parameter of the same name. Values
                // captured before a later mismatch stay in params even when flag ends false.
                params.put(part.substring(1), segments.get(i));
            } else if (!part.equals(segments.get(i))) {
                flag = false;
            }
        }
        return new JMLinkResult(flag, params);
    }
}
