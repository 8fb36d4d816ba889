/*
 * Named in-app event with a caller-supplied timestamp, JSON metadata and category, always with
 * NORMAL priority and the IN_APP_EVENT group; EventBus.dispatch passes all four values to each
 * in-app listener.
 */
package com.igaworks.v2.core.eventbus.event;

import org.json.JSONObject;

public class AbxEvent extends Event {
    public enum EventCategory{
        CUSTOM,
        ABX_LOGIN,
        ABX_COMMERCE,
        ABX_DEEPLINK,
        ABX_GAME,
        ABX_COMMON
    }

    private String eventName;
    private long timeStamp;
    /**
     * Public and read directly by EventBus.dispatch, unlike the name and timestamp, which go
     * through getters.
     */
    public EventCategory category;

    public AbxEvent(String eventName, JSONObject metaData, long eventTimeStamp, EventCategory category) {
        super(EventPriority.NORMAL, EventGroup.IN_APP_EVENT, metaData);
        this.eventName = eventName;
        this.timeStamp = eventTimeStamp;
        this.category = category;
    }

    public String getEventName() {
        return this.eventName;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }
}
