/*
 * Runs under Robolectric. It checks that initializing the facade with an MWConfiguration built on
 * the test application leaves JMLinkAPI reporting needRouter true, and that getSDKVersion answers
 * "1.2.5". It also checks that both user-agent lookups return empty strings while logging exactly
 * two "not supported" messages under tag VelteLioSDK.
 */
package cn.veltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VelteLioSDKTest {

    @Test
    public void facadeInitializesTheSdkAndAnswersVersion125() {
        VelteLioSDK.initSDK(new MWConfiguration(RuntimeEnvironment.getApplication()));
        assertTrue(JMLinkAPI.getInstance().needRouter());
        assertEquals("1.2.5", VelteLioSDK.getSDKVersion());
        // Clearing here makes the count of two cover only the two user-agent calls, not anything
        // logged during init.
        ShadowLog.clear();
        assertEquals("", VelteLioSDK.getUserAgent("https://example.com"));
        assertEquals("", VelteLioSDK.getUserAgentWithMWKey("https://example.com", "key"));
        assertEquals(2, ShadowLog.getLogsForTag("VelteLioSDK").stream().filter(l -> l.msg.contains("not supported")).count());
    }
}
