/*
 * Entry points an app calls to initialize the SDK and to report activity resume and pause. Both
 * lifecycle methods drop a null activity and skip when isPausedWithContext returns true. They then
 * ask SessionTransition whether a start or end may follow the last one, and only an allowed
 * transition sets hasPendingFirstOpen and tracks an ActivityLifecycleEvent. Because
 * SessionTransition keeps its last state in static fields, resume and pause must alternate for
 * events to be tracked.
 */
package com.igaworks.v2.core.application;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.eventbus.event.ActivityLifecycleEvent;

public class AbxActivityHelper {

	public static void initializeSdk(Context appContext, String appKey,
			String secretKey) {
		// The context is set first, on the controller that setContext returns, and then initialize
		// runs with the keys.
		AbxController.getInstance().setContext(appContext)
				.initialize(appKey, secretKey);
	}

	public static void initializeSdk(Context appContext, String appKey,
			String secretKey, AdBrixRm.InitializeSdkListener listener) {
		// Same order as the overload above, but it calls initializeSdk and passes the listener
		// along.
		AbxController.getInstance().setContext(appContext)
				.initializeSdk(appKey, secretKey, listener);
	}

	public static void onResume(Activity activity) {
		if (activity == null) {
			Log.e("Adbrix_QA",
					"WARNING: AbxActivityHelper.onResume() called with null Activity");
			return;
		}
		if (AbxController.getInstance().isPausedWithContext(activity))
			return;

		// This is a start-only pair (1, 0). isTransitionAllowed records it as the latest state
		// whether or not it is allowed.
		SessionTransition sessionTransition = new SessionTransition(1, 0);
		if (!sessionTransition.isTransitionAllowed()) {
			Log.i("Adbrix_QA",
					"Skip calling startSession. startSession should not be called consecutively");
			return;
		}

		// The flag is set before trackEvent is called with the resume event.
		AbxController.getInstance().hasPendingFirstOpen = true;
		AbxController.getInstance().trackEvent(
				new ActivityLifecycleEvent(activity, ActivityLifecycleEvent.LifecycleState.ON_RESUME, null));
	}

	public static void onPause(Activity activity) {
		if (activity == null) {
			Log.e("Adbrix_QA",
					"WARNING: AbxActivityHelper.onPause() called with null Activity");
			return;
		}

		if (AbxController.getInstance().isPausedWithContext(activity))
			return;

		// This is an end-only pair (0, 1), so a pause directly after another pause is rejected
		// here.
		SessionTransition sessionTransition = new SessionTransition(0, 1);
		if (!sessionTransition.isTransitionAllowed()) {
			Log.i("Adbrix_QA",
					"Skip calling endSession. endSession should not be called consecutively");
			return;
		}
		// The flag is cleared on every allowed pause, before the pause event is tracked.
		AbxController.getInstance().hasPendingFirstOpen = false;
		AbxController.getInstance().trackEvent(
				new ActivityLifecycleEvent(activity, ActivityLifecycleEvent.LifecycleState.ON_PAUSE, null));
	}

}
