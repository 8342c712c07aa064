/*
 * Starts a StubServer on a free port and points the SDK at it with the jmlink.server property. It
 * then launches MainActivity with the link and polls for up to 3000 ms for a result. Each round it
 * idles the main looper, then checks for a started Activity or a first log line under
 * MainActivity.TAG. The server is stopped whatever happens.
 */
package com.example.jmlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import jmlinkstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app against the server stand-in: opens it with the link given as -Dlink (an
 * empty one opens it without a link) and prints which Activity was started with which extras, or
 * what the callback got. Without -Dlink it opens a product link and checks the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    @Test
    public void theLinkOpensTheActivityThatItsKeyNames() throws Exception {
        // The data file path is relative to the working directory, and port 0 lets the system
        // choose the port.
        HttpServer server = new StubServer("../stubs/jmlink.json").start(0);
        // The property is set before MainActivity is built, so the SDK's requests go to this
        // server.
        System.setProperty("jmlink.server", "http://localhost:" + server.getAddress().getPort());
        String link = System.getProperty("link", "demo://product?id=7&mw_mk=product");
        String result = null;
        try {
            Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_VIEW, link.isEmpty() ? null : Uri.parse(link))).setup();
            // The loop stops at the first result or after 3000 ms, sleeping 20 ms between rounds.
            for (long end = System.currentTimeMillis() + 3000; result == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                // Work queued on the main looper runs only when the looper is idled here, so
                // routing results appear only after this call.
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    // The started intent is built into a ProductActivity so the test can read the
                    // TextView it set as the first child of the content view.
                    ViewGroup content = Robolectric.buildActivity(ProductActivity.class, started).setup().get()
                            .findViewById(android.R.id.content);
                    result = "started " + started.getComponent().getShortClassName() + " with " + started.getExtras()
                            + ", which shows: " + ((TextView) content.getChildAt(0)).getText().toString().trim();
                } else if (!ShadowLog.getLogsForTag(MainActivity.TAG).isEmpty()) {
                    // With no Activity started, a routing callback's log line is the result.
                    result = ShadowLog.getLogsForTag(MainActivity.TAG).get(0).msg;
                }
            }
        } finally {
            server.stop(0);
        }
        System.out.println(link + " -> " + (result == null ? "nothing was routed" : result));
        // Only the default link is checked; a link given with -Dlink is just printed.
        if (System.getProperty("link") == null) {
            assertEquals("started .ProductActivity with Bundle[{id=7}], which shows: id = 7", result);
        }
    }
}
