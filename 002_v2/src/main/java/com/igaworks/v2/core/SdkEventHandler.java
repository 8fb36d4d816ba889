/*
 * Receives activity lifecycle, in-app event and user-id callbacks and posts each one to the
 * controller's log thread. As a result, this class reads and writes the session manager, the
 * previous-event record and the database from that one thread, in posted order. On resume it
 * starts a session and may save an end_session for the old session and a start_session typed as
 * first open, deeplink or normal. Saving the start_session sets the session's device time and
 * stopRequested, which lets the first-open thread send, and then flushes queued events. In-app
 * events are checked against a remote ban list, chained to the previous event, and either saved or
 * queued until the session has a start time.
 */
package com.igaworks.v2.core;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.v2.core.SessionManager.SessionInfo;
import com.igaworks.v2.core.application.DeeplinkTracker;
import com.igaworks.v2.core.eventbus.EventBus;
import com.igaworks.v2.core.eventbus.event.AbxEvent.EventCategory;
import com.igaworks.v2.core.event.EventMeta;
import com.igaworks.v2.core.event.EventQueue;
import com.igaworks.v2.core.event.SessionEvent;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants.SessionStartType;

public class SdkEventHandler implements EventBus.ActivityLifecycleListener, EventBus.InAppEventListener, EventBus.UserIdListener {
    @Override
    public void onActivityResumed(final Activity activity) {


        // Work is posted rather than run on the caller's thread, so a pause posted later is
        // handled after this resume.
        AbxController.getInstance().getLogThread().post(new Runnable() {
            @Override
            public void run() {

                // Given the current elapsed-realtime clock, the session manager decides whether
                // the old session should end and a new one should start.
                SessionInfo sessionInfo = AbxController.getInstance().getSessionManager().startSession(SystemClock.elapsedRealtime());
                if (sessionInfo.sendEndEvent) {
                    AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA","ADBRIX END SESSION", AbxLogger.logLevelDebug, false);
                    // The stored end time is the old session's creation time plus the gap; for
                    // example, 1000 + 500 gives 1500, in whatever units the session manager uses.
                    AbxController.getInstance().getDatabase().put("last_session_end_time", sessionInfo.timeSinceLastSession + sessionInfo.lastSessionCreatedTime);
                    EventMeta eventMeta = new EventMeta(System.currentTimeMillis()+":"+java.util.UUID.randomUUID().toString(),
                            AbxController.getInstance().getLastFirstOpenId(),
                            AbxController.getInstance().getLastDeeplinkId(),
                            AbxController.getInstance().getLastOpenId(),
                            "abx", "end_session", null,
                            AbxController.getInstance().getPreEvent().getPreEventId(),
                            AbxController.getInstance().getPreEvent().getPreGroup(),
                            AbxController.getInstance().getPreEvent().getPreEventName(),
                            sessionInfo.sessionId,
                            sessionInfo.timeSinceLastSession,
                            0, System.currentTimeMillis());

                    // end_session is chained and saved before start_session is built, so the new
                    // start_session names end_session as its previous event.
                    AbxController.getInstance().getPreEvent().setPreEvent(eventMeta.eventUuid,
                            eventMeta.group,
                            eventMeta.eventName);
                    AbxController.getInstance().saveEvent(eventMeta, "abx");
                }

                if (sessionInfo.sendStartEvent) {
                    AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA","ADBRIX START SESSION", AbxLogger.logLevelDebug, false);
                    SessionStartType sessionStartType = SessionStartType.NORMAL;

                    // A missing flag reads as 0, which marks the very first session; on that path
                    // the deeplink check is skipped.
                    if (AbxController.getInstance().getLongOrDefault("is_first_session", 0L) == 0) {
                        AbxController.getInstance().getDatabase().put("is_first_session", 1L);
                        sessionStartType = SessionStartType.FIRST_OPEN;
                    } else {
                        // A tracked deeplink's session id becomes both the last deeplink id and
                        // the last open id, in memory and in the database.
                        DeeplinkTracker.TrackingState state = DeeplinkTracker.getInstance().checkDeeplink(activity).getState();
                        if(state.tracked){
                            AbxController.getInstance().setLastDeeplinkId(state.sessionId);
                            AbxController.getInstance().getDatabase().putString("last_deeplink_id", state.sessionId);
                            AbxController.getInstance().setLastOpenId(state.sessionId);
                            AbxController.getInstance().getDatabase().putString("last_open_id", state.sessionId);
                            sessionStartType = SessionStartType.DEEPLINK;
                        }
                    }
                    // Setting the device time here is what in-app events and the first-open thread
                    // test (greater than 0) to stop queueing or waiting.
                    AbxController.getInstance().getSessionManager().getCurrentSession().setDeviceTimeUtc(System.currentTimeMillis());
                    EventMeta eventMeta = new SessionEvent(System.currentTimeMillis()+":"+java.util.UUID.randomUUID().toString(),
                            AbxController.getInstance().getLastFirstOpenId(),
                            AbxController.getInstance().getLastDeeplinkId(),
                            AbxController.getInstance().getLastOpenId(),
                            "abx", "start_session", null,
                            AbxController.getInstance().getPreEvent().getPreEventId(),
                            AbxController.getInstance().getPreEvent().getPreGroup(),
                            AbxController.getInstance().getPreEvent().getPreEventName(),
                            AbxController.getInstance().getSessionManager().getCurrentSession().getSessionId(),
                            0,
                            AbxController.getInstance().getSessionManager().getCurrentSession().getTimeSinceLastEnd(),
                            AbxController.getInstance().getSessionManager().getCurrentSession().getDeviceTimeUtc(),
                            sessionStartType);

                    AbxController.getInstance().getPreEvent().setPreEvent(eventMeta.eventUuid,
                            eventMeta.group,
                            eventMeta.eventName);
                    AbxController.getInstance().saveEvent(eventMeta, "abx");
                    // Releases the first-open thread, which does not post until this flag is set.
                    AbxController.getInstance().stopRequested = true;
                    // Events queued before the session had a start time are flushed against the
                    // session that now has one.
                    EventQueue.flush(AbxController.getInstance().getSessionManager().getCurrentSession());
                }
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AbxController.getInstance().getLogThread().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the same log thread, so it is ordered with resume handling.
                AbxController.getInstance().getSessionManager().onBackground(SystemClock.elapsedRealtime());
            }
        });
    }

