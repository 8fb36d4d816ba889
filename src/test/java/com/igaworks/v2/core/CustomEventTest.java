/*
 * Drives a custom event from the tracking call through the local store to the test server,
 * checking its stored group and its level parameter. It then writes a banned list into the served
 * config, syncs, and checks that a banned custom event and a banned invite never reach the server
 * while an unbanned event does. Each flush runs only after a wait on the store's cached count, so
 * the event is stored before the upload is forced.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.eventbus.event.AbxEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class CustomEventTest {
    /**
     * Every event tracked here carries level 5 and the CUSTOM category, so only the name differs
     * between calls.
     */
    private static void track(String name) throws Exception {
        AbxController.getInstance().trackEvent(new AbxEvent(name, new JSONObject().put("level", 5),
                System.currentTimeMillis(), AbxEvent.EventCategory.CUSTOM));
    }

    @Test
    public void customEventsGoInTheCustomGroupAndBannedEventsAreDropped() throws Exception {
        Host.startApp();
        track("boss_defeated");
        Host.waitFor("custom event stored", 10, () -> AbxController.getInstance().getDatabase().getCachedEventCount() == 1);
        assertEquals("custom", AbxController.getInstance().getDatabase().getString("pre_evt_group"));
        AbxController.getInstance().flushEvents();
        JSONObject custom = Host.received("boss_defeated", 15).get(0);
        assertEquals("custom", custom.getString("group"));
        assertEquals(5, custom.getJSONObject("param").getInt("level"));

        Host.waitFor("store emptied", 10, () -> AbxController.getInstance().getDatabase().getCachedEventCount() == 0);
        // The list has two entries, so the wait below for a length of 2 shows that the whole list
        // was read after the sync.
        Files.writeString(Host.config, "{\"white\":[\"custom:banned_one\",\"abx:invite\"]}");
        AbxController.getInstance().syncWithServer();
        Host.waitFor("banned list applied", 10, () -> RemoteConfig.bannedEvents.length() == 2);
        track("banned_one");
        AbxCommon.invite(new AdBrixRm.CommonInviteChannel("Line"));
        track("kept_one");
        // After three calls the test waits for one stored event, expecting kept_one; the server
        // checks at the end show that the other two never arrived.
        Host.waitFor("kept event stored", 10, () -> AbxController.getInstance().getDatabase().getCachedEventCount() == 1);
        AbxController.getInstance().flushEvents();
        Host.received("kept_one", 15);
        assertTrue(Host.server.events("banned_one").isEmpty());
        assertTrue(Host.server.events("invite").isEmpty());
    }
}
