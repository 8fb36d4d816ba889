/*
 * Tracks app sessions in elapsed-realtime milliseconds and decides when start and end events are
 * due. onBackground records the background time and starts a timer; if the app returns before the
 * timer fires, startSession cancels it and keeps the session, otherwise SessionTimeoutTask and
 * SessionEndTask close the session and startSession opens a new one. Background time, the last
 * session id and its creation time are persisted through the controller's database so a new
 * process can read them back.
 */
package com.igaworks.v2.core;

import android.os.SystemClock;

import java.util.Timer;
import java.util.UUID;

public class SessionManager {

	private static SessionManager instance;
	
	/**
	 * -1 means not yet read from the database; 0 means no background time is pending.
	 */
	static long lastBackgroundTime = -1;
	
	private int sessionTimeout = 60000;

	Timer sessionTimer;
    Session currentSession;
    public class SessionInfo {
	    public boolean sendStartEvent = false;
	    public boolean sendEndEvent = false;
	    
	    public String sessionId;
	    
	    public long timeSinceLastSession = 0;
	    public long sessionLength = 0;
	    
	    public long lastSessionCreatedTime = 0;
	    
	    public SessionInfo(boolean sendStartSessionEvent, boolean sendEndSessionEvent) {
	    	this.sendStartEvent = sendStartSessionEvent;
	    	this.sendEndEvent = sendEndSessionEvent;
	    	// startSession builds this before creating the new Session, so the id read here is the
	    	// previous session's.
	    	sessionId = AbxController.getInstance().getDatabase().getString("lastSessionId");
	    }
    }
    
	public class Session {
		private String sessionId;
	 
	    private long startTime;
	    long deviceTimeUtc = -1;
	    
	    private long sessionInterval = 0;
	    private long sessionLength = 0;

	    public Session() {
	    	long now = System.currentTimeMillis();
	        sessionId = now + ":" + UUID.randomUUID().toString();
	        startTime = SystemClock.elapsedRealtime();
	        AbxController.getInstance().getDatabase().putString("lastSessionId", sessionId);
	        AbxController.getInstance().getDatabase().putLong("lastSessionCreatedTime", startTime);
	    }
	 
	    public String getSessionId() {
	        return sessionId;
	    }

	    public long getStartTime() {
			return startTime;
		}

		/**
		 * last_session_end_time holds an elapsedRealtime value written by SessionEndTask; if it is
		 * 0 or absent, no session has ended yet and the result is 0.
		 */
		public long getTimeSinceLastEnd() {
	    	long lastTime = AbxController.getInstance().getLongOrDefault("last_session_end_time", 0);
	    	if (lastTime == 0) return 0;

	    	return SystemClock.elapsedRealtime()-lastTime;
	    }

		public long getSessionLength() {
			return sessionLength;
		}

		public void setSessionInterval(long sessionInterval) {
			this.sessionInterval = sessionInterval;
		}

		public void setSessionLength(long sessionLength) {
			this.sessionLength = sessionLength;
		}

		public long getDeviceTimeUtc() {
			return deviceTimeUtc;
		}

		public void setDeviceTimeUtc(long deviceTimeUTC) {
			this.deviceTimeUtc = deviceTimeUTC;
		}
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}
	
	private SessionManager() {
	
	}
	
	final void detachSession() {
		currentSession = null;
	}
	
	final void setBackgroundTime(long elapseTime) {
		lastBackgroundTime = elapseTime;
		
		AbxController.getInstance().getDatabase().putLong("last_app_go_background_time", elapseTime);
	}
	
	private void cancelTimer() {
		if (sessionTimer != null) {
			sessionTimer.cancel();
			sessionTimer = null;
		}
	}
	
	public Session getCurrentSession() {
	    return currentSession;
	}

	public void setSessionTimeout(int timeout) {
		sessionTimeout = timeout;
	}

	public SessionInfo startSession(long elapsedRealtime) {
		// A pending timer together with a live session means the app came back within the timeout,
		// so the same session continues and no events are flagged.
		if (sessionTimer != null && currentSession != null) {
			cancelTimer();
			// background로 내려갔다가 session timer가 끝나기 전에 다시 들어옴
            AbxController.getInstance().getDatabase().putLong("last_app_go_background_time", 0L);
            return new SessionInfo(false, false);
		}
		// background timeout 후에 start session이 들어온 것 (timer가 터짐)
		SessionInfo session = new SessionInfo(true, false);

		// 이전 백그라운드에 들어갔던 타임을 가져옴
		if(lastBackgroundTime == -1) lastBackgroundTime = AbxController.getInstance().getLongOrDefault("last_app_go_background_time", 0);
		long lastSessionCreatedTime = AbxController.getInstance().getLongOrDefault("lastSessionCreatedTime", 0);
		// 이전 세션 생성 시간과 이전 백그라운드 진입 시간을 빼면 timeSinceLastSession의 값을 얻을 수 있음
		long timeSinceLastSession = lastBackgroundTime - lastSessionCreatedTime;
		session.lastSessionCreatedTime = lastSessionCreatedTime;
		// Example: a session created at 5,000 and backgrounded at 65,000 gives
		// timeSinceLastSession 60,000, and resuming at 200,000 gives sessionLength 135,000. If
		// SessionEndTask already ran, lastBackgroundTime is 0 and no end event is flagged.
		if (lastBackgroundTime > 0 && timeSinceLastSession > 0) {
			
			session.sendEndEvent = true;
			session.timeSinceLastSession = timeSinceLastSession;
			long sessionLength = elapsedRealtime-lastBackgroundTime;
			if (sessionLength > 0) {
				session.sessionLength = sessionLength;
			} else {
				session.sessionLength = sessionTimeout;
			}
		}
		
		setBackgroundTime(0);
		// The Session constructor persists its id and elapsed start time, which the next
		// startSession reads back as lastSessionId and lastSessionCreatedTime.
		this.currentSession = new Session();
		
		return session;
	}

	/**
	 * Any earlier timer is cancelled first so that this manager has at most one timer pending;
	 * with the default 60,000 ms, returning within a minute keeps the session.
	 */
	public void onBackground(long elapsedRealtime) {
		cancelTimer();
		
		sessionTimer = new Timer();
		setBackgroundTime(elapsedRealtime);
		sessionTimer.schedule(new SessionTimeoutTask(this), sessionTimeout);
	}

}