    @Override
    public void onInAppEvent(final String eventName, final JSONObject eventParam, final long timeStamp, final EventCategory category) {

        AbxController.getInstance().getLogThread().post(new Runnable() {
            @Override
            public void run() {

                // Blocked events are dropped before any logging, id updates or chaining take
                // place.
                if (isBlockedEvent(eventName, category)) return;

                if (AbxLogger.readMetaDataBoolean(AbxController.getInstance().getContext(), "AdbrixRmDebugMode")) {
                    if (eventParam != null) {
                        AbxLogger.logFormatted("Adbrix_QA",eventParam, eventName + " EVENT :: USER INPUT");
                    }
                }

                // Default id is "<event timestamp>:<random UUID>".
                String eventId = timeStamp+":"+ UUID.randomUUID().toString();
                if (eventName.equals("deeplink_open")) {
                    DeeplinkTracker.TrackingState trackingState = DeeplinkTracker.getInstance().getState();
                    // For deeplink_open, the tracker's session id replaces the generated id. That
                    // makes the event id equal to the stored last deeplink and last open ids; when
                    // the tracker has no id, the event is dropped.
                    eventId = trackingState.sessionId;
                    if (eventId == null) {
                        Log.w("Adbrix_QA", "Cannot Send Event : eventID is null");
                        return;
                    }

                    AbxController.getInstance().setLastDeeplinkId(trackingState.sessionId);
                    AbxController.getInstance().getDatabase().putString("last_deeplink_id", trackingState.sessionId);
                    AbxController.getInstance().setLastOpenId(trackingState.sessionId);
                    AbxController.getInstance().getDatabase().putString("last_open_id", trackingState.sessionId);
                }

                // The session is read before the event is built, and the session id stays null
                // unless the event is saved directly below.
                SessionManager.Session currentSession = AbxController.getInstance().getSessionManager().getCurrentSession();

                EventMeta eventMeta = new EventMeta( eventId,
                        AbxController.getInstance().getLastFirstOpenId(),
                        AbxController.getInstance().getLastDeeplinkId(),
                        AbxController.getInstance().getLastOpenId(),
                        "abx", eventName,
                        eventParam == null
                                ? null
                                : AbxController.getInstance().sanitizePropertiesValues(eventParam),
                        AbxController.getInstance().getPreEvent().getPreEventId(),
                        AbxController.getInstance().getPreEvent().getPreGroup(),
                        AbxController.getInstance().getPreEvent().getPreEventName(),
                        null,
                        0, 0, timeStamp);

                if ( category == EventCategory.CUSTOM) {
                    // Group defaults to "abx", and only the CUSTOM category changes it; the group
                    // also picks where saveEvent files the event.
                    eventMeta.group = "custom";
                }

                // The previous-event record moves on even when the event is only queued.
                AbxController.getInstance().getPreEvent().setPreEvent(eventMeta.eventUuid,
                        eventMeta.group,
                        eventMeta.eventName);

                // Events sent before the session has a start time are queued until it starts.
                if (currentSession == null
                        || currentSession.getDeviceTimeUtc() <= 0) {
                    EventQueue.enqueue(eventMeta, timeStamp);
                } else {
                    eventMeta.sessionId = currentSession.getSessionId();
                    AbxController.getInstance().saveEvent(eventMeta, eventMeta.group);
                }
            }
        });
    }

