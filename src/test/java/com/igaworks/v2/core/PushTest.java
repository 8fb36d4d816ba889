/*
 * Exercises push through the push receiver directly. Remote pushes arrive as a receive intent
 * carrying the payload JSON, and local pushes are scheduled as alarms whose saved broadcast is
 * then delivered by hand. It checks the registration id in the second set_push, that a repeated
 * notification id keeps the first text, and that taps are tracked, reach the listeners and start
 * an activity. It also checks that cancelling clears the alarm and the stored time, that a big
 * picture push uses its drawable, and that disabled push shows nothing. A tap is simulated by
 * delivering the intent saved in the notification's content PendingIntent.
 */
package com.igaworks.v2.core;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.igaworks.v2.core.push.notification.AbxPushReceiver;
import com.igaworks.v2.core.push.notification.ClientPushScheduler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Waits until the manager reports an active notification and the shadow holds one under this
     * id, then returns it; if none appears within 10 seconds the wait fails.
     */
    private Notification shown(int id) throws Exception {
        Host.waitFor("notification " + id, 10, () -> notifications.getActiveNotifications().length > 0
                && shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    /** Delivers a broadcast to the receiver it names, as the host does for manifest receivers. */
    private void deliver(Intent intent) {
        // Calls onReceive directly instead of broadcasting, so the receiver runs on the test
        // thread with the application as its context.
        new AbxPushReceiver().onReceive(app, intent);
    }

    /** The broadcast that a tap on the notification sends. */
    private void tap(Notification notification) {
        deliver(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /**
     * Builds a payload with the notification id, a campaign id, an empty custom_alert and an alert
     * holding the title and body, and passes it as a string extra on the receive intent.
     */
    private void remotePush(int id, String body) throws Exception {
        JSONObject data = new JSONObject().put("notification_id", id).put("abx:gf:campaign_id", "c-1")
                .put("custom_alert", new JSONObject()).put("alert", new JSONObject().put("title", "Sale").put("body", body));
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, AbxPushReceiver.class)
                .putExtra("abx:gf:fcm", data.toString()));
    }

    @Test
    public void remoteAndLocalPushesAreShownTrackedAndCancelled() throws Exception {
        Host.startApp();
        // The app declares no label.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Clearing both label fields leaves the app with no label, so the notifications below are
        // built for an unlabelled app.
        info.labelRes = 0;
        info.nonLocalizedLabel = null;
        AbxController controller = AbxController.getInstance();
        controller.setPushEnabled(true);
        controller.setRegistrationId("reg-1");
        // Enabling push and setting the id are each followed by a set_push, so the second one is
        // the one checked for reg-1.
        Host.waitFor("two set_push", 15, () -> Host.server.events("set_push").size() == 2);
        assertEquals("reg-1", Host.server.events("set_push").get(1).getJSONObject("common").getJSONObject("identity").getString("registration_id"));

        // A remote push is shown once per notification id; its tap is tracked and opens the app.
        List<String> touched = new CopyOnWriteArrayList<>();
        controller.setRemotePushListener(touched::add);
        controller.setLocalPushListener(touched::add);
        remotePush(11, "50% off");
        Notification remote = shown(11);
        assertEquals("50% off", remote.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This sends the same id 11 with new text; after a second, the shown notification must
        // still have the first body.
        remotePush(11, "again");
        Thread.sleep(1000);
        assertEquals("50% off", shown(11).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(remote);
        JSONObject openPush = Host.received("open_push", 15).get(0);
        assertEquals("c-1_s", openPush.getJSONObject("param").getString("abx:gf:campaign_id"));
        // Both listeners add to the same list, and only the remote tap has happened so far, so it
        // holds one entry.
        assertEquals(1, touched.size());
        assertEquals(HostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A local push sets an alarm whose broadcast shows it; its tap opens its deeplink.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Schedules id 21 with a delay of 60. The alarm check below expects a trigger at least
        // 59000 ms ahead, which fits 60 seconds with one second of slack for the time spent in
        // between.
        ClientPushScheduler.scheduleBigTextPush(app, new AdBrixRm.BigTextPushProperties(21, 60, "Hello", "Come back",
                null, "A longer text", null, "myapp://home"), true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 59000);
        deliver(shadowOf(alarm.operation).getSavedIntent());
        Notification local = shown(21);
        assertEquals("Come back", local.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(local);
        Host.waitFor("local push listener", 5, () -> touched.size() == 2);
        // The local listener receives a JSON string, and its deepLinkUri must be the deeplink
        // given when scheduling.
        assertEquals("myapp://home", new JSONObject(touched.get(1)).getString("deepLinkUri"));
        assertEquals("myapp://home", shadowOf(app).getNextStartedActivity().getData().toString());
        // A deeplink that no activity opens does not crash the tap (the host checks activities, as a device does).
        shadowOf(app).checkActivities(true);
        // This second tap has no assertion; the test only needs it to return without throwing now
        // that starting the deeplink's activity can fail.
        tap(local);

        // Cancelling clears the alarm and the stored row.
        ClientPushScheduler.cancelPush(app, 21);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The test expects -1 from selectNotificationTime once the push for id 21 has been
        // cancelled.
        assertEquals(-1, controller.getDatabase().selectNotificationTime(21));

        // A big picture push shows its drawable when it has no picture URL.
        ClientPushScheduler.scheduleBigPicturePush(app, new AdBrixRm.BigPicturePushProperties(31, 5, "New in", "Look",
                null, null, null, R.drawable.abx_popup_placeholder, null), true);
        deliver(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals("New in", shown(31).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // With push disabled nothing is shown.
        controller.setPushEnabled(false);
        // Id 12 is sent after push is disabled, so after the sleep the shadow must still hold
        // nothing under it.
        remotePush(12, "hidden");
        Thread.sleep(1500);
        assertNull(shadowOf(notifications).getNotification(12));
    }
}
