/*
 * Runs on the log thread after the session timeout fires and turns the background session into an
 * "end_session" event. It measures the session from its start to the recorded background time,
 * stores that background time as the session end, clears the manager's background time and current
 * session, then links and saves the event.
 */
package com.igaworks.v2.core;

import java.util.UUID;

import com.igaworks.v2.core.event.EventMeta;

class SessionEndTask implements Runnable {
	final SessionTimeoutTask task;
	SessionEndTask(SessionTimeoutTask sessionTimeoutTask) {
		this.task = sessionTimeoutTask;
	}
	@Override
	public void run() {
		try {
			// Only end a session that is still attached and has a recorded background time
			if (task.manager.currentSession != null && SessionManager.lastBackgroundTime > 0) {
				String sessionId = System.currentTimeMillis() + ":" + UUID.randomUUID().toString();
				// Example: a session started at elapsed time 10,000 and backgrounded at 70,000
				// gives 60,000 ms. The previous-event fields are read before setPreEvent below, so
				// this event points at the one before it.
				EventMeta endSession = new EventMeta(sessionId
						, AbxController.getInstance().getLastFirstOpenId()
						, AbxController.getInstance().getLastDeeplinkId()
						, AbxController.getInstance().getLastOpenId()
						, "abx"
						, "end_session"
						, null
						, AbxController.getInstance().getPreEvent().getPreEventId()
						, AbxController.getInstance().getPreEvent().getPreGroup()
						, AbxController.getInstance().getPreEvent().getPreEventName()
						, task.manager.currentSession.getSessionId()
						, SessionManager.lastBackgroundTime - task.manager.currentSession.getStartTime()
						, 0
						, System.currentTimeMillis());

                AbxController.getInstance().getDatabase().putLong("last_session_end_time", SessionManager.lastBackgroundTime);
				task.manager.setBackgroundTime(0);
				task.manager.detachSession();

				AbxController.getInstance().getPreEvent().setPreEvent(endSession.eventUuid, endSession.group, endSession.eventName);
				AbxController.getInstance().saveEvent(endSession, "abx");
			}
		} catch (Exception e) {
		}
	}
	
	
}
