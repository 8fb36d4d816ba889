/*
 * Keeps the SDK's persistent state in one SQLite file per normalized instance name. The file holds
 * a kv table of text settings, an events table that queues uploads in id order, and a
 * notifications table of scheduled local pushes. getInstance caches one AbxDatabase per name and
 * gives it a SQLiteOpenHelper that creates the three tables the first time the file is opened.
 * Events are read oldest first with getEvents, located by position with findTrimEventId and
 * removed by id range with deleteEventsUpTo, so callers can drop a prefix of the queue. Every
 * public instance method is synchronized, and the numeric lookups share firstLong, which returns
 * -1 when there is no row.
 */
package com.igaworks.v2.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's SQLite store: key-value settings, the events waiting for upload and the scheduled
 * local pushes. One instance per database name. The SDK's threads share it, so every access is
 * synchronized.
 */
public class AbxDatabase {
    /**
     * Keyed by the normalized name, so callers whose names normalize alike share one object and
     * one helper. Entries are only added, never removed.
     */
    private static final Map<String, AbxDatabase> instances = new HashMap<>();
    /**
     * Set only by getInstance right after construction; every other method assumes it is non-null.
     */
    private SQLiteOpenHelper helper;

    protected AbxDatabase() {
    }

    public static synchronized AbxDatabase getInstance(Context context, String name) {
        // The cache key and the file name both come from this one normalized string, so they
        // always match.
        String instanceName = AdBrixUtils.normalizeInstanceName(name);
        AbxDatabase database = instances.get(instanceName);
        if (database == null) {
            database = new AbxDatabase();
            // The default instance uses the bare database file name, and any other instance
            // prefixes its name and an underscore. For example, instance "x" gets "x_" followed by
            // the base name.
            String fileName = instanceName.equals(Constants.defaultInstanceName) ? Constants.databaseName : instanceName + "_" + Constants.databaseName;
            // The helper keeps the application context rather than the caller's, so a cached
            // database holds no activity.
            database.helper = new SQLiteOpenHelper(context.getApplicationContext(), fileName, null, Constants.databaseVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs only when the file is first created. onUpgrade is empty, so a higher
                    // databaseVersion leaves existing tables as they are.
                    db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT)");
                    db.execSQL("CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
                    // event_id is UNIQUE, so insertNotification's CONFLICT_REPLACE replaces a push
                    // that has the same event id. state defaults to 1, which is the value the
                    // stacked query treats as active.
                    db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER UNIQUE, title TEXT, content TEXT, notification_time INTEGER, is_stacked INTEGER, state INTEGER DEFAULT 1)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            instances.put(instanceName, database);
        }
        return database;
    }

