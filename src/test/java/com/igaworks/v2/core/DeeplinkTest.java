/*
 * Opens links through the default deeplink activity and checks what it forwards, reports and calls
 * back. A tracked link goes to the app's activity with its abx_tid parameter removed, reaches the
 * listener in full, and is uploaded as a deeplink_open event. An untracked link is only forwarded.
 * A redirect whose target cannot start falls back to the launch activity with no data.
 */
package com.igaworks.v2.core;

import android.content.Intent;
import android.net.Uri;

import com.igaworks.v2.core.application.AbxDefaultDeeplinkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class DeeplinkTest {
    /**
     * Builds and sets up the deeplink activity for a VIEW intent on the link, requires that it
     * finished itself, and returns the next intent it started, which is the forward target.
     */
    private static Intent open(String link) {
        AbxDefaultDeeplinkActivity activity = Robolectric.buildActivity(AbxDefaultDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTrackedLinkIsReportedAndForwardedWithoutTheTrackingParameters() throws Exception {
        Host.startApp();
        List<String> heard = new CopyOnWriteArrayList<>();
        AbxController.getInstance().setDeeplinkListener(heard::add);

        Intent forwarded = open("myapp://item/5?abx_tid=t-1&color=red");
        assertEquals(HostActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("myapp://item/5?color=red", forwarded.getData().toString());
        // The listener gets the link as it arrived, tracking parameter included, while the
        // forwarded data above has it removed.
        assertEquals("myapp://item/5?abx_tid=t-1&color=red", heard.get(0));
        JSONObject param = Host.received("deeplink_open", 15).get(0).getJSONObject("param");
        assertEquals("t-1_s", param.getString("abx:deeplink_adkey"));
        assertEquals("myapp://item/5?abx_tid=t-1&color=red_s", param.getString("abx:deeplink_payload"));

        // A link without tracking parameters is forwarded but reports nothing.
        assertEquals("myapp://item/6?color=blue", open("myapp://item/6?color=blue").getData().toString());
        // The untracked link has no event to wait for, so the test sleeps and then checks that
        // neither the listener nor the server got a second entry.
        Thread.sleep(1500);
        assertEquals(1, heard.size());
        assertEquals(1, Host.server.events("deeplink_open").size());

        // A redirect that cannot start opens the launch activity (the host checks activities, as a device does).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The intent names a redirect class. With activity checks on, the test expects starting it
        // to fail, and expects the launch activity to open with no link data instead.
        Intent broken = new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://item/7?abx_tid=t-2"))
                .setClassName(RuntimeEnvironment.getApplication(), "com.igaworks.v2.core.BrokenRedirectDeeplink");
        Intent launch = shadowOf(Robolectric.buildActivity(AbxDefaultDeeplinkActivity.class, broken).setup().get()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), launch.getComponent().getClassName());
        assertNull(launch.getData());
    }
}
