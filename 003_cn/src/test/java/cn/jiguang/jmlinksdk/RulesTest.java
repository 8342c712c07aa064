/*
 * Checks the rules routing depends on: UriParser's link splitting, query decoding and
 * path-template matching, CommonUtils.matchDomain's host matching, and
 * ConfigUtils.needFetchConfig's decision to fetch.
 */
package cn.jiguang.jmlinksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cn.jiguang.jmlinksdk.core.UriParser;
import cn.jiguang.jmlinksdk.models.JMLinkResult;
import cn.jiguang.jmlinksdk.models.PreDealResult;
import cn.jiguang.jmlinksdk.models.response.SdkConfigResponse;
import cn.jiguang.jmlinksdk.utils.CommonUtils;
import cn.jiguang.jmlinksdk.utils.ConfigUtils;
import cn.jiguang.jmlinksdk.utils.SdkStorage;

import org.junit.Test;

import java.util.TreeMap;

/** The rules that routing rests on: link parsing, domain matching and when to fetch the config. */
public class RulesTest extends SdkTestCase {

    @Test
    public void linksAreSplitIntoTheirRealUriAndParams() {
        PreDealResult result = new PreDealResult();
        UriParser.preDeal(Uri.parse("demo://a/b?x=1&mw_mk=k&x=2&mw_dynp=%7B%22d%22%3A1%7D&mw_cp=not-json"), result);
        // mw_ parameters are stripped while both x values stay in order.
        assertEquals("demo://a/b?x=1&x=2", result.realUri.toString());
        // mw_dynp is decoded as JSON; mw_cp is not JSON, so cpParams stays null.
        assertEquals("{d=1}", result.dynpParams.toString());
        assertNull(result.cpParams);
        // "+" becomes a space, a key without "=" gets "", and %2B%26 decodes to "+&".
        assertEquals("{a=x y, b=, c=+&}", new TreeMap<>(UriParser.parseQuery("a=x+y&b&c=%2B%26")).toString());

        Uri template = Uri.parse("demo://product/:id/detail");
        // The ":id" segment captures 42, and the query param s joins it.
        JMLinkResult match = UriParser.parseWithDeepLink(Uri.parse("demo://product/42/detail?s=1"), template, "k", "k");
        assertTrue(match.flag);
        assertEquals("{id=42, s=1}", new TreeMap<>(match.params).toString());
        // A different literal segment, a different host or a missing segment each fail the match.
        assertFalse(UriParser.parseWithDeepLink(Uri.parse("demo://product/42/other"), template, "k", "k").flag);
        assertFalse(UriParser.parseWithDeepLink(Uri.parse("demo://shop/42/detail"), template, "k", "k").flag);
        assertFalse(UriParser.parseWithDeepLink(Uri.parse("demo://product/42"), template, "k", "k").flag);
    }

    @Test
    public void hostsMatchTheirDomainAndItsSubdomainsOnly() {
        assertTrue(CommonUtils.matchDomain("example.com", "example.com"));
        assertTrue(CommonUtils.matchDomain("a.b.example.com", "*.example.com"));
        // A shared suffix without a dot boundary, or the domain followed by more labels, does not
        // match.
        assertFalse(CommonUtils.matchDomain("badexample.com", "example.com"));
        assertFalse(CommonUtils.matchDomain("example.com.evil.org", "example.com"));
    }

    @Test
    public void theConfigIsFetchedWhenMissingOldOrFromAnotherVersion() {
        SdkConfigResponse config = ConfigUtils.defaultConfig();
        saveConfig("{}");
        // A null config needs a fetch; a fresh one saved by saveConfig does not.
        assertTrue(ConfigUtils.needFetchConfig(null));
        assertFalse(ConfigUtils.needFetchConfig(config));
        // Backdates the fetch time by 2*24*60*60 = 172800 units of CommonUtils.currentTime.
        SdkStorage.getInstance().saveConfigTime(CommonUtils.currentTime() - 2 * 24 * 60 * 60);
        assertTrue(ConfigUtils.needFetchConfig(config));
        saveConfig("{}");
        // A stored version other than "1.2.7", the one saveConfig writes, forces a fetch.
        SdkStorage.getInstance().saveSdkVersion("1.2.5");
        assertTrue(ConfigUtils.needFetchConfig(config));
    }
}
