package com.igaworks.v2.core;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(HostRunner.class)
public class UserTest {
    @Test
    public void loginProfileDeviceIdLocationAndLogoutAreCarriedInEvents() throws Exception {
        Host.startApp();
        AbxController controller = AbxController.getInstance();

        controller.login("user-1", System.currentTimeMillis());
        JSONObject login = Host.received("login", 15).get(0);
        // The user hash is the MD5 of the id in 32 hex digits, leading zeros kept.
        assertEquals("d6d7705392bc7af633328bea8c4c6904", login.getJSONObject("common").getJSONObject("identity").getString("user_hash"));
        assertEquals("user-1_s", login.getJSONObject("param").getString("user_id"));
        Host.waitFor("profile change", 15, () -> Host.server.events("user_properties_changed").size() == 1);

        // The profile keeps at most 100 keys, string values are cut to 1024 characters, and a key
        // over 128 characters is dropped while the keys after it are kept.
        AdBrixRm.UserProperties profile = new AdBrixRm.UserProperties().setAttrs("k".repeat(130), 0).setAttrs("bio", "x".repeat(2000));
        for (int i = 0; i < 120; i++) profile.setAttrs("k" + i, i);
        controller.updateUserProperties(profile);
        Host.waitFor("second profile change", 15, () -> Host.server.events("user_properties_changed").size() == 2);
        assertEquals(100, controller.getUserProfile().length());
        assertEquals(1024, controller.getUserProfile().getString("bio").length());

        // An unchanged profile sends nothing; the logout's change comes next.
        controller.updateUserProperties(profile);
        controller.setCustomDeviceId("dev-9");
        controller.setLocationListening(false);
        controller.updateLocation(37.5, 127.0);
        controller.logout(System.currentTimeMillis());
        JSONObject logout = Host.received("logout", 15).get(0);
        assertEquals("dev-9", logout.getJSONObject("common").getJSONObject("identity").getString("device_id"));
        assertEquals(37.5, logout.getJSONObject("location").getDouble("lat"), 0);
        Host.waitFor("logout profile change", 15, () -> Host.server.events("user_properties_changed").size() == 3);
        Thread.sleep(1000);
        assertEquals(3, Host.server.events("user_properties_changed").size());
    }
}
