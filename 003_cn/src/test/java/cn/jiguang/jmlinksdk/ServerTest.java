/*
 * Tests JMlinkInterfaceImpl against a local HTTP server, covering config fetching and caching in
 * SdkStorage, routing that asks the server depending on schemeTag, linkTag and the remote flag,
 * and event reporting. The SDK works asynchronously, so each check first waits with await for the
 * stored value or routed entry it needs. Routed entries are compared as "key {params} uri"
 * strings. Tests that set ConfigUtils.SERVER_PROPERTY to DEAD_SERVER make the SDK's requests fail.
 */
package cn.jiguang.jmlinksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Build;

import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;
import cn.jiguang.jmlinksdk.utils.CommonUtils;
import cn.jiguang.jmlinksdk.utils.ConfigUtils;
import cn.jiguang.jmlinksdk.utils.SdkStorage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** The SDK's jobs against the server stand-in: config, remote routing and events. */
public class ServerTest extends SdkTestCase {

    /**
     * Port 1 on localhost normally has no listener, so every request to this address fails.
     */
    private static final String DEAD_SERVER = "http://localhost:1";

    @Test
    public void initFetchesAndSavesTheConfigThenUsesTheSavedOne() throws Exception {
        // A null context makes init return false before any fetch starts.
        assertFalse(new JMlinkInterfaceImpl().init(null));
        sdk();
        SdkStorage storage = SdkStorage.getInstance();
        // The config is fetched in the background, so the test waits until a non-empty config has
        // been saved.
        await(() -> !storage.getSdkConfig().isEmpty());
        assertEquals("1.2.7", storage.getSdkVersion());
        // The save time must be within 5 of CommonUtils.currentTime's units of now, which shows
        // the fetch just happened.
        assertTrue(CommonUtils.currentTime() - storage.getConfigTime() <= 5);
        JSONObject saved = new JSONObject(storage.getSdkConfig());
        assertEquals("demo://product/:id", new JSONObject(storage.getDplsConfig()).getJSONArray("DPLs").getJSONObject(0).getString("dp"));

        // The saved config is overwritten with schemeTag 3, and a later routing is expected to use
        // it unchanged.
        storage.saveSdkConfig(saved.put("schemeTag", 3).toString());
        sdk().router(Uri.parse("demo://go?mw_slk=AbC123"));
        await(() -> !routed.isEmpty());
        assertEquals("product {id=7} demo://product?id=7", routed.get(0));
        // If the second sdk() call had fetched the config again, the server's config would have
        // replaced schemeTag 3.
        assertEquals("not fetched again", 3, new JSONObject(storage.getSdkConfig()).getInt("schemeTag"));
    }

    @Test
    public void failedFetchSetsTheRemoteFlagAndRoutingGoesOnWithTheDefaultConfig() {
        System.setProperty(ConfigUtils.SERVER_PROPERTY, DEAD_SERVER);
        JMlinkInterfaceImpl sdk = sdk();
        // The remote flag becomes non-empty only after the failed fetch, so routing starts only
        // after that point.
        await(() -> !SdkStorage.getInstance().getRemoteFlag().isEmpty());
        sdk.router(Uri.parse("https://jm.example.com/p?id=7&mw_mk=product"));
        // mw_mk picks the "product" route and is removed from both the params and the uri that
        // reach the callback.
        assertEquals(Arrays.asList("product {id=7} https://jm.example.com/p?id=7"), routed);
    }

    @Test
    public void schemeTags2And3AskTheServer() {
        saveConfig("{\"status\":200,\"schemeTag\":3,\"linkTag\":1}");
        sdk().router(Uri.parse("demo://go?mw_slk=AbC123&x=1"));
        sdk().router(Uri.parse("demo://go?mw_slk=unknown"));
        // Waiting here makes the first two routings finish before the config is replaced below.
        await(() -> routed.size() == 2);
        saveConfig("{\"status\":200,\"schemeTag\":2,\"linkTag\":1}");
        sdk().router(Uri.parse("demo://product?id=9&mw_mk=product&mw_remote=0"));
        sdk().router(Uri.parse("demo://go/promo"));
        await(() -> routed.size() == 4);
        // Under schemeTag 3 the server's target keeps the link's other query part (x=1), and an
        // unknown mw_slk falls to the default route with null. Under schemeTag 2 the mw_remote=0
        // link is routed as written, and the plain link takes the server's answer.
        assertEquals(Arrays.asList("product {id=7, x=1} demo://product?id=7&x=1", "default {} null",
                "product {id=9} demo://product?id=9", "default {from=remote} demo://promo?from=remote"), routed);
    }

