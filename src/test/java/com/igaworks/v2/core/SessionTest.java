package com.igaworks.v2.core;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class SessionTest {
    @Test
    public void resumeAndPauseGiveSessionEventsUploadedInBulk() throws Exception {
        Host.waitForInit();
        SessionManager.getInstance().setSessionTimeout(1000);
        ActivityController<HostActivity> activity = Robolectric.buildActivity(HostActivity.class).setup();

        JSONObject start = Host.received("start_session", 20).get(0);
        assertTrue(Host.server.eventPaths().get(Host.server.events().indexOf(start)).startsWith("/api/v1/event/bulk/"));
        String sessionId = start.getString("session_id");

        AbxDatabase database = AbxController.getInstance().getDatabase();
        Host.waitFor("store trimmed", 10, () -> database.getCachedEventCount() == 0);
        // A resume within the timeout keeps the session.
        activity.pause();
        activity.resume();
        Thread.sleep(1500);
        assertEquals(0, database.getCachedEventCount());
        activity.pause();
        JSONObject end = Host.received("end_session", 20).get(0);
        assertEquals(sessionId, end.getString("session_id"));
        activity.resume();
        Host.waitFor("second start_session", 20, () -> Host.server.events("start_session").size() == 2);
        Host.waitFor("store trimmed again", 10, () -> database.getCachedEventCount() == 0);
    }
}
