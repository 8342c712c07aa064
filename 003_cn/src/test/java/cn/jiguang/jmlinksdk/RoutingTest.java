/*
 * Covers routing scheme links and App Links to keyed and default callbacks. It checks the params
 * passed on and saved, the response callback's fields, behaviour before init and on null
 * arguments, debug logging, and a replay call that fails.
 */
package cn.jiguang.jmlinksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Log;

import cn.jiguang.jmlinksdk.api.JMLinkResponseObj;
import cn.jiguang.jmlinksdk.api.ReplayCallback;
import cn.jiguang.jmlinksdk.api.exceptions.JMLinkException;
import cn.jiguang.jmlinksdk.base.Logger;
import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** Local routing of scheme links and App Links, and the calls around it. */
public class RoutingTest extends SdkTestCase {

    /**
     * mw_cp decodes to {"from":"ad"}, whose entries join the query params; the mw_ parameters are
     * dropped from the Uri the callback gets.
     */
    private static final Uri PRODUCT = Uri.parse("demo://product?id=7&mw_mk=product&mw_cp=%7B%22from%22%3A%22ad%22%7D");

    @Test
    public void schemeLinkReachesItsKeyedCallbackAndItsParamsAreKept() {
        JMlinkInterfaceImpl sdk = sdk();
        // An SDK that was never initialized has no params.
        assertNull(new JMlinkInterfaceImpl().getParams());
        assertTrue(sdk.needRouter());
        sdk.router(PRODUCT);
        assertEquals(Arrays.asList("product {from=ad, id=7} demo://product?id=7"), routed);
        // needRouter turns false right after a route.
        assertFalse("within a second of the last route", sdk.needRouter());
        assertEquals("7", sdk.getParam("id"));
        // Copied into a TreeMap so the printed order is stable.
        assertEquals("{from=ad, id=7}", new TreeMap<>(sdk.getParams()).toString());
    }

    @Test
    public void linksWithoutTheirCallbackGoToTheDefault() {
        // No callback is registered for "other", so the default gets it.
        sdk().router(Uri.parse("demo://other?x=1&mw_mk=other"));
        JMlinkInterfaceImpl sdk = sdk();
        sdk.unregister("product");
        sdk.router(PRODUCT);
        sdk = sdk();
        sdk.unregister("product");
        // With neither callback left, the third route records nothing, which is why only two
        // entries are expected.
        sdk.unregisterDefault();
        sdk.router(PRODUCT);
        assertEquals(Arrays.asList("default {x=1} demo://other?x=1", "default {from=ad, id=7} demo://product?id=7"), routed);
    }

    @Test
    public void registerBeforeInitAnswersWithNullsAndNullsAfterInitThrow() {
        JMlinkInterfaceImpl early = new JMlinkInterfaceImpl();
        // Before init, register and registerDefault answer at once with null params and a null
        // Uri.
        early.register("product", record("product"));
        early.registerDefault(record("default"));
        assertFalse(early.needRouter());
        assertEquals(Arrays.asList("product null null", "default null null"), routed);
        JMlinkInterfaceImpl sdk = sdk();
        // After init, null keys and callbacks are rejected with JMLinkException.
        assertThrows(JMLinkException.class, () -> sdk.register(null, record("x")));
        assertThrows(JMLinkException.class, () -> sdk.register("x", null));
        assertThrows(JMLinkException.class, () -> sdk.registerDefault(null));
    }

    @Test
    public void responseGetsTheRoutedLink() {
        JMLinkResponseObj[] got = new JMLinkResponseObj[1];
        new JMlinkInterfaceImpl().register(r -> got[0] = r);
        // Before init the response callback is called at once with source UNKNOWN.
        assertEquals(JMLinkResponseObj.Source.UNKNOWN, got[0].source);

        JMlinkInterfaceImpl sdk = new JMlinkInterfaceImpl();
        sdk.init(app());
        sdk.register(r -> got[0] = r);
        sdk.router(PRODUCT);
        assertEquals(PRODUCT, got[0].uri);
        // Unlike the keyed callbacks' params, paramMap keeps mw_mk.
        assertEquals("{from=ad, id=7, mw_mk=product}", new TreeMap<>(got[0].paramMap).toString());
        assertEquals(JMLinkResponseObj.Source.SCHEME, got[0].source);
        assertEquals(JMLinkResponseObj.Type.Open, got[0].type);
    }

    @Test
    public void appLinksAreRoutedLocallyWithLinkTag1AndWithLinkTag4AndASignKey() {
        // With the default config this https host is routed locally.
        sdk().router(Uri.parse("https://jm.example.com/p?id=7&mw_mk=product"));
        // With linkTag 4, a host from another domain is routed too when the link has mw_slk.
        saveConfig("{\"status\":200,\"schemeTag\":1,\"linkTag\":4}");
        sdk().router(Uri.parse("https://other.example.org/p?id=8&mw_mk=product&mw_slk=s"));
        assertEquals(Arrays.asList("product {id=7} https://jm.example.com/p?id=7",
                "product {id=8} https://other.example.org/p?id=8"), routed);
    }

    @Test
    public void debugModeShowsDebugLines() {
        JMlinkInterfaceImpl sdk = new JMlinkInterfaceImpl();
        sdk.setDebugMode(true);
        // Debug mode set before init makes init log debug lines under the JMlinkInterfaceImpl tag.
        sdk.init(app());
        assertTrue(debugLines() > 0);
        ShadowLog.clear();
        sdk.setDebugMode(false);
        sdk.router(PRODUCT);
        // Once debug mode is off, routing logs no debug lines.
        assertEquals(0, debugLines());
    }

    private static long debugLines() {
        return ShadowLog.getLogsForTag("JMlinkInterfaceImpl").stream().filter(l -> l.type == Log.DEBUG).count();
    }

    @Test
    public void replayAlwaysFails() {
        String[] got = new String[1];
        sdk().replay(new ReplayCallback() {
            @Override
            public void onFailed() {
                got[0] = "failed";
            }

            @Override
            public void onSuccess() {
                got[0] = "success";
            }
        });
        // Checked without waiting, so onFailed runs before replay returns.
        assertEquals("failed", got[0]);
    }
}