    @Override
    public void onUserIdChanged(final String userId, final String userHash) {

        AbxController.getInstance().getLogThread().post(new Runnable() {
            @Override
            public void run() {
                // Both values are stored as given, including null or empty ones.
                AbxController.getInstance().getDatabase().putString("user_id", userId);
                AbxController.getInstance().getDatabase().putString("user_id_hash", userHash);
                // Only the hash is logged, and "anonymous user" is logged when the id is null or
                // empty.
                String printId = AdBrixUtils.isNullOrEmpty(userId)? "anonymous user":userHash;
                AbxLogger.log(AbxController.getInstance().getContext(),"Adbrix_QA", "login call >> " + printId, AbxLogger.logLevelDebug, true);
            }
        });
    }

    // Banned entries have the form "group:eventName", where group is "abx" or "custom".
    private boolean isBlockedEvent(String eventName, EventCategory category) {

        // With no ban list or an empty one, nothing is blocked.
        JSONArray events = RemoteConfig.bannedEvents;
        if(events == null || events.length()==0){
            return false;
        }
        for (int i = 0; i < events.length(); i++) {
            try {
                // For example, "custom:purchase" blocks only a CUSTOM event named purchase, and
                // "abx:purchase" blocks only a non-CUSTOM one. "abx:a:b" splits into three parts,
                // and "abx:" into one because String.split drops trailing empty parts, so both are
                // skipped.
                String[] event= events.getString(i).split(":");
                if(event.length!=2){
                    continue;
                }

                if(!event[0].equals("abx") && !event[0].equals("custom")){
                    continue;
                }

                if((category == EventCategory.CUSTOM) && event[0].equals("custom")){
                    if(event[1].equals(eventName)){
                        AbxLogger.log(AbxController.getInstance().getContext(),"Adbrix_QA", "custom event is blocked ! : " +eventName, AbxLogger.logLevelDebug, false);
                        return true;
                    }
                }else{
                    // An "abx" entry never blocks a CUSTOM event, and a "custom" entry never
                    // blocks a non-CUSTOM one.
                    if(category == EventCategory.CUSTOM)continue;
                    if(!event[0].equals("abx"))continue;
                    if(event[1].equals(eventName)){
                        AbxLogger.log(AbxController.getInstance().getContext(),"Adbrix_QA", "ABX event is blocked ! : " +eventName, AbxLogger.logLevelDebug, false);
                        return true;
                    }

                }

            } catch (JSONException e) {
                // An unreadable entry is skipped, and the remaining entries are still checked.
                Log.d("Adbrix_QA", "exception " + e.getMessage());
                e.printStackTrace();
            }
        }

        return false;
    }

}
