/*
 * Lifecycle event holding the activity and whether it resumed or paused; it is always built with
 * HIGH priority and the ACTIVITY_LIFECYCLE group, which EventBus.dispatch relies on when it casts
 * to this class.
 */
package com.igaworks.v2.core.eventbus.event;

import android.app.Activity;

import org.json.JSONObject;

public class ActivityLifecycleEvent extends Event{
    public enum LifecycleState {
        ON_RESUME,
        ON_PAUSE,
    }
    private LifecycleState state;
    private Activity activity;
    public ActivityLifecycleEvent(Activity activity, LifecycleState state, JSONObject metaData) {
        super(EventPriority.HIGH,EventGroup.ACTIVITY_LIFECYCLE,metaData);
        this.state = state;
        this.activity = activity;
    }
    public LifecycleState getLifecycleState() {
        return this.state;
    }
    public Activity getActivity() {
        return this.activity;
    }
}
