/*
 * Fires after the background timeout, clears the manager's timer so startSession opens a new
 * session, and posts SessionEndTask.
 */
package com.igaworks.v2.core;

import java.util.TimerTask;

class SessionTimeoutTask extends TimerTask {
		final SessionManager manager;
		
		SessionTimeoutTask(SessionManager m) {
			this.manager = m;
		}
		@Override
		public void run() {
			manager.sessionTimer = null;
			AbxController.getInstance().getLogThread().post(new SessionEndTask(this));
		}
}