    /** Returns null when the key is absent. */
    public synchronized String getString(String key) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT value FROM kv WHERE key = ?", new String[]{key});
        try {
            // A stored SQL NULL also comes back as null, so a key written with a null value reads
            // like an absent key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // The key is the primary key, so a second write of the same key overwrites the row instead
        // of failing.
        helper.getWritableDatabase().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Returns null when the key is absent or holds no number. */
    public synchronized Long getLong(String key) {
        String value = getString(key);
        try {
            // The value is stored as text: "12" gives 12, while "abc" or a number beyond the long
            // range throws and yields null.
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized void putLong(String key, long value) {
        // Written as decimal text into the same kv row, so getString on the key sees "42" after
        // putLong(key, 42).
        putString(key, Long.toString(value));
    }

    public synchronized void put(String key, long value) {
        // Writes the same row as putLong, so whichever of the two runs last wins.
        putLong(key, value);
    }

    public synchronized long insertEvent(String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // Returns the new AUTOINCREMENT id, or -1 if the insert fails. Ids only grow, so ordering
        // by id orders events by age.
        return helper.getWritableDatabase().insert("events", null, values);
    }

    public synchronized long getCachedEventCount() {
        // COUNT(*) always yields one row, so firstLong's -1 cannot occur here.
        return firstLong("SELECT COUNT(*) FROM events", null);
    }

    /** Nothing marks rows as in flight (they are deleted once uploaded), so all rows are pending. */
    public synchronized long getPendingEventCount() {
        return getCachedEventCount();
    }

    /** The id of the n-th oldest event, or -1 when there are fewer rows. */
    public synchronized long findTrimEventId(long n) {
        // OFFSET is zero-based, so n=3 skips two rows and returns the third oldest id; with only
        // two rows there is no match and the result is -1. Bound values arrive as text, hence the
        // CAST.
        return firstLong("SELECT event_id FROM events ORDER BY event_id LIMIT 1 OFFSET CAST(? AS INTEGER)", new String[]{Long.toString(n - 1)});
    }

    public synchronized void deleteEventsUpTo(long eventId) {
        // The bound is inclusive, so passing findTrimEventId(n) removes the n oldest events.
        helper.getWritableDatabase().delete("events", "event_id <= ?", new String[]{Long.toString(eventId)});
    }

    /**
     * The oldest events with an id up to maxId (no bound when maxId is negative), at most limit,
     * each with its "event_id".
     */
    public synchronized List<JSONObject> getEvents(long maxId, long limit) {
        List<JSONObject> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            // maxId is bound twice so that one statement covers both cases: with -1 the first test
            // holds and every row qualifies, while with 7 only ids up to 7 do. LIMIT applies after
            // the ordering, so the oldest rows are the ones returned.
            cursor = helper.getReadableDatabase().rawQuery("SELECT event_id, json FROM events WHERE CAST(? AS INTEGER) < 0 OR event_id <= CAST(? AS INTEGER) ORDER BY event_id LIMIT CAST(? AS INTEGER)",
                    new String[]{Long.toString(maxId), Long.toString(maxId), Long.toString(limit)});
            while (cursor.moveToNext()) {
                JSONObject event;
                try {
                    // A row whose json fails to parse becomes an empty object. It still gets its
                    // event_id, so callers can delete it with the rest.
                    event = new JSONObject(cursor.getString(1));
                } catch (JSONException e) {
                    event = new JSONObject();
                }
                // Any event_id key already in the stored json is overwritten with the row id.
                event.put("event_id", cursor.getLong(0));
                events.add(event);
            }
        } catch (IllegalStateException | JSONException e) {
            // Cursor state errors and JSON put failures both surface to callers as SdkException
            // carrying the original exception's text.
            throw new SdkException(e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return events;
    }

    /** A later push with the same event id replaces the stored one, as its alarm does. */
    public synchronized long insertNotification(String title, String content, int eventId, long notificationTime, int isStacked) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("event_id", eventId);
        values.put("notification_time", notificationTime);
        values.put("is_stacked", isStacked);
        // On a repeated event_id the old row is removed and a new one inserted. The returned id
        // therefore changes, and state goes back to the default of 1.
        return helper.getWritableDatabase().insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized JSONArray selectAllNotifications() throws JSONException {
        // Returns every row, whatever its state or stacking flag, lowest id first.
        return selectNotifications("SELECT * FROM notifications ORDER BY id", null);
    }

    /** The active notifications with the given stacking flag. */
    public synchronized JSONArray selectNotifications(int isStacked) throws JSONException {
        return selectNotifications("SELECT * FROM notifications WHERE is_stacked = ? AND state = 1 ORDER BY id", new String[]{Integer.toString(isStacked)});
    }

    public synchronized void updateNotificationState(int id, boolean state) {
        ContentValues values = new ContentValues();
        // true stores 1, which makes the row visible again to selectNotifications(int). false
        // hides it from that query but not from selectAllNotifications.
        values.put("state", state ? 1 : 0);
        helper.getWritableDatabase().update("notifications", values, "id = ?", new String[]{Integer.toString(id)});
    }

    /** Returns -1 when no notification has the event id. */
    public synchronized long selectNotificationTime(int eventId) {
        return firstLong("SELECT notification_time FROM notifications WHERE event_id = ?", new String[]{Integer.toString(eventId)});
    }

    /** Returns the number of rows removed, or -1 when no notification has the event id. */
    public synchronized long deleteNotification(int eventId) {
        int deleted = helper.getWritableDatabase().delete("notifications", "event_id = ?", new String[]{Integer.toString(eventId)});
        // Maps zero deletions to -1. Because event_id is unique, any other result is 1.
        return deleted == 0 ? -1 : deleted;
    }

    /** The first column of the first row as a long, or -1 when there is no row. */
    private long firstLong(String sql, String[] args) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private JSONArray selectNotifications(String sql, String[] args) throws JSONException {
        JSONArray rows = new JSONArray();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the column order of SELECT * does not matter;
                // a missing column throws.
                rows.put(new JSONObject()
                        .put("id", cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                        .put("event_id", cursor.getInt(cursor.getColumnIndexOrThrow("event_id")))
                        .put("title", cursor.getString(cursor.getColumnIndexOrThrow("title")))
                        .put("content", cursor.getString(cursor.getColumnIndexOrThrow("content")))
                        .put("notification_time", cursor.getLong(cursor.getColumnIndexOrThrow("notification_time")))
                        .put("is_stacked", cursor.getInt(cursor.getColumnIndexOrThrow("is_stacked")))
                        .put("state", cursor.getInt(cursor.getColumnIndexOrThrow("state"))));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
