/*
 * Checks session events across activity pause and resume with a session timeout of 1000. The first
 * start_session goes through the bulk endpoint, a quick pause and resume stores nothing, and a
 * later pause uploads an end_session with the same session id. The next resume then starts a
 * second session. It then drives RetryUploader against a local server that fails only the first
 * request, and against a closed port, to check the success and failure callbacks.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.core.api.HttpConnection;
import com.igaworks.v2.core.api.RetryUploader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class SessionTest {
    @Test
    public void resumeAndPauseGiveSessionEventsUploadedInBulk() throws Exception {
        Host.waitForInit();
        // Set before the activity starts, so every pause below is judged against this timeout.
        SessionManager.getInstance().setSessionTimeout(1000);
        ActivityController<HostActivity> activity = Robolectric.buildActivity(HostActivity.class).setup();

        JSONObject start = Host.received("start_session", 20).get(0);
        // Finds the start_session's index among all received events and reads the path it arrived
        // on, which must be the bulk path.
        assertTrue(Host.server.eventPaths().get(Host.server.events().indexOf(start)).startsWith("/api/v1/event/bulk/"));
        String sessionId = start.getString("session_id");

        AbxDatabase database = AbxController.getInstance().getDatabase();
        Host.waitFor("store trimmed", 10, () -> database.getCachedEventCount() == 0);
        // A resume within the timeout keeps the session.
        activity.pause();
        activity.resume();
        // The sleep outlasts the timeout, showing that a pause undone at once by a resume leaves
        // no end_session behind.
        Thread.sleep(1500);
        assertEquals(0, database.getCachedEventCount());
        activity.pause();
        JSONObject end = Host.received("end_session", 20).get(0);
        assertEquals(sessionId, end.getString("session_id"));
        activity.resume();
        Host.waitFor("second start_session", 20, () -> Host.server.events("start_session").size() == 2);
        Host.waitFor("store trimmed again", 10, () -> database.getCachedEventCount() == 0);

        // The uploader retries a server error, and reports a connection that fails to its caller.
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        flaky.createContext("/", exchange -> {
            // Only the first request gets 500; the counter makes every later one 200, so a single
            // retry succeeds.
            exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 500 : 200, -1);
            exchange.close();
        });
        flaky.start();
        List<String> results = new CopyOnWriteArrayList<>();
        RetryUploader.ResultCallback callback = new RetryUploader.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        String flakyUrl = "http://127.0.0.1:" + flaky.getAddress().getPort() + "/";
        // A wait unit of 1 keeps the retry delay short. The assertions after these two calls
        // expect both callbacks to have been given already, in this order.
        new RetryUploader(callback).setWaitUnit(1).sendWithRetry(new HttpConnection(RuntimeEnvironment.getApplication(), 1, flakyUrl, new JSONObject(), 5000));
        // Nothing is expected to listen on port 1 of the local host, so this connection fails and
        // the failure callback runs.
        new RetryUploader(callback).sendWithRetry(new HttpConnection(RuntimeEnvironment.getApplication(), 1, "http://127.0.0.1:1/", new JSONObject(), 5000));
        flaky.stop(0);
        assertEquals(Arrays.asList("success", "failure"), results);
        // Two requests reach the server: the one answered with 500 and its successful retry.
        assertEquals(2, requests.get());
    }
}
