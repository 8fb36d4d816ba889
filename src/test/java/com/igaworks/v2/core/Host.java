package com.igaworks.v2.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import eventserver.EventServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test host's part: the stand-in server, the app config file it serves, and waiting. */
public class Host {
    public static EventServer server;
    public static Path config;

    public static void pointAtServer() throws Exception {
        if (server == null) {
            config = Files.createTempFile("abx-config", ".json");
            server = new EventServer(config);
        }
        String base = server.baseUrl();
        EventPayloadBuilder.eventHost = base;
        EventPayloadBuilder.gdprHost = base;
        EventPayloadBuilder.singleEventUrl = base + "/api/v1/event/single/%s";
        EventPayloadBuilder.bulkEventUrl = base + "/api/v1/event/bulk/%s";
        EventPayloadBuilder.userUrl = base + "/api/v4/users/%s";
        EventPayloadBuilder.gdprRequestUrl = base + "/api/opengdpr_requests";
        EventPayloadBuilder.deferredDeeplinkUrl = base + "/api/v4/deferred-deeplink";
        EventPayloadBuilder.activeSdkConfigUrl = base + "/prod/sdk.config/%s/config.json";
        EventPayloadBuilder.activeStreamUrl = base + "/api/v4/record/put/abxas/%s";
    }

    /** The sticky battery broadcast that a device always has. */
    public static void deviceState() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /**
     * Runs the main looper until the condition holds, for at most the given seconds, moving the
     * host's clock on with real time so that the SDK's delayed tasks come due.
     */
    public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    public static void waitForInit() throws Exception {
        waitFor("SDK init", 20, () -> AbxController.getInstance().initialized);
    }

    /** Starts the app's activity after init and waits until its start_session is uploaded. */
    public static ActivityController<HostActivity> startApp() throws Exception {
        waitForInit();
        ActivityController<HostActivity> activity = Robolectric.buildActivity(HostActivity.class).setup();
        received("start_session", 20);
        waitFor("store emptied after upload", 10, () -> AbxController.getInstance().getDatabase().getCachedEventCount() == 0);
        return activity;
    }

    /** The events the server has received under the name, after waiting for at least one. */
    public static List<JSONObject> received(String name, int seconds) throws Exception {
        waitFor(name, seconds, () -> !server.events(name).isEmpty());
        return server.events(name);
    }

    /** The param of the first event the server received under the name. */
    public static JSONObject param(String name) throws Exception {
        return received(name, 15).get(0).getJSONObject("param");
    }

    /** A receiver named in AbxReceiver's meta-data for forwarding. */
    public static class ForwardedReceiver extends BroadcastReceiver {
        public static final List<Intent> received = new CopyOnWriteArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }
}