    @Test
    public void appLinkTagsAskTheServerForKnownDomainsOrWhenTheLastFetchFailed() {
        // linkTag 3 sends an app link on any domain to the server.
        saveConfig("{\"status\":200,\"schemeTag\":1,\"linkTag\":3}");
        sdk().router(Uri.parse("https://any.example.net/AbC123?x=1"));
        await(() -> routed.size() == 1);
        saveConfig("{\"status\":200,\"schemeTag\":1,\"linkTag\":4,\"domains\":[\"*.example.com\"]}");
        sdk().router(Uri.parse("https://jm.example.com/AbC123"));
        await(() -> routed.size() == 2);
        // example.org does not match "*.example.com", so this link goes to the default route with
        // a null uri.
        sdk().router(Uri.parse("https://example.org/AbC123"));
        // Setting the remote flag to "1", as a failed fetch would, makes the same unmatched domain
        // ask the server.
        SdkStorage.getInstance().saveRemoteFlag("1");
        sdk().router(Uri.parse("https://example.org/AbC123"));
        await(() -> routed.size() == 4);
        assertEquals(Arrays.asList("product {id=7, x=1} demo://product?id=7&x=1", "product {id=7} demo://product?id=7",
                "default {} null", "product {id=7} demo://product?id=7"), routed);
    }

    @Test
    public void routedLinksReportEventsAndUnsentOnesGoWithTheNext() {
        // mw_wid sets the wake id that event() uses to find the report. mw_dynp is URL-encoded
        // JSON and is expected back decoded.
        sdk().router(Uri.parse("demo://product?id=7&mw_mk=product&mw_slk=s1&mw_ck=c1&mw_tk=t1&mw_wid=w1"
                + "&mw_dynp=%7B%22k%22%3A%22v%22%7D"));
        JsonObject event = event("w1");
        assertEquals("mv", event.get("action").getAsString());
        assertEquals("{\"id\":\"7\"}", event.get("ps").toString());
        assertEquals("{\"k\":\"v\"}", event.get("dynp").toString());
        JsonObject p = event.getAsJsonObject("p");
        assertEquals("product s1 c1 t1", p.get("mw_mk").getAsString() + " " + p.get("mw_slk").getAsString() + " "
                + p.get("mw_ck").getAsString() + " " + p.get("mw_tk").getAsString());
        // fsApp is 1 on this first report and 0 on the w3 report below.
        assertEquals(1, event.get("fsApp").getAsInt());
        assertEquals(Build.MODEL, event.getAsJsonObject("deviceInfo").get("model").getAsString());

        System.setProperty(ConfigUtils.SERVER_PROPERTY, DEAD_SERVER);
        // This report is sent while the server cannot be reached. The test expects it to be kept
        // and sent along with the next one.
        sdk().router(Uri.parse("demo://product?id=7&mw_mk=product&mw_wid=w2"));
        System.setProperty(ConfigUtils.SERVER_PROPERTY, SERVER);
        sdk().router(Uri.parse("demo://product?id=7&mw_mk=product&mw_wid=w3"));
        assertEquals(0, event("w3").get("fsApp").getAsInt());
        event("w2");
        // Once w2 has arrived, the stored queue of unsent events must be empty.
        await(() -> SdkStorage.getInstance().getEvents().equals("[]"));
    }

    /**
     * Waits until an event with this wake id has been received, then looks it up again to return
     * it, because await only takes a condition.
     */
    private static JsonObject event(String wakeId) {
        await(() -> receivedEvent(wakeId) != null);
        return receivedEvent(wakeId);
    }
}
