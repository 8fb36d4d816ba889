/*
 * Checks that the host's start read the app key from the manifest and reached the FINISH state,
 * and that a repeat start calls its listener. It also checks that a bad app key or a bad secret
 * key sets ERROR. A bad app key leaves the stored key as it was, while a bad secret empties the
 * stored secret.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.core.application.AbxActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class StartTest {
    @Test
    public void hostStartsTheSdkWithTheManifestKeysAndRefusesABadKey() throws Exception {
        Host.waitForInit();
        assertEquals("abxTestAppKey000000001", AbxController.appKey);
        assertEquals(AbxController.SdkState.FINISH, AbxController.sdkState);

        AtomicBoolean called = new AtomicBoolean();
        // The SDK is already initialised here, and the test still expects this listener to run
        // within 5 seconds.
        AbxActivityHelper.initializeSdk(RuntimeEnvironment.getApplication(), AbxController.appKey, AbxController.secretKey, () -> called.set(true));
        Host.waitFor("init listener", 5, called::get);

        AbxActivityHelper.initializeSdk(RuntimeEnvironment.getApplication(), "tooShortKey", AbxController.secretKey, null);
        assertEquals(AbxController.SdkState.ERROR, AbxController.sdkState);
        assertEquals("abxTestAppKey000000001", AbxController.appKey);
        AbxActivityHelper.initializeSdk(RuntimeEnvironment.getApplication(), AbxController.appKey, "abxTestSecretKey0000012", null);
        assertEquals(AbxController.SdkState.ERROR, AbxController.sdkState);
        assertTrue(AbxController.secretKey.isEmpty());
    }
}
