/*
 * Restarts the SDK with a stored last-open date far in the past and a banned list in the served
 * config. It then advances the minute loop and checks that one daily_first_open is uploaded, that
 * the stored date becomes today's date in the device zone, and that the banned list is applied. A
 * second minute run must not send another daily_first_open.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.core.application.AbxActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(HostRunner.class)
public class RemoteConfigTest {
    /** Moves the host's clock past the next minute-loop run. */
    private static void nextMinute() {
        // 61 seconds rather than 60, so the next minute-loop run is strictly past due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        AbxController.getInstance().getLogThread().post(() -> { });
    }

    @Test
    public void aNewDayFetchesTheConfigAndSendsOneDailyFirstOpen() throws Exception {
        Host.startApp();
        // The device is in a zone far from UTC, on another date than UTC now.
        TimeZone.setDefault(TimeZone.getTimeZone(LocalTime.now(ZoneOffset.UTC).getHour() >= 10 ? "Pacific/Kiritimati" : "Pacific/Niue"));
        assertEquals(0, RemoteConfig.bannedEvents.length());
        Files.writeString(Host.config, "{\"white\":[\"abx:purchase\"]}");

        // The app starts again on a later day than its last start.
        AbxController controller = AbxController.getInstance();
        controller.getDatabase().putString("daily_first_open_prev_date", "20000101");
        controller.initialized = false;
        AbxActivityHelper.initializeSdk(RuntimeEnvironment.getApplication(), AbxController.appKey, AbxController.secretKey);
        Host.waitForInit();
        nextMinute();
        Host.received("daily_first_open", 20);
        // SimpleDateFormat uses the default zone set above, so the expected value is the device's
        // local date, not UTC's.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), controller.getDatabase().getString("daily_first_open_prev_date"));
        Host.waitFor("config applied", 10, () -> RemoteConfig.bannedEvents.length() == 1);
        assertEquals("abx:purchase", RemoteConfig.bannedEvents.getString(0));

        nextMinute();
        Thread.sleep(1000);
        assertEquals(1, Host.server.events("daily_first_open").size());
    }
}
