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
			if (task.manager.controller != null && SessionManager.lastBackgroundTime > 0) {
				String sessionId = System.currentTimeMillis() + ":" + UUID.randomUUID().toString();
				// The event gets a fresh id. Its session length is background time minus session
				// start time.
				EventMeta endSession = new EventMeta(sessionId
						, AbxController.getInstance().getLastFirstOpenId()
						, AbxController.getInstance().getLastDeeplinkId()
						, AbxController.getInstance().getLastOpenId()
						, "abx"
						, "end_session"
						, null
						, AbxController.getInstance().getSessionInfo().getPreEventId()
						, AbxController.getInstance().getSessionInfo().getPreGroup()
						, AbxController.getInstance().getSessionInfo().getPreEventName()
						, task.manager.controller.getSessionId()
						, SessionManager.lastBackgroundTime - task.manager.controller.getStartTime()
						, 0
						, System.currentTimeMillis());

                // The end time is recorded as the background time, before that time is cleared
                // below.
                AbxController.getInstance().getDatabase().putLong("last_session_end_time", SessionManager.lastBackgroundTime);
				// Clearing the background time and the session means the next startSession will
				// not send another end event.
				task.manager.setBackgroundTime(0);
				task.manager.detachController();

				AbxController.getInstance().getSessionInfo().setPreEvent(endSession.eventUuid, endSession.group, endSession.eventName);
				AbxController.getInstance().saveEvent(endSession, "abx");
			}
		} catch (Exception e) {
		}
	}
	
	
}
