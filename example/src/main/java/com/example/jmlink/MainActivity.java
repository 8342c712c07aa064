package com.example.jmlink;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

/**
 * Starts the SDK and routes the link that opened the app, or the deferred one when none did.
 */
public class MainActivity extends Activity {

    static final String TAG = "JMLinkExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JMLinkAPI api = JMLinkAPI.getInstance();
        api.init(this);
        api.registerWithAnnotation();
        api.register("promo", (params, uri) -> Log.i(TAG, "promo callback got " + params + " " + uri));
        // The SDK routes only once a default route is set.
        api.registerDefault((params, uri) -> Log.i(TAG, "default callback got " + params + " " + uri));
        Uri data = getIntent().getData();
        if (data != null) {
            api.router(data);
        } else {
            api.deferredRouter();
        }
    }
}
