/*
 * Calls each AbxCommerce API after Host.startApp and checks the parameters the receiving server
 * recorded. The assertions expect every value as text with a type suffix, such as "Boot_s",
 * "42_l", "true_b" and "2.0_d". Calls that lack a required argument come first; the closing counts
 * of exactly one search, add_to_cart and share event show those early calls sent nothing.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.abxExtensionApi.AbxCommerce;
import com.igaworks.v2.core.crypto.AdBrixUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class CommerceEventsTest {
    @Test
    public void theTwelveCommerceEventsReachTheServer() throws Exception {
        Host.startApp();
        AdBrixUtils.setUploadImmediately(true);
        AdBrixRm.CommerceCategoriesModel shoes = new AdBrixRm.CommerceCategoriesModel("men", "shoes");
        AdBrixRm.CommerceProductModel boot = new AdBrixRm.CommerceProductModel("p-1", "Boot", 80.0, 1, 0.0, "EUR", shoes,
                new AdBrixRm.AttrModel().setAttrs("size", 42));
        List<AdBrixRm.CommerceProductModel> cart = Collections.singletonList(boot);

        // Missing required arguments send nothing.
        AbxCommerce.search(null, cart);
        AbxCommerce.addToCart(Collections.emptyList());
        AbxCommerce.share(null, boot);

        // Item-less events keep their attributes; custom keys follow the key rules.
        AbxCommerce.viewHome(new AdBrixRm.AttrModel().setAttrs("from-push", true).setAttrs("Bad Key", 1));
        JSONObject viewHome = Host.param("view_home");
        assertEquals("true_b", viewHome.getString("from_push"));
        assertFalse(viewHome.has("Bad Key"));
        assertFalse(viewHome.has("abx:items"));

        // Six categories are given, but only abx:category1 to abx:category5 are expected in the
        // event.
        AbxCommerce.categoryView(new AdBrixRm.CommerceCategoriesModel("a", "b", "c", "d", "e", "f"), cart);
        JSONObject categoryView = Host.param("category_view");
        assertEquals("a_s", categoryView.getString("abx:category1"));
        assertEquals("e_s", categoryView.getString("abx:category5"));
        assertFalse(categoryView.has("abx:category6"));
        JSONObject item = categoryView.getJSONArray("abx:items").getJSONObject(0);
        assertEquals("Boot_s", item.getString("abx:product_name"));
        // The product's own attributes are expected inside each item, next to its abx: fields and
        // its categories.
        assertEquals("42_l", item.getString("size"));
        assertEquals("men_s", item.getString("abx:category1"));

        AbxCommerce.productView(boot);
        AbxCommerce.addToCart(cart);
        AbxCommerce.addToWishList(boot);
        AbxCommerce.reviewOrder("o-1", cart, 5.0, 3.0);
        assertEquals("o-1_s", Host.param("review_order").getString("abx:order_id"));
        AbxCommerce.refund("o-1", cart, 2.0);
        assertEquals("2.0_d", Host.param("refund").getString("abx:penalty_charge"));
        AbxCommerce.search("boots", Collections.emptyList());
        assertEquals("boots_s", Host.param("search").getString("abx:keyword"));
        AbxCommerce.share(new AdBrixRm.CommerceSharingChannel("Twitter"), boot);
        assertEquals("Twitter_s", Host.param("share").getString("abx:sharing_channel"));
        AbxCommerce.listView(Arrays.asList(boot, boot));
        assertEquals(2, Host.param("list_view").getJSONArray("abx:items").length());
        AbxCommerce.cartView(cart);
        AbxCommerce.paymentInfoAdded(new AdBrixRm.AttrModel().setAttrs("method", "card"));
        assertEquals("card_s", Host.param("paymentinfo_added").getString("method"));
        // These events had no assertion of their own, so each is checked here for an items array.
        for (String name : new String[]{"product_view", "add_to_cart", "add_to_wishlist", "cart_view"}) {
            assertTrue(name, Host.param(name).has("abx:items"));
        }
        assertEquals(1, Host.server.events("search").size());
        assertEquals(1, Host.server.events("add_to_cart").size());
        assertEquals(1, Host.server.events("share").size());
    }
}
