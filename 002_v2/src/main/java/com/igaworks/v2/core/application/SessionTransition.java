/*
 * Filters out consecutive session starts or consecutive ends. Each instance is a (start, end)
 * pair. isTransitionAllowed compares it with the pair recorded by the previous check in static
 * fields, then records the new pair, so the history is process-wide and every check advances it.
 */
package com.igaworks.v2.core.application;

import android.util.Log;

public class SessionTransition {

	public class StartState {

		public static final int START = 1;
		public static final int NONE = 0;
	}

	public class EndState {
		public static final int END = 0;
	}

	/**
	 * Both fields start at 0, which isTransitionAllowed treats as no history, so the first check
	 * passes for either kind.
	 */
	private static int lastStart = 0;
	private static int lastEnd = 0;
	public int start;
	public int end;

	/**
	 * Only (1,0) and (0,1) are kept as given. Values out of range, or (1,1), become (0,0) after a
	 * warning.
	 */
	public SessionTransition(int startSession, int endSession) {
		if ((startSession > 1) || (startSession < 0) || (endSession > 1) || (endSession < 0)
				|| ((startSession == 1) && (endSession == 1))) {
			Log.w("Adbrix_QA",
					"SessionTrackingIntegrationLogic: Invalid object");
			start = 0;
			end = 0;
			return;
		}
		this.start = startSession;
		this.end = endSession;
	}

	/**
	 * Zero unless the previous pair and this one share a 1 in the same slot. For example, last
	 * (1,0) and current (1,0) give 1*1+0*0 = 1, while last (1,0) and current (0,1) give 0.
	 */
	private int computeTransition(SessionTransition currentValue) {
		return lastStart*currentValue.start + lastEnd*currentValue.end;
	}

	// a start right after a start, or an end right after an end, is rejected
	public boolean isTransitionAllowed() {
		boolean result;
		// Since EndState.END is 0, this means a stored (0,0), from no prior check or a prior
		// invalid pair, and it lets anything through.
		if ((lastStart == StartState.NONE && lastEnd == EndState.END)) {
			result = true;
		} else {
			result = this.computeTransition(this) == 0;
		}
		// The stored pair is updated even when the check is rejected; a rejected pair equals the
		// stored one, so nothing changes then. An invalid (0,0) instance resets the history, so
		// the next check passes.
		lastStart = start;
		lastEnd = end;
		return result;
	}
}
