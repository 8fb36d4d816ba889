/*
 * Turns commerce product models into JSON arrays of "abx:" product properties, attaches such an
 * array to event properties under abx:items, and cleans custom property keys. The two product
 * builders fill the same fields. The default one caps the list and logs errors, while the purchase
 * one processes every entry and throws JSONException. filterCustomProperties passes reserved keys
 * through and sends all other keys through normalizeKey and then isValidKey, stopping at
 * CoreWrapper's size limit. readMetaData reads manifest values, and cloneJsonObject makes a
 * top-level copy. The class has only static methods and holds no mutable state.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;
import io.adbrix.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for product JSON, manifest meta-data and custom property keys.
 *
 */
public class SdkUtils {

    /**
     * The limit counts list positions in buildProductsJson only; buildPurchaseProductsJson has no
     * cap.
     */
    private static final int MAX_PRODUCT_COUNT = 10;

    /**
     * Private so the class serves only as a holder of static helpers.
     */
    private SdkUtils() {
    }

    /**
     * Builds product json array.
     *
     * @param products
     *            the products
     * @return JSONArray
     */
    static JSONArray buildProductsJson(List<AdBrixRm.CommerceProductModel> products) {
        // The result is never null; a null or empty list gives an empty array.
        JSONArray pcArray = new JSONArray();
        if (products != null) {
            // The logged size is the full list size, measured before the cap is applied.
            AbxLog.d("products size ::" + products.size() + "", true);
            for (int productIndex = 0, productSize = products.size();
                 productIndex < productSize;
                 productIndex++) {
                // The check uses the index, so null entries also use up positions. With 12
                // entries, positions 0 to 9 are processed and the last 2 are dropped after one log
                // line.
                if (productIndex == MAX_PRODUCT_COUNT) {
                    AbxLog.d("The number of products can not exceed the limited number. number : "
                            + products.size(), true);
                    break;
                }

                AdBrixRm.CommerceProductModel productModel = products.get(productIndex);
                if (productModel != null) {
                    JSONObject jobj;
                    // When attrs are present, the abx keys are written into the object that
                    // getAttrs() returns, overwriting any entries with the same names.
                    if (productModel.getAttrs() == null) {
                        jobj = new JSONObject();
                    } else {
                        jobj = productModel.getAttrs();
                    }
                    try {
                        // A new UUID is drawn on each call, so building the same model twice gives
                        // different item ids.
                        jobj.put(SdkConstants.PROP_ITEM_ID, UUID.randomUUID().toString());
                        jobj.put(SdkConstants.PROP_PRODUCT_ID, productModel.getProductID());
                        jobj.put(SdkConstants.PROP_PRODUCT_NAME, productModel.getProductName());
                        jobj.put(SdkConstants.PROP_PRICE, productModel.getPrice());
                        jobj.put(SdkConstants.PROP_QUANTITY, productModel.getQuantity());
                        jobj.put(SdkConstants.PROP_DISCOUNT, productModel.getDiscount());
                        // Sales is the discounted unit price times quantity. For example, (1000 -
                        // 100) * 2 = 1800.
                        jobj.put(SdkConstants.PROP_SALES, ((productModel.getPrice() - productModel.getDiscount())
                                * productModel.getQuantity()));

                        // The currency entry is left out when the model has no currency; otherwise
                        // its toString() text is stored.
                        if (productModel.getCurrency() != null) {
                            jobj.put(SdkConstants.PROP_CURRENCY, productModel.getCurrency().toString());
                        }

                        if (productModel.getCategory() != null) {
                            int categoryIndex = 0;
                            List<String> categoryList = productModel.getCategory().categoriesLinkedList;
                            for (String category : categoryList) {
                                try {
                                    // Pre-increment makes the suffix 1-based. A failure on one
                                    // category is swallowed, and the loop goes on to the next.
                                    ++categoryIndex;
                                    jobj.put(SdkConstants.PROP_CATEGORY + categoryIndex,
                                            CommonUtils.replaceWithJSONNull(category));
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // After a JSONException the remaining puts are skipped, but the partly
                        // filled object is still appended below.
                        AbxLog.e("ExtraUtils.getProductJsonArray Error : " + e.getMessage(), true);
                    }
                    pcArray.put(jobj);
                }
            }
        }
        return pcArray;
    }

    /**
     * Get Products List for Purchase
     *
     * @param paramProducts
     * @return
     * @throws JSONException
     */
    static JSONArray buildPurchaseProductsJson(List<AdBrixRm.CommerceProductModel> paramProducts) throws JSONException {
        // Unlike buildProductsJson, this version has no product cap, and a JSONException from put
        // propagates to the caller instead of being logged.
        AbxLog.d("get Products List for Purchase,  products size ::"
                + (paramProducts != null ? paramProducts.size() : 0) + "", true);

        JSONArray purchaseProducts = new JSONArray();
        if (paramProducts != null) {
            for (int productIndex = 0, productSize = paramProducts.size();
                 productIndex < productSize; ++productIndex) {
                AdBrixRm.CommerceProductModel model = paramProducts.get(productIndex);
                // Null entries are skipped, and no index limit is applied.
                if (model == null) {
                    continue;
                }
                JSONObject jobj;
                if (model.getAttrs() == null) {
                    jobj = new JSONObject();
                } else {
                    jobj = model.getAttrs();
                }
                // Fills the same keys, in the same order, as buildProductsJson; the two must be
                // kept in step for both arrays to have the same shape.
                jobj.put(SdkConstants.PROP_ITEM_ID, UUID.randomUUID().toString());
                jobj.put(SdkConstants.PROP_PRODUCT_ID, model.getProductID());
                jobj.put(SdkConstants.PROP_PRODUCT_NAME, model.getProductName());
                jobj.put(SdkConstants.PROP_PRICE, model.getPrice());
                jobj.put(SdkConstants.PROP_QUANTITY, model.getQuantity());
                jobj.put(SdkConstants.PROP_DISCOUNT, model.getDiscount());
                jobj.put(SdkConstants.PROP_SALES, ((model.getPrice() - model.getDiscount()) * model.getQuantity()));

                if (model.getCurrency() != null) {
                    jobj.put(SdkConstants.PROP_CURRENCY, model.getCurrency().toString());
                }

                if (model.getCategory() != null) {
                    int categoryIndex = 0;
                    List<String> categoryList = model.getCategory().categoriesLinkedList;
                    for (String category : categoryList) {
                        try {
                            ++categoryIndex;
                            jobj.put(SdkConstants.PROP_CATEGORY + categoryIndex,
                                    CommonUtils.replaceWithJSONNull(category));
                        } catch (Exception e) {
                        }
                    }
                }
                purchaseProducts.put(jobj);
            }
        }
        return purchaseProducts;
    }

    /**
     * Converts each object in items with CommonUtils.parseValueWithDataType (PREFIX mode) and
     * stores the resulting array under abx:items.
     */
    static JSONObject attachItems(JSONArray items, JSONObject eventProperties) {
        // When eventProperties is non-null, result is that same object, so abx:items is added to
        // the caller's object in place.
        JSONObject result = eventProperties == null ? new JSONObject() : eventProperties;
        try {
            JSONArray minItemArray = new JSONArray();
            if (items != null && items.length() > 0) {
                for (int i = 0, len = items.length(); i < len; ++i) {
                    // getJSONObject throws for an entry that is not an object, which jumps to the
                    // catch below. The method then returns result without abx:items, which is a
                    // fresh empty object if eventProperties was null.
                    if (items.getJSONObject(i) != null) {
                        minItemArray.put(
                                CommonUtils.parseValueWithDataType(items.getJSONObject(i), CommonUtils.FIX_TYPE.PREFIX));
                    }
                }
            }
            // without items the caller's object is handed back unchanged (null stays null)
            if (minItemArray.length() == 0) {
                return eventProperties;
            }
            result.put(SdkConstants.PROP_ITEMS, minItemArray);
        } catch (JSONException e) {
            // This error goes to the stack trace only, not through AbxLog.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null for null input, or when the copy constructor fails.
     */
    public static JSONObject cloneJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray names = null;
        try {
            // names() gives null for an object with no keys, so namesSize becomes 0 and the clone
            // is empty.
            names = jsonObject.names();
        } catch (ArrayIndexOutOfBoundsException e) {
            AbxLog.d("cloneJSONObject ArrayIndexOutOfBoundsException: " + e.getMessage(),true);
        }
        int namesSize = names != null ? names.length() : 0;
        String[] keys = new String[namesSize];
        for (int keysIndex = 0; keysIndex < namesSize; keysIndex++) {
            keys[keysIndex] = names.optString(keysIndex);
        }

        try {
            // The org.json copy constructor copies the listed top-level keys only. Nested
            // JSONObject and JSONArray values stay shared with the source, so changing them
            // affects both objects.
            return new JSONObject(jsonObject, keys);
        } catch (JSONException e) {
            AbxLog.d("cloneJSONObject JSONException: " + e.getMessage(), true);
            return null;
        }
    }

    /**
     * Returns the manifest meta-data value as text. It gives "" when the application info, the
     * meta-data bundle or the key is missing, and null when the package lookup throws, so callers
     * must handle both.
     */
    public static String readMetaData(Context mContext, String keyName) {
        try {
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName(); // 패키지명으로 검색
            ApplicationInfo app = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);

            if (app == null) {
                AbxLog.d("AdBrixRm >> AndroidManifest.xml cannot find (cannot find package)/" + mContext.getPackageName(),true);
                return "";
            }

            if (app.metaData == null)
            {
                AbxLog.d("AdBrixRm SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.",true);
                return "";
            }
            if (app.metaData.containsKey(keyName)) {

                // String.valueOf also turns non-string meta-data into text; a numeric value
                // becomes its decimal form.
                return String.valueOf(app.metaData.get(keyName));
            } else {

                // The message names the app key and secret key whichever keyName was asked for.
                AbxLog.d("AdBrixRm >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Missing AdBrixRmAppKey or SecretKey meta tag",true);
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new object and never the input. Reserved keys are copied as they are, other keys
     * are normalised and validated, and the result is capped at CoreWrapper.getPropertyMaxSize()
     * entries.
     */
    public static JSONObject filterCustomProperties(JSONObject properties, String sender) {
        JSONObject filteredProperties = new JSONObject();

        try {
            // A null input gives an empty object, not null.
            if (properties == null) {
                return filteredProperties;
            }
            Iterator<String> keys = properties.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Checked before each key, so at most the maximum number of keys are accepted.
                    // Once that many have been kept, the rest are dropped, and which ones survive
                    // depends on the iteration order of keys().
                    if (filteredProperties.length() >= CoreWrapper.getPropertyMaxSize()) {
                        AbxLog.d(sender + " >> Reached maximum MAX_CUSTOM_PROPERTY_KEYS: " + CoreWrapper.getPropertyMaxSize(), true);
                        return filteredProperties;
                    }
                    if (!CommonUtils.isNullOrEmpty(key)) {
                        // Reserved keys skip normalisation and the regex check. For example,
                        // "abx:Foo" is kept with its uppercase letter.
                        if (key.equals("SPECIAL_KEY") || key.equals("abx:deeplink_payload")
                                || key.equals("COMMERCE_KEY") || key.startsWith("abx:")) {
                            filteredProperties.put(key, properties.get(key));
                        } else {
                            // "item-count" becomes "item_count" and is kept, while "Item-Count"
                            // becomes "Item_Count" and is dropped by the lowercase rule. If two
                            // input keys normalise to the same name, the later put replaces the
                            // earlier value.
                            String modifiedKey = normalizeKey(key);
                            if (isValidKey(modifiedKey)) {
                                filteredProperties.put(modifiedKey, properties.get(key));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A failure on one key is logged, and the loop carries on with the remaining
                    // keys.
                    AbxLog.e("eventCustomProperties Error: " + e.toString(), true);
                }
            }
        } catch (Exception e){ /*skip*/ }
        return filteredProperties;
    }

    /**
     * Null or empty input gives "". Otherwise String.replace changes every "-" to "_", so "a-b-c"
     * becomes "a_b_c".
     */
    public static String normalizeKey(String input) {
        String output = "";
        if (!CommonUtils.isNullOrEmpty(input)) {
            Set<String> keys = keyReplacements().keySet();
            if (keys != null) {
                for (String k : keys) {
                    output = input.replace(k, keyReplacements().get(k));
                }
            }
        }
        return output;
    }

    /**
     * A new map is built on each call; it currently holds the single mapping from "-" to "_".
     */
    private static Map<String, String> keyReplacements() {
        Map<String, String> keyReplacements = new HashMap<>();
        keyReplacements.put("-", "_");
        return keyReplacements;
    }

    /**
     * True only for non-empty strings made up entirely of lowercase ASCII letters, digits and
     * underscores. For example, "order_2" passes, while "Order" and "" fail. Each check is logged
     * at info or warn level.
     */
    public static boolean isValidKey(String key) {
        boolean isValidKey = false;
        if (!CommonUtils.isNullOrEmpty(key)) {
            isValidKey = Pattern.matches("^[a-z0-9_]*$", key);
        }

        if (isValidKey) {
            AbxLog.i(String.format("Validation REGEX CHECK :: '%s' SUCCESS", key), true);
        } else {
            AbxLog.w(String.format("Validation REGEX CHECK :: '%s' Invalid key >> Key can use %s, so remove this key",
                    key, "[a-z0-9_]"), true);
        }
        return isValidKey;
    }
}
