package cn.jiguang.jmlinksdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jiguang.jmlinksdk.api.JMLinkCallback;
import cn.jiguang.jmlinksdk.base.SdkBootstrap;
import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;
import cn.jiguang.jmlinksdk.core.clip.ClipboardReader;
import cn.jiguang.jmlinksdk.utils.CommonUtils;
import cn.jiguang.jmlinksdk.utils.ConfigUtils;
import cn.jiguang.jmlinksdk.utils.SdkStorage;
import com.google.gson.JsonObject;
import jmlinkstub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the server stand-in once for all tests, with jmlink.server pointing at it, and records what
 * the SDK's callbacks get.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static final StubServer STUB;
    protected static final String SERVER;

    static {
        try {
            STUB = new StubServer("../stubs/jmlink.json");
            SERVER = "http://localhost:" + STUB.start(0).getAddress().getPort();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** What the callbacks got: "key {params} uri", in order. */
    protected final List<String> routed = new ArrayList<>();

    @Before
    public void pointAtStub() {
        System.setProperty(ConfigUtils.SERVER_PROPERTY, SERVER);
        ClipboardReader.reset();
    }

    /** Lets this test's requests end before the next test's app replaces the SDK's context. */
    @After
    public void drainWorker() throws InterruptedException {
        SdkBootstrap.load();
        CountDownLatch done = new CountDownLatch(1);
        SdkBootstrap.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected JMLinkCallback record(final String key) {
        return (params, uri) -> routed.add(key + " " + (params == null ? null : new TreeMap<>(params)) + " " + uri);
    }

    /** A new initialized SDK with the "product" and default callbacks recorded. */
    protected JMlinkInterfaceImpl sdk() {
        JMlinkInterfaceImpl sdk = new JMlinkInterfaceImpl();
        sdk.init(app());
        sdk.register("product", record("product"));
        sdk.registerDefault(record("default"));
        return sdk;
    }

    /** Saves a fresh config, as a fetch by this SDK version would. */
    protected void saveConfig(String json) {
        JMlinkInterfaceImpl.appContext = app();
        SdkStorage.getInstance().saveSdkConfig(json);
        SdkStorage.getInstance().saveConfigTime(CommonUtils.currentTime());
        SdkStorage.getInstance().saveSdkVersion("1.2.7");
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first event with this wakeId that the stand-in received, or null. */
    protected static JsonObject receivedEvent(String wakeId) {
        for (JsonObject event : new ArrayList<>(STUB.events)) {
            if (event.has("wakeId") && event.get("wakeId").getAsString().equals(wakeId)) {
                return event;
            }
        }
        return null;
    }

    /** A request to the stand-in as a landing page makes it. */
    protected static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
