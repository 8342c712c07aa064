/*
 * Exercises deferred deep links against the stub server: a landing-page click is posted first,
 * then a fresh SDK finds the link through the clipboard, a "jmlink:" code or a server replay
 * matched by device model. It checks first-launch routing and install reporting, checkYYB's
 * success and failure answers, the enabledClip switch, and that a clipboard code is read only when
 * the app returns to the foreground. Each sdk() call builds and initializes a new instance.
 */
package cn.jiguang.jmlinksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import cn.jiguang.jmlinksdk.api.JMLinkResponseObj;
import cn.jiguang.jmlinksdk.api.YYBCallback;
import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;
import cn.jiguang.jmlinksdk.utils.ConfigUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Deferred deep links: the clipboard, codes and replays of landing-page clicks. */
public class DeferredTest extends SdkTestCase {

    /**
     * Callback outcomes as "name success" or "name failed", in arrival order.
     */
    private final List<String> yyb = new ArrayList<>();

    private ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void setClip(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("link", text));
    }

    private YYBCallback yyb(String name) {
        return new YYBCallback() {
            @Override
            public void onFailed() {
                yyb.add(name + " failed");
            }

            @Override
            public void onSuccess() {
                yyb.add(name + " success");
            }
        };
    }

    private static String click(String url, String model) throws Exception {
        // Registers a click for the link and device model with the stub and returns the code the
        // stub assigns to it.
        return post("click", "{\"url\":\"" + url + "\",\"model\":\"" + model + "\"}").getString("code");
    }

    private static boolean installEvent(String wakeId, String installType) {
        JsonObject event = receivedEvent(wakeId);
        // True once the stub has received an event for this wakeId whose action is "mi" and whose
        // "it" field equals the expected install type, such as "clip" or "replay".
        return event != null && event.get("action").getAsString().equals("mi") && event.get("it").getAsString().equals(installType);
    }

    @Test
    public void firstLaunchRoutesAClipboardLinkAndReportsIt() throws Exception {
        // mw_wid=d1 is the value the reported event carries as its wakeId.
        String link = "demo://product?id=7&mw_mk=product&mw_wid=d1";
        click(link, "clip-test");
        setClip(link);
        JMlinkInterfaceImpl sdk = sdk();
        JMLinkResponseObj[] got = new JMLinkResponseObj[1];
        sdk.register(r -> got[0] = r);
        // The clipboard link is routed before deferredRouter returns, so routed is checked right
        // away, while the report is only awaited.
        sdk.deferredRouter();
        assertEquals(Arrays.asList("product {id=7} demo://product?id=7"), routed);
        assertEquals(JMLinkResponseObj.Type.Installation, got[0].type);
        await(() -> installEvent("d1", "clip"));
        // A replay request for the same model now gets 404, showing the click was consumed.
        assertEquals("the click was used up", 404, post("replay", "{\"model\":\"clip-test\"}").getInt("status"));

        setClip(link);
        sdk().deferredRouter();
        assertEquals("not on a later launch", 1, routed.size());
        // routerV2 with a Uri routes it directly, adding the id=8 entry.
        sdk().routerV2(Uri.parse("demo://product?id=8&mw_mk=product"));
        setClip("demo://product?id=9&mw_mk=product&mw_ot=1000");
        // The clip carries mw_ot=1000 and the callback is expected to fail; no id=9 route appears.
        sdk().checkYYB(yyb("expired"));
        assertEquals(Arrays.asList("product {id=7} demo://product?id=7", "product {id=8} demo://product?id=8"), routed);
        assertEquals(Arrays.asList("expired failed"), yyb);
    }

    @Test
    public void firstLaunchResolvesAClipboardCode() throws Exception {
        // The clipboard holds only "jmlink:" plus the code, so the SDK must ask the server for the
        // link; hence the await.
        setClip("jmlink:" + click("demo://product?id=8&mw_mk=product", "code-test"));
        sdk().deferredRouter();
        await(() -> routed.size() == 1);
        assertEquals("product {id=8} demo://product?id=8", routed.get(0));
    }

    @Test
    public void withoutAClipReplayAndRouterV2RouteTheClickedLink() throws Exception {
        // No clipboard is set, so deferredRouter falls back to a replay, reported with install
        // type "replay".
        post("click", "{\"url\":\"demo://product?id=9&mw_mk=product&mw_wid=r1\"}");
        sdk().deferredRouter();
        await(() -> installEvent("r1", "replay"));
        post("click", "{\"url\":\"demo://product?id=10&mw_mk=product\"}");
        // A config with clip and replay enabled lets routerV2 with a null Uri fetch the second
        // click.
        saveConfig("{\"status\":200,\"schemeTag\":1,\"linkTag\":1,\"clip\":1,\"replay\":1}");
        sdk().routerV2(null);
        await(() -> routed.size() == 2);
        assertEquals(Arrays.asList("product {id=9} demo://product?id=9", "product {id=10} demo://product?id=10"), routed);
    }

    @Test
    public void checkYYBTellsWhetherAReplayRouted() throws Exception {
        // Replays with this device's model until the stub stops answering 200, so no earlier click
        // can make checkYYB succeed.
        while (post("replay", "{\"model\":\"" + Build.MODEL + "\"}").getInt("status") == 200) {
            // Uses up the clicks that other tests left.
        }
        JMlinkInterfaceImpl sdk = sdk();
        sdk.checkYYB(yyb("first"));
        // Starts while the first check may still be running; both are expected to fail.
        sdk.checkYYB(500, yyb("while running"));
        await(() -> yyb.size() == 2);
        sdk.checkYYB(yyb("reused"));

        saveConfig("{\"status\":200,\"schemeTag\":1,\"linkTag\":1,\"clip\":1,\"replay\":1}");
        post("click", "{\"url\":\"demo://product?id=11&mw_mk=product\"}");
        sdk().checkYYB(yyb("replayed"));
        await(() -> yyb.size() == 4);
        setClip("jmlink:unknown");
        sdk().checkYYB(yyb("unknown code"));
        await(() -> yyb.size() == 5);
        // Nothing listens on port 1, so the request fails; pointAtStub restores the server
        // property before the next test.
        System.setProperty(ConfigUtils.SERVER_PROPERTY, "http://localhost:1");
        sdk().checkYYB(yyb("server down"));
        await(() -> yyb.size() == 6);
        assertEquals(Arrays.asList("first failed", "while running failed", "reused failed", "replayed success",
                "unknown code failed", "server down failed"), yyb);
    }

    @Test
    public void enabledClipDecidesWhetherTheClipboardIsRead() throws Exception {
        setClip("demo://product?id=1&mw_mk=product");
        post("click", "{\"url\":\"demo://product?id=2&mw_mk=product\"}");
        JMlinkInterfaceImpl sdk = sdk();
        // With the clipboard off, the pending click id=2 is routed instead and the clip stays
        // untouched.
        sdk.enabledClip(false);
        sdk.deferredRouter();
        await(() -> routed.size() == 1);
        assertTrue(clipboard().hasPrimaryClip());

        sdk = sdk();
        sdk.enabledClip(false);
        sdk.checkYYB(yyb("clip off, replay off"));
        sdk = sdk();
        // With the clipboard on, checkYYB routes the clip id=1 and succeeds.
        sdk.enabledClip(true);
        sdk.checkYYB(yyb("clip on"));
        assertEquals(Arrays.asList("product {id=2} demo://product?id=2", "product {id=1} demo://product?id=1"), routed);
        assertEquals(Arrays.asList("clip off, replay off failed", "clip on success"), yyb);
    }

    @Test
    public void aCodeIsReadOnceEachTimeTheAppComesToTheForeground() throws Exception {
        String code = click("demo://product?id=5&mw_mk=product", "foreground-test");
        sdk();
        setClip("jmlink:" + code);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        await(() -> routed.size() == 1);
        assertEquals("product {id=5} demo://product?id=5", routed.get(0));

        setClip("jmlink:" + code);
        // A second activity starting while the first is still running does not read the clipboard
        // again.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(clipboard().hasPrimaryClip());
        second.pause().stop();
        first.pause().stop();
        // After both activities stop, the next one counts as a return to the foreground and
        // consumes the clip.
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(clipboard().hasPrimaryClip());
    }
}
