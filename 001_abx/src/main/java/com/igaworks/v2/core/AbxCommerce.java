/*
 * Turns storefront actions such as viewing, adding to cart, ordering, refunding, searching and
 * sharing into analytics events, each one posted through AdBrixRm under a fixed snake_case event
 * name. Each event method first returns immediately when AdBrixRm.isAdbrixDisabled() is true. It
 * then replaces a null AttrModel with an empty one, converts it with toJSONObject using the
 * method's own name, and clones the result so that the event keys added here go into a fresh
 * top-level object. Multi-product events hand their list to AdBrixRm.postSameAbxEvent.
 * Single-product and no-product events build their items with EventJsonUtils.productsToJsonArray
 * and addItemsToAttributes, then call postAbxEvent. The only shared state is the static
 * maxCategories slot count.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.core.AdBrixRm.AttrModel;
import com.igaworks.v2.core.AdBrixRm.CommerceCategoriesModel;
import com.igaworks.v2.core.AdBrixRm.CommerceProductModel;
import com.igaworks.v2.core.AdBrixRm.CommerceSharingChannel;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbxCommerce {

    /**
     * Private, so the class is only reached through its static methods.
     */
    private AbxCommerce() {

    }

    /* Number of category slots sent with categoryView */
    public static int maxCategories = 5;

    /* Product Commerce Event with AdBrix RM -- start -- */
    public static void viewHome() {
        viewHome(null);
    }

    /**
     * Sends view_home with only the caller's attributes. Passing a null item array to
     * addItemsToAttributes means no abx:items key is added.
     */
    public static void viewHome(AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        // Any later call that passes null gets a fresh empty AttrModel, so no attributes carry
        // over between calls.
        commonAttr = commonAttr == null ? new AttrModel() : commonAttr;

        JSONObject commonAttrJson = commonAttr.toJSONObject("viewHome");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);

        AdBrixRm.postAbxEvent("view_home",
                EventJsonUtils.addItemsToAttributes(null, CommonUtils.parseValueWithDataType(commonAttrJson, CommonUtils.FixType.PREFIX)));
    }

    public static void categoryView(CommerceCategoriesModel categoryModel, List<CommerceProductModel> productModelList) {
        categoryView(categoryModel, productModelList, null);
    }

    /**
     * Posts category_view once through postSameAbxEvent with the product list. The category path
     * is spread over exactly maxCategories keys in the shared attribute object.
     */
    public static void categoryView(CommerceCategoriesModel categoryModel, List<CommerceProductModel> productModelList, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }
        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }
        JSONObject commonAttrJson = commonAttr.toJSONObject("categoryView");
        // Cloning keeps the abx:categoryN puts below from writing into the object that
        // toJSONObject returned.
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);

        // cloneJSONObject returns null when copying fails. An empty object keeps the puts below
        // from throwing NullPointerException.
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }


        // A null model is replaced with an empty one so that the iterator below works. Every slot
        // then gets the empty string.
        if (categoryModel == null) {
            String warnMsg = "categoryView: categoryModel is null >> Auto change null to empty CommerceCategoriesModel";
            AbxLog.i(warnMsg, true);

            categoryModel = new CommerceCategoriesModel();
        }

        // A null list becomes empty rather than being passed on, so the event is still posted with
        // no products.
        if (productModelList == null) {
            String warnMsg = "categoryView: productModelList is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);

            productModelList = new ArrayList<>();
        }

        // The raw iterator is cast to String below. A non-String entry throws ClassCastException,
        // the empty catch swallows it, and that slot is left unset.
        Iterator categoriesIterator = categoryModel.categoriesLinkedList.iterator();

        // Slots run from 1 to maxCategories. With categories [shoes, sneakers] and maxCategories
        // 5, category1 is shoes, category2 is sneakers, and category3 to category5 are each built
        // from the empty string. A sixth category would not be sent.
        for (int i = 1; i <= maxCategories; ++i) {
            try {
                String category = "";
                if (categoriesIterator.hasNext()) {
                    category = (String) categoriesIterator.next();
                }
                commonAttrJson.put("abx:category" + i, CommonUtils.replaceWithJSONNull(category));
            } catch (Exception e) {
            }
        }
        AdBrixRm.postSameAbxEvent(productModelList, "category_view", commonAttrJson);
    }
    /**
     * Unlike the three-argument overload, this takes no product list and no AttrModel. It writes
     * only as many abx:categoryN keys as the model holds, with no cap and no padding, and posts
     * through postAbxEvent without items.
     */
    public static void categoryView(CommerceCategoriesModel categoryModel) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        if (categoryModel == null) {
            String warnMsg = "categoryView: categoryModel is null >> Auto change null to empty CommerceCategoriesModel";
            AbxLog.i(warnMsg, true);

            categoryModel = new CommerceCategoriesModel();
        }

        // Numbering starts at 1 because idx is incremented before the first put.
        int idx = 0;
        Iterator categoriesIterator = categoryModel.categoriesLinkedList.iterator();
        while (categoriesIterator.hasNext()) {
            idx++;
            try {
                jsonObject.put("abx:category" + idx, CommonUtils.replaceWithJSONNull(categoriesIterator.next()));
            } catch (Exception e) {
            }
        }
        try {
            // The item array is null, so the parsed category object becomes the whole attribute
            // set. Any failure in parsing or posting is swallowed.
            AdBrixRm.postAbxEvent("category_view",
                    EventJsonUtils.addItemsToAttributes(null, CommonUtils.parseValueWithDataType(jsonObject, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
        }
    }

    public static void productView(CommerceProductModel product) {
        productView(product, null);
    }

    /**
     * Sends product_view for at most one product. A null product is logged, and the event is still
     * sent without items.
     */
    public static void productView(CommerceProductModel product, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("productView");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        // The single product is wrapped in a list so that it can go through the same
        // productsToJsonArray conversion as multi-product events.
        final List<CommerceProductModel> productModelList = new ArrayList<>();

        if (product == null) {
            String warnMsg = "productView: product is null";
            AbxLog.i(warnMsg, true);
        } else {
            productModelList.add(product);
        }

        try {
            // With an empty list, productsToJsonArray returns an empty array. addItemsToAttributes
            // then returns the parsed attributes unchanged, with no abx:items key.
            JSONArray productJsonArray = EventJsonUtils.productsToJsonArray(productModelList);
            AdBrixRm.postAbxEvent("product_view",
                    EventJsonUtils.addItemsToAttributes(productJsonArray, CommonUtils.parseValueWithDataType(commonAttrJson, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
        }
    }

    public static void addToCart(List<CommerceProductModel> productModelList) {
        addToCart(productModelList, null);
    }

    /**
     * Sends add_to_cart for the whole list through postSameAbxEvent. A null list is logged and
     * treated as empty.
     */
    public static void addToCart(List<CommerceProductModel> productModelList, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("addToCart");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        if (productModelList == null) {
            String warnMsg = "addToCart: product list is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);
            productModelList = new ArrayList<>();
        }
        AdBrixRm.postSameAbxEvent(productModelList, "add_to_cart", commonAttrJson);
    }
    public static void addToWishList(CommerceProductModel product) {
        addToWishList(product, null);
    }

    /**
     * Same flow as productView, sent under add_to_wishlist: a null product yields an event with no
     * items.
     */
    public static void addToWishList(CommerceProductModel product, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }
        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("addToWishList");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }
        final List<CommerceProductModel> productModelList = new ArrayList<>();
        if (product == null) {
            String warnMsg = "addToWishList: product is null";
            AbxLog.i(warnMsg, true);
        } else {
            productModelList.add(product);
        }

        try {
            JSONArray productJsonArray = EventJsonUtils.productsToJsonArray(productModelList);
            AdBrixRm.postAbxEvent("add_to_wishlist",
                    EventJsonUtils.addItemsToAttributes(productJsonArray, CommonUtils.parseValueWithDataType(commonAttrJson, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
        }
    }

    public static void reviewOrder(String orderId, List<CommerceProductModel> productModelList, double discount, double deliveryCharge) {
        reviewOrder(orderId, productModelList, discount, deliveryCharge, null);
    }

    /**
     * Review or validate the items of the order, such as product, price, discount.
     *
     * @param orderId        The ID of order to review
     * @param productModelList Product inforamtion should be stored here.
     * @param discount       This indicates discount amount when you guide a discount for the order.
     * @param deliveryCharge This indicates delivery charge when you guide the shipping fee for order.
     */
    public static void reviewOrder(String orderId, List<CommerceProductModel> productModelList, double discount, double deliveryCharge, AttrModel commonAttr) {

        // Order fields are added after the caller's attributes are cloned, so abx:order_id,
        // abx:discount and abx:delivery_charge overwrite any keys of the same name in commonAttr.
        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }


        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("reviewOrder");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        // All three puts share one try. JSONObject.put rejects NaN and infinite doubles with
        // JSONException, so a NaN discount also leaves abx:delivery_charge out. The event is still
        // posted.
        try {
            commonAttrJson.put("abx:order_id", CommonUtils.replaceWithJSONNull(orderId));
            commonAttrJson.put("abx:discount", discount);
            commonAttrJson.put("abx:delivery_charge", deliveryCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null list is logged and replaced with an empty one, and review_order is still posted.
        if (productModelList == null) {
            String warnMsg = "reviewOrder: product list is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);
            productModelList = new ArrayList<>();
        }
        AdBrixRm.postSameAbxEvent(productModelList, "review_order", commonAttrJson);
    }

    public static void refund(String orderID, List<CommerceProductModel> productModelList, double penaltyCharge) {
        refund(orderID, productModelList, penaltyCharge, null);
    }

    /**
     * When the order is normally cancelled or returned, it can be stored with this function.
     *
     * @param orderID        The ID of order to be cancelled
     * @param productModelList Product inforamtion should be stored here.
     * @param penaltyCharge  This indicates the amount of penalty or cancellation fee charged when customers only cancel or return the orders.
     */
    public static void refund(String orderID, List<CommerceProductModel> productModelList, double penaltyCharge, AttrModel commonAttr) {

        // The product list is defaulted before the attributes are built. Neither step depends on
        // the other.
        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        if (productModelList == null) {
            String warnMsg = "refund: product list is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);
            productModelList = new ArrayList<>();
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("refund");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        // Both puts share one try, so a NaN or infinite penaltyCharge stops the put and the event
        // goes out with only abx:order_id from this block.
        try {
            commonAttrJson.put("abx:order_id", CommonUtils.replaceWithJSONNull(orderID));
            commonAttrJson.put("abx:penalty_charge", penaltyCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdBrixRm.postSameAbxEvent(productModelList, "refund", commonAttrJson);
    }


    public static void search(String keyword, List<CommerceProductModel> resultProducts) {
        search(keyword, resultProducts, null);
    }

    /**
     * @param keyword        keyword of search
     * @param resultProducts The product list which may correspond to the search result you entered.
     */
    public static void search(String keyword, List<CommerceProductModel> resultProducts, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        // A null keyword becomes the empty string, so abx:keyword is always written from a
        // non-null value.
        if (keyword == null) {
            String warnMsg = "search: keyword is null >> Auto change null to empty String";
            AbxLog.i(warnMsg, true);

            keyword = "";
        }
        if (resultProducts == null) {
            String warnMsg = "search: resultProducts is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);

            resultProducts = new ArrayList<>();
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }
        JSONObject commonAttrJson = commonAttr.toJSONObject("search");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);

        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        // The keyword put comes after cloning, so it replaces any abx:keyword the caller put in
        // commonAttr.
        try {
            commonAttrJson.put("abx:keyword", CommonUtils.replaceWithJSONNull(keyword));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdBrixRm.postSameAbxEvent(resultProducts, "search", commonAttrJson);
    }

    public static void share(CommerceSharingChannel sharingChannel, CommerceProductModel product) {
        share(sharingChannel, product, null);
    }

    /**
     * @param sharingChannel Sharing channel when community event occur to share product
     * @param product        product to share
     */
    public static void share(CommerceSharingChannel sharingChannel, CommerceProductModel product, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        // A null channel is replaced with one built from null. Its toString() then feeds
        // abx:sharing_channel, so that put never dereferences null.
        if (sharingChannel == null) {
            String warnMsg = "share: sharingChannel is null >> Auto change null to empty CommerceSharingChannel";
            AbxLog.i(warnMsg, true);

            sharingChannel = new CommerceSharingChannel(null);
        }

        final List<CommerceProductModel> productModelList = new ArrayList<>();
        if (product == null) {
            String warnMsg = "share: product is null";
            AbxLog.i(warnMsg, true);
        } else {
            productModelList.add(product);
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("share");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }
        try {
            // The channel is sent in string form. Whatever CommerceSharingChannel.toString returns
            // becomes the value.
            commonAttrJson.put("abx:sharing_channel", CommonUtils.replaceWithJSONNull(sharingChannel.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null product leaves the list empty, so share is posted with the channel but without
        // abx:items.
        try {
            JSONArray productJsonArray = EventJsonUtils.productsToJsonArray(productModelList);
            AdBrixRm.postAbxEvent("share",
                    EventJsonUtils.addItemsToAttributes(productJsonArray, CommonUtils.parseValueWithDataType(commonAttrJson, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
        }
    }

    public static void listView(List<CommerceProductModel> resultProducts) {
        listView(resultProducts, null);
    }

    /**
     * Sends list_view for the given products. A null list is logged and sent as empty.
     */
    public static void listView(List<CommerceProductModel> resultProducts, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        if (resultProducts == null) {
            String warnMsg = "listView: resultProducts is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);

            resultProducts = new ArrayList<>();
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("listView");

        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        AdBrixRm.postSameAbxEvent(resultProducts, "list_view", commonAttrJson);
    }


    public static void cartView(List<CommerceProductModel> cartProducts) {
        cartView(cartProducts, null);
    }

    /**
     * Sends cart_view for the cart contents. A null list is logged and sent as empty.
     */
    public static void cartView(List<CommerceProductModel> cartProducts, AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }

        if (cartProducts == null) {
            String warnMsg = "cartView: cartProducts is null >> Auto change null to empty CommerceProductModel list";
            AbxLog.i(warnMsg, true);

            cartProducts = new ArrayList<>();
        }

        if (commonAttr == null) {
            commonAttr = new AttrModel();
        }

        JSONObject commonAttrJson = commonAttr.toJSONObject("cartView");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);

        if (commonAttrJson == null) {
            commonAttrJson = new JSONObject();
        }

        AdBrixRm.postSameAbxEvent(cartProducts, "cart_view", commonAttrJson);
    }

    public static void paymentInfoAdded() {
        paymentInfoAdded(null);
    }

    /**
     * Like viewHome, this posts paymentinfo_added with attributes only. There is no null fallback
     * after cloning here.
     */
    public static void paymentInfoAdded(AttrModel commonAttr) {

        if (AdBrixRm.isAdbrixDisabled()) {
            return;
        }
        commonAttr = commonAttr == null ? new AttrModel() : commonAttr;
        JSONObject commonAttrJson = commonAttr.toJSONObject("paymentInfoAdded");
        commonAttrJson = EventJsonUtils.cloneJSONObject(commonAttrJson);
        AdBrixRm.postAbxEvent("paymentinfo_added",
                EventJsonUtils.addItemsToAttributes(null, CommonUtils.parseValueWithDataType(commonAttrJson, CommonUtils.FixType.PREFIX)));
    }

    /* Product Commerce Event with AdBrix RM -- end -- */


}
