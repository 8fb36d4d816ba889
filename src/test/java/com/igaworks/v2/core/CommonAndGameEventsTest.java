/*
 * Calls each AbxCommon and AbxGame API after Host.startApp and reads back the parameters the
 * server received, expecting typed text values such as "o-1_s", "3_l" and "true_b". The invalid
 * calls come first. The closing counts of exactly one purchase and one app_update event show those
 * calls sent nothing.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.abxExtensionApi.AbxGame;
import com.igaworks.v2.core.crypto.AdBrixUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(HostRunner.class)
public class CommonAndGameEventsTest {
    @Test
    public void commonAndGameEventsReachTheServerWithTypedParams() throws Exception {
        Host.startApp();
        AdBrixUtils.setUploadImmediately(true);
        AdBrixRm.CommerceProductModel shoes = new AdBrixRm.CommerceProductModel("p-1", "Shoes", 30.0, 2, 5.0, "USD", null, null);

        // Calls without a required argument send nothing.
        AbxCommon.purchase("o-0", Collections.emptyList(), 0, 0, new AdBrixRm.CommercePaymentMethod("CreditCard"));
        AbxCommon.appUpdate(null);

        AbxCommon.purchase("o-1", Collections.singletonList(shoes), 1.0, 2.5, new AdBrixRm.CommercePaymentMethod("CreditCard"),
                (AdBrixRm.CommonProperties.Purchase) new AdBrixRm.CommonProperties.Purchase().setAttrs("coupon", "WINTER"));
        JSONObject purchase = Host.param("purchase");
        assertEquals("o-1_s", purchase.getString("abx:order_id"));
        assertEquals("CreditCard_s", purchase.getString("abx:payment_method"));
        assertEquals("WINTER_s", purchase.getString("coupon"));
        JSONObject item = purchase.getJSONArray("abx:items").getJSONObject(0);
        assertEquals("p-1_s", item.getString("abx:product_id"));
        // The expected 50.0 agrees with the product's price of 30.0 and discount of 5.0 over a
        // quantity of 2, that is (30.0 - 5.0) * 2.
        assertEquals("50.0_d", item.getString("abx:sales"));

        AbxCommon.signUp(new AdBrixRm.CommonSignUpChannel("Google"));
        assertEquals("Google_s", Host.param("sign_up").getString("abx:sign_channel"));
        // Cast again because the inherited setAttrs returns AttrModel.
        AbxCommon.useCredit((AdBrixRm.CommonProperties.UseCredit) new AdBrixRm.CommonProperties.UseCredit().setAttrs("credits", 3));
        assertEquals("3_l", Host.param("use_credit").getString("credits"));
        AbxCommon.appUpdate(new AdBrixRm.CommonProperties.AppUpdate("1.0", "1.1"));
        assertEquals("1.0_s", Host.param("app_update").getString("abx:prev_ver"));
        assertEquals("1.1_s", Host.param("app_update").getString("abx:curr_ver"));
        AbxCommon.invite(new AdBrixRm.CommonInviteChannel("Line"));
        assertEquals("Line_s", Host.param("invite").getString("abx:invite_channel"));
        assertEquals(1, Host.server.events("purchase").size());
        assertEquals(1, Host.server.events("app_update").size());

        AbxGame.tutorialComplete(new AdBrixRm.GameProperties.TutorialComplete().setIsSkip(true));
        assertEquals("true_b", Host.param("tutorial_completed").getString("abx:is_skip"));
        AbxGame.levelAchieved(new AdBrixRm.GameProperties.LevelAchieved().setLevel(12));
        assertEquals("12_l", Host.param("level_achieved").getString("abx:level"));
        // characterCreated takes no properties, so the test only waits through Host.received for
        // the event to arrive.
        AbxGame.characterCreated();
        Host.received("character_created", 15);
        AbxGame.stageCleared(new AdBrixRm.GameProperties.StageCleared().setStage("1-3"));
        assertEquals("1-3_s", Host.param("stage_cleared").getString("abx:stage"));
    }
}
