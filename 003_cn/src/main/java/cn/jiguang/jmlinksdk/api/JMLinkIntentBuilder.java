/*
 * Starts an Activity class in a new task, copying each map entry into the Intent as a String
 * extra; buildIntent is the no-parameter form that delegates with a null map.
 */
package cn.jiguang.jmlinksdk.api;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 启动注解路由的 Activity
 */
public final class JMLinkIntentBuilder {

    private JMLinkIntentBuilder() {
    }

    /**
     * 在新任务中启动 cls，参数作为 String extras
     */
    public static void buildNewIntent(Map<String, String> params, Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    /**
     * 在新任务中启动 cls，不带参数
     */
    public static void buildIntent(Context context, Class<?> cls) {
        buildNewIntent(null, context, cls);
    }
}
