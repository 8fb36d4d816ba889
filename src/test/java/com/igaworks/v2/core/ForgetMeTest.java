/*
 * Sends a forget-me request through the server API and checks its erasure type and that it names
 * the device's advertising id, then waits for both stored flags to reach 1. It then clears the
 * in-memory flags and the initialised mark, as a fresh process would have them, and starts the SDK
 * again. This shows that the stored flags keep it uninitialised and paused.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.core.api.ServerApi;
import com.igaworks.v2.core.application.AbxActivityHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class ForgetMeTest {
    @Test
    public void forgetMeIsSentAndStoredAndALaterStartDoesNotInitialise() throws Exception {
        Host.waitForInit();
        AbxController controller = AbxController.getInstance();
        new ServerApi().requestForgetMe(RuntimeEnvironment.getApplication(), true);
        Host.waitFor("forget-me request", 15, () -> !Host.server.forgetMeRequests().isEmpty());
        JSONObject request = Host.server.forgetMeRequests().get(0);
        assertEquals("erasure", request.getString("subject_request_type"));
        assertEquals(controller.deviceInfo.getAdvertisingId(),
                request.getJSONArray("subject_identities").getJSONObject(0).getString("identity_value"));
        Host.waitFor("flags stored", 10, () -> controller.getLongOrDefault("GdprForgetMeSererSync", 0) == 1);
        assertEquals(1, controller.getLongOrDefault("GdprForgetMe", 0));

        // A new process reads the stored flags and stays uninitialised.
        AbxController.gdprForgetMe = null;
        AbxController.gdprForgetMeServerSync = null;
        controller.initialized = false;
        AbxActivityHelper.initializeSdk(RuntimeEnvironment.getApplication(), AbxController.appKey, AbxController.secretKey);
        // A skipped init leaves no event to wait for, so a fixed sleep gives the start time to run
        // before the checks.
        Thread.sleep(2000);
        assertFalse(controller.initialized);
        assertTrue(AbxController.isPaused());
    }
}
