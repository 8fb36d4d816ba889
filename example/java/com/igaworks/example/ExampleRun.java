package com.igaworks.example;

import com.igaworks.v2.core.Host;
import com.igaworks.v2.core.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Launches the example app under Robolectric against the stand-in event server (HostRunner
 * points the SDK at it before the app starts), opens and leaves its activity, and prints the
 * events the server received.
 */
@RunWith(HostRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Host.waitForInit();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Host.received("firstopen", 30);
        Host.received("start_session", 30);
        activity.pause();

        System.out.println("Events received by the stand-in server at " + Host.server.baseUrl() + ":");
        List<JSONObject> events = Host.server.events();
        List<String> paths = Host.server.eventPaths();
        for (int i = 0; i < events.size(); i++) {
            JSONObject event = events.get(i);
            System.out.println("  " + event.getString("event_name") + "  group=" + event.getString("group")
                    + "  via " + paths.get(i) + "  at " + event.getString("event_datetime"));
        }
    }
}
