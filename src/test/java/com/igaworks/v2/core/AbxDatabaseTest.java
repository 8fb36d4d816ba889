/*
 * Exercises AbxDatabase on Robolectric's SQLite. The tests cover the kv round trip through put,
 * putLong and putString, the oldest-first event queue and its trimming by position, and
 * notification selection by stacking flag and state, followed by deletion by event id.
 */
package com.igaworks.v2.core;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbxDatabaseTest {
    private final AbxDatabase database = AbxDatabase.getInstance(RuntimeEnvironment.getApplication(), null);

    @Test
    public void keysWrittenByPutAndPutLongReadBackAsLongsAndAbsentKeysAreNull() {
        assertNull(database.getString("user_id"));
        assertNull(database.getLong("isFirstOpen"));
        // put and putLong write the same row, so the second write replaces the first.
        database.put("isFirstOpen", 1L);
        assertEquals(Long.valueOf(1), database.getLong("isFirstOpen"));
        database.putLong("isFirstOpen", 2L);
        assertEquals(Long.valueOf(2), database.getLong("isFirstOpen"));
        // A null value stores SQL NULL, which reads back as null, just like an absent key.
        database.putString("user_id", null);
        assertNull(database.getString("user_id"));
    }

    @Test
    public void eventsComeOldestFirstUpToTheBoundAndTrimFromTheOldest() throws Exception {
        for (int i = 1; i <= 5; i++) database.insertEvent(new JSONObject().put("n", i).toString());
        // A negative bound (no insert yet in this process) reads rows of earlier processes too.
        List<JSONObject> events = database.getEvents(-1, 3);
        assertEquals(3, events.size());
        assertEquals(1, events.get(0).getInt("n"));
        // The third oldest id from findTrimEventId is the id of the last row getEvents returned.
        assertEquals(events.get(2).getLong("event_id"), database.findTrimEventId(3));
        // Bounding by the second event's id returns exactly two rows, even though the limit is 60.
        assertEquals(2, database.getEvents(events.get(1).getLong("event_id"), 60).size());

        // Deleting up to the second oldest id removes two of the five rows and leaves n=3 to 5.
        database.deleteEventsUpTo(database.findTrimEventId(2));
        assertEquals(3, database.getPendingEventCount());
        assertEquals(3, database.getEvents(-1, 60).get(0).getInt("n"));
        // Only three rows remain, so there is no fourth oldest.
        assertEquals(-1, database.findTrimEventId(4));
    }

    @Test
    public void notificationsAreSelectedByStateAndDeletedByEventId() throws Exception {
        database.insertNotification("t1", "c1", 7, 1000L, 1);
        database.insertNotification("t2", "c2", 8, 2000L, 0);
        JSONArray stacked = database.selectNotifications(1);
        assertEquals(1, stacked.length());
        assertEquals("c1", stacked.getJSONObject(0).getString("content"));
        // Deactivating the stacked push empties the stacked query, while selectAllNotifications
        // still counts both rows.
        database.updateNotificationState((int) stacked.getJSONObject(0).get("id"), false);
        assertEquals(0, database.selectNotifications(1).length());
        assertEquals(2, database.selectAllNotifications().length());
        assertEquals(2000L, database.selectNotificationTime(8));
        // The first delete removes the one matching row; the second finds none and returns -1.
        assertEquals(1, database.deleteNotification(8));
        assertEquals(-1, database.deleteNotification(8));
        assertEquals(-1, database.selectNotificationTime(8));
    }
}
