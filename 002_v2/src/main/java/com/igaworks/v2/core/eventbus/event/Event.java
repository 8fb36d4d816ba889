/*
 * Base event carrying a priority, a group that EventBus.dispatch switches on to choose listeners
 * and the cast target, and optional JSON metadata; dispatch never reads the priority.
 */
package com.igaworks.v2.core.eventbus.event;

import org.json.JSONObject;

public class Event {

    public enum EventPriority {
        NORMAL,
        HIGH
    }

    public enum EventGroup {
        ACTIVITY_LIFECYCLE,
        ABX_COMMON_EVENT,
        IN_APP_EVENT,
    }

    public EventPriority priority;
    public EventGroup group;
    public JSONObject metaData;

    public Event(EventPriority priority, EventGroup group, JSONObject metaData) {
        this.priority = priority;
        this.group = group;
        this.metaData = metaData;
    }
}
