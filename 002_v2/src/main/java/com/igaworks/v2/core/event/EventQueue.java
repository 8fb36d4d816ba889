/*
 * Holds events created before a session exists and saves them once one does. enqueue appends to a
 * static list. flush walks the list in insertion order: it stamps each event with the session's
 * ID, gives deeplink_open events the session's device time and resets DeeplinkTracker, passes the
 * event to AbxController.saveEvent under its own group, and removes it.
 */
package com.igaworks.v2.core.event;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.SessionManager;
import com.igaworks.v2.core.application.DeeplinkTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventQueue {

    /**
     * This is a plain ArrayList, so nothing may enqueue while flush iterates, or the iterator
     * throws ConcurrentModificationException.
     */
    private static final List<QueuedEvent> pending = new ArrayList<>();

    public static class QueuedEvent {
        public EventMeta meta;
        long queuedAt;

        public QueuedEvent(EventMeta eventMeta, long timestamp) {
            this.meta = eventMeta;
            this.queuedAt = timestamp;
        }
    }

    public static void enqueue(EventMeta eventMeta, long timestamp) {
        pending.add(new QueuedEvent(eventMeta, timestamp));
    }

    public static void flush(SessionManager.Session session) {

        Iterator<QueuedEvent> iterator = pending.iterator();

        while(iterator.hasNext()){
            QueuedEvent queuedEvent = iterator.next();
            queuedEvent.meta.sessionId = session.getSessionId();
            // eventName must be non-null, since equals is called on it.
            if (queuedEvent.meta.eventName.equals("deeplink_open")) {
                queuedEvent.meta.timestamp = session.getDeviceTimeUtc();
                DeeplinkTracker.getInstance().reset();
            }
            // Removal comes after saving, so if saveEvent throws, that event and every later one
            // stay queued for the next flush.
            AbxController.getInstance().saveEvent(queuedEvent.meta, queuedEvent.meta.group);

            iterator.remove();
        }
    }

}
