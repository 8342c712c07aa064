/*
 * Lists each intent extra as a "key = value" line in a TextView that becomes the whole content.
 * Without extras the view is empty.
 */
package com.example.jmlink;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

import cn.jiguang.jmlinksdk.api.annotation.JMLinkRouter;

/**
 * Opened by links whose mw_mk is "product"; shows the params it got.
 */
@JMLinkRouter(keys = {"product"})
public class ProductActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The TreeSet orders the lines by key, which keeps the text stable. getString gives
            // null for a value that is not a String.
            for (String key : new TreeSet<>(extras.keySet())) {
                view.append(key + " = " + extras.getString(key) + "\n");
            }
        }
        setContentView(view);
    }
}
