/*
 * Mutable record of one tracked event: its ID, the previous event's ID, group and name, the last
 * first-open, deeplink and open IDs, its parameters and its session timing. The fields are public
 * so that EventQueue.flush can rewrite sessionId and timestamp before saving.
 */
package com.igaworks.v2.core.event;

import org.json.JSONObject;

public class EventMeta {
    public String eventUuid;
    public String lastFirstOpenId;
    public String lastDeeplinkId;
    public String lastOpenId;
    public String group;
    public String eventName;
    public JSONObject param;
    public String preEventUuid;
    public String preGroup;
    public String preEventName;
    public String sessionId;
    public long sessionLength;
    public long sessionInterval;
    public long timestamp;
    /**
     * The constructor does not set this field, so it starts false.
     */
    public boolean persisted;


    /**
     * Copies the arguments as given, without null checks. param is stored by reference, so later
     * changes to that JSONObject show here.
     */
    public EventMeta(String event_uuid, String last_firstopen_id, String last_deeplink_id, String last_open_id,
                     String group, String event_name, JSONObject param, String pre_event_uuid,
                     String pre_group, String pre_event_name, String session_id, long session_length,
                     long session_interval, long timestamp){
        this.eventUuid = event_uuid;
        this.lastFirstOpenId = last_firstopen_id;
        this.lastDeeplinkId = last_deeplink_id;
        this.lastOpenId = last_open_id;
        this.group = group;
        this.eventName = event_name;
        this.param = param;
        this.preEventUuid = pre_event_uuid;
        this.preGroup = pre_group;
        this.preEventName = pre_event_name;
        this.sessionId = session_id;
        this.sessionLength = session_length;
        this.sessionInterval = session_interval;
        this.timestamp = timestamp;
    }
}
