/*
 * Routes SDK events to listeners registered under string names, with one map per listener kind.
 * Callers register listeners with the add methods and then pass Event objects to dispatch.
 * dispatch switches on the event group, casts the event to the matching subclass and calls every
 * listener of that kind. Device-id events are only logged, other common events are read for a user
 * id pair, and any failure inside dispatch is logged rather than thrown back to the caller.
 */
package com.igaworks.v2.core.eventbus;

import android.app.Activity;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.eventbus.event.ActivityLifecycleEvent;
import com.igaworks.v2.core.eventbus.event.DeviceIdEvent;
import com.igaworks.v2.core.eventbus.event.Event;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.eventbus.event.AbxEvent.EventCategory;
import com.igaworks.v2.core.crypto.AbxLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventBus {
    /**
     * Keyed by listener name; HashMap iteration gives no fixed delivery order between listeners of
     * one kind.
     */
    private Map<String, InAppEventListener> inAppListeners;
    private Map<String, ActivityLifecycleListener> activityListeners;
    private Map<String, UserIdListener> userIdListeners;

    public EventBus() {
        activityListeners = new HashMap<>();
        inAppListeners = new HashMap<>();
        userIdListeners = new HashMap<>();
    }


    /**
     * The first listener registered under a name stays; a later call with the same name is
     * ignored, not replaced, so changing a listener needs a new name.
     */
    public void addActivityListener(String name, ActivityLifecycleListener listener) {
        if (!activityListeners.containsKey(name)) {
            activityListeners.put(name, listener);
        }
    }
    public void addInAppListener(String name, InAppEventListener listener) {
        if (!inAppListeners.containsKey(name)) {
            inAppListeners.put(name, listener);
        }
    }
    public void addUserIdListener(String name, UserIdListener listener) {
        if(!userIdListeners.containsKey(name)) {
            userIdListeners.put(name,listener);
        }
    }

    /**
     * An exception from a listener or a cast reaches the outer catch, which logs it and stops
     * delivery of that event to the listeners not yet called.
     */
    public void dispatch(Event event) {
        try {
            switch (event.group) {
                case ACTIVITY_LIFECYCLE:
                    // The cast relies on ActivityLifecycleEvent being the class that carries the
                    // ACTIVITY_LIFECYCLE group; its constructor always sets that group.
                    ActivityLifecycleEvent lifecycleEvent = (ActivityLifecycleEvent) event;
                    switch (lifecycleEvent.getLifecycleState()) {
                        case ON_PAUSE:
                            for (ActivityLifecycleListener listener : activityListeners.values())
                                listener.onActivityPaused(lifecycleEvent.getActivity());
                            break;
                        case ON_RESUME:
                            for (ActivityLifecycleListener listener : activityListeners.values())
                                listener.onActivityResumed(lifecycleEvent.getActivity());
                            break;
                    }
                    break;
                case IN_APP_EVENT:
                    AbxEvent inAppEvent = (AbxEvent) event;
                    for(InAppEventListener inAppEventListener:inAppListeners.values()) {
                        inAppEventListener.onInAppEvent(inAppEvent.getEventName(), inAppEvent.metaData, inAppEvent.getTimeStamp(), inAppEvent.category);
                    }
                    break;
                case ABX_COMMON_EVENT:
                    // DeviceIdEvent carries null metaData, so it must be matched before the
                    // user-id branch reads metaData.
                    if(event instanceof DeviceIdEvent) {
                        DeviceIdEvent deviceIdEvent = (DeviceIdEvent)event;
                        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", String.format("Device ID Type: %s, Value: %s", deviceIdEvent.getType(), deviceIdEvent.getDeviceId()), Log.VERBOSE, true);
                    } else {
                        for (UserIdListener listener : userIdListeners.values()) {
                            JSONObject metaData = event.metaData;
                            // Both keys are needed: for metaData
                            // {"user_id":"u1","user_id_hash":"h1"} each listener gets ("u1","h1"),
                            // and with only "user_id" no listener is called. A non-device common
                            // event with null metaData throws here and ends in the outer catch.
                            if (metaData.has("user_id")) {
                                if(metaData.has("user_id_hash")) {
                                    try {
                                        listener.onUserIdChanged(metaData.getString("user_id"), metaData.getString("user_id_hash"));
                                    } catch (Exception e) {
                                        // a listener failure or unreadable user id is ignored
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    Log.d("Adbrix_QA", "Unknown event group : " + event.group.name());
                    break;
            }

        } catch (Exception e) {
            Log.e("Adbrix_QA", "Event"+event.toString()+">> Eventbus error: "+e.getMessage());
        }
    }

    public interface ActivityLifecycleListener {
        void onActivityResumed(Activity activity);
        void onActivityPaused(Activity activity);
    }
    public interface InAppEventListener {
        void onInAppEvent(String name, JSONObject metaData, long timeStamp, EventCategory category);
    }
    /**
     * Called only for common events whose metadata holds both user_id and user_id_hash; one
     * listener's exception does not stop the others.
     */
    public interface UserIdListener {
        void onUserIdChanged(String userId, String userIdHash);
    }
}
