/*
 * An EventMeta that also carries the Constants.SessionStartType of its session; the constructor
 * passes every other value to EventMeta unchanged.
 */
package com.igaworks.v2.core.event;

import com.igaworks.v2.core.crypto.Constants;

import org.json.JSONObject;

public class SessionEvent extends EventMeta {

    public Constants.SessionStartType sessionType;

    public SessionEvent(String event_uuid, String lastFirstOpenId, String lastDeeplinkId, String lastOpenId, String group, String event_name, JSONObject param, String pre_event_uuid, String pre_group, String pre_event_name, String session_id, long session_length, long session_interval, long timestamp, Constants.SessionStartType sessionType) {
        super(event_uuid, lastFirstOpenId, lastDeeplinkId, lastOpenId, group, event_name, param, pre_event_uuid, pre_group,
                pre_event_name, session_id, session_length, session_interval, timestamp);

        this.sessionType = sessionType;
    }

}
