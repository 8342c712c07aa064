/*
 * Checks that activities marked with JMLinkRouter are started for their keys and the one marked
 * MLinkDefaultRouter for all other links. It also checks that nothing registers before init and
 * that a registered callback wins over an annotated activity.
 */
package cn.jiguang.jmlinksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import cn.jiguang.jmlinksdk.api.annotation.JMLinkRouter;
import cn.jiguang.jmlinksdk.api.annotation.MLinkDefaultRouter;
import cn.jiguang.jmlinksdk.core.AnnotationRegistry;
import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;

import org.junit.Test;

import java.util.Arrays;

/** Routing to the Activities that @JMLinkRouter and @MLinkDefaultRouter name. */
public class AnnotationTest extends SdkTestCase {

    @JMLinkRouter(keys = {"detail", "item"})
    public static class DetailActivity extends Activity {
    }

    @MLinkDefaultRouter
    public static class HomeActivity extends Activity {
    }

    private JMlinkInterfaceImpl annotated() {
        JMlinkInterfaceImpl sdk = new JMlinkInterfaceImpl();
        sdk.init(app());
        sdk.registerWithAnnotation();
        return sdk;
    }

    private String started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Drops everything up to the last "$", so "...AnnotationTest$DetailActivity" prints as
        // "DetailActivity", followed by the extras Bundle.
        return intent.getComponent().getClassName().replaceAll(".*\\$", "") + " " + intent.getExtras();
    }

    @Test
    public void annotatedActivitiesAreStartedForTheirKeysAndAsTheDefault() {
        // The router map is static, so it is emptied first to keep other tests' registrations out.
        AnnotationRegistry.getRouterMap().clear();
        // Adds both activities to the shadow package manager so starting them can resolve.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(app(), DetailActivity.class));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(app(), HomeActivity.class));
        new JMlinkInterfaceImpl().registerWithAnnotation();
        assertTrue("nothing before init", AnnotationRegistry.getRouterMap().isEmpty());

        // mw_mk=item matches one of DetailActivity's keys; the extras carry id but not mw_mk.
        annotated().router(Uri.parse("demo://detail?id=3&mw_mk=item"));
        assertEquals("DetailActivity Bundle[{id=3}]", started());
        annotated().router(Uri.parse("demo://x?a=1&mw_mk=unknown"));
        assertEquals("HomeActivity Bundle[{a=1}]", started());
        // With no query the default activity starts with no extras at all.
        annotated().router(Uri.parse("demo://x"));
        assertEquals("HomeActivity null", started());

        JMlinkInterfaceImpl sdk = annotated();
        // The keyed callback takes the link, so no activity is started.
        sdk.register("detail", record("detail"));
        sdk.router(Uri.parse("demo://detail?id=4&mw_mk=detail"));
        assertEquals(Arrays.asList("detail {id=4} demo://detail?id=4"), routed);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
