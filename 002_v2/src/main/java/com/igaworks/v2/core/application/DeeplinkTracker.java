/*
 * Process-wide holder of deep-link tracking state, created lazily on the first getInstance.
 * startTracking marks tracking unconditionally, while checkDeeplink does so only when the
 * launching intent's URI carries a tracker marker. Both give a new session ID of the form
 * milliseconds:UUID, and EventQueue.flush calls reset after stamping a deeplink_open event.
 * Methods return the tracker so calls can chain.
 */
package com.igaworks.v2.core.application;

import android.app.Activity;
import android.net.Uri;

import com.igaworks.v2.core.AbxController;

import java.util.UUID;

public class DeeplinkTracker {

    /**
     * The state is mutable. reset swaps in a new object, so a reference taken earlier from
     * getState keeps its old values.
     */
    public static class TrackingState {
        public boolean tracked = false;
        public String sessionId = null;
    }

    private static DeeplinkTracker instance;
    TrackingState state = new TrackingState();

    private DeeplinkTracker() {}

    public static DeeplinkTracker getInstance() {
        if (instance == null) {
            instance = new DeeplinkTracker();
        }
        return instance;
    }

    /**
     * Overwrites any earlier session ID, even if tracking was already on.
     */
    public DeeplinkTracker startTracking() {
        state.tracked = true;
        state.sessionId = System.currentTimeMillis() + ":" + UUID.randomUUID().toString();
        return this;
    }

    public DeeplinkTracker checkDeeplink(Activity activity) {
        boolean isTrackerExist = false;
        if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
            Uri uri = activity.getIntent().getData();
            // Uri.getQueryParameter throws on opaque URIs such as mailto:, so only hierarchical
            // URIs are checked.
            if (uri != null && uri.isHierarchical()) {
                // The host test runs only when neither query parameter is present and an app key
                // is set.
                isTrackerExist =
                        uri.getQueryParameter("abx_tid") != null ||
                                uri.getQueryParameter("abx_tracker_id") != null ||
                                AbxController.appKey != null && uri.toString().toLowerCase().startsWith("https://" + AbxController.appKey.toLowerCase() + ".adtouch.adbrix.io");
            }
        }
        // With no marker the state is left as it was, so an earlier tracked session survives.
        if (isTrackerExist) {
            state.tracked = true;
            state.sessionId = System.currentTimeMillis() + ":" + UUID.randomUUID().toString();
        }

        return this;
    }

    public TrackingState getState() {
        return state;
    }

    public void reset() {
        state = new TrackingState();
    }


}
