/*
 * Holds the latest pre-event's id, group and name, writes each one to the controller's database
 * when set, and returns itself for chaining.
 */
package com.igaworks.v2.core;

public class PreEvent {

    private String preEventId, preEventName, preGroup;

    public PreEvent(){
    }

    /**
     * The arguments come in id, group, name order. The getters return only the in-memory values,
     * never the stored ones.
     */
    public PreEvent setPreEvent(String preEventId, String preGroup, String preEventName){
        this.preEventId = preEventId;
        this.preGroup = preGroup;
        this.preEventName = preEventName;

        AbxController.getInstance().getDatabase().putString("pre_evt_id", preEventId);
        AbxController.getInstance().getDatabase().putString("pre_evt_name", preEventName);
        AbxController.getInstance().getDatabase().putString("pre_evt_group", preGroup);

        return this;
    }

    public String getPreEventId(){
        return preEventId;
    }

    public String getPreGroup(){
        return preGroup;
    }

    public String getPreEventName(){
        return preEventName;
    }
}
