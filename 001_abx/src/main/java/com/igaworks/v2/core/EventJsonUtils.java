/*
 * Shared JSON helpers for the commerce events. productsToJsonArray and productsToPurchaseArray
 * turn product models into item objects carrying abx: keys. addItemsToAttributes parses those
 * items and attaches them under abx:items, and cloneJSONObject makes the shallow top-level copy
 * that callers add event keys to. filterCustomProperties, normalizeKey and isValidKey together
 * decide which custom property keys survive and under what name. readMetaData reads one value from
 * the application's manifest meta-data.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixRm.CommerceProductModel;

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

public class EventJsonUtils {
    /**
     * Caps how many entries of a product list productsToJsonArray looks at.
     * productsToPurchaseArray does not use it.
     */
    private static final int MAX_PRODUCTS = 10;

    private EventJsonUtils() {

    }


    /**
     * Returns an empty array for a null list. Null entries are skipped, and a JSONException on one
     * product is logged while the keys already put on that product are still kept.
     */
    public static JSONArray productsToJsonArray(final List<CommerceProductModel> products) {
        JSONArray rtn = new JSONArray();
        if (products != null) {
            AbxLog.d("products size ::" + products.size() + "", true);
            for (int i = 0, c = products.size(); i < c; ++i) {
                // The cap counts list positions, not objects written. With 12 products where index
                // 3 is null, indexes 0 to 9 are read and 9 objects are returned.
                if (i == MAX_PRODUCTS) {
                    String msg = "The number of products can not exceed the limited number. number : " + products.size();
                    AbxLog.d(msg, true);
                    return rtn;
                }

                CommerceProductModel pm = products.get(i);
                if (pm != null) {
                    JSONObject jsonObject = null;
                    // When getAttrs() is non-null, the abx: keys below are put onto the very
                    // object it returns, and that object is what the array holds.
                    if (pm.getAttrs() == null) {
                        jsonObject = new JSONObject();
                    } else {
                        jsonObject = pm.getAttrs();
                    }

                    try {
                        // A new random UUID is generated each time, so converting the same product
                        // twice gives two different item ids.
                        jsonObject.put("abx:item_id", UUID.randomUUID().toString());
                        jsonObject.put("abx:product_id", pm.getProductID());
                        jsonObject.put("abx:product_name", pm.getProductName());
                        jsonObject.put("abx:price", pm.getPrice());
                        jsonObject.put("abx:quantity", pm.getQuantity());
                        jsonObject.put("abx:discount", pm.getDiscount());
                        // Sales is computed as (price - discount) * quantity. Price 100, discount
                        // 20 and quantity 3 give 240.
                        jsonObject.put("abx:sales", (pm.getPrice() - pm.getDiscount()) * pm.getQuantity());
                        if (pm.getCurrency() != null) {
                            jsonObject.put("abx:currency", pm.getCurrency().toString());
                        }
                        // Category keys are numbered from abx:category1 with no upper limit,
                        // unlike the padded slots in AbxCommerce.categoryView.
                        if (pm.getCategory() != null) {
                            int idx = 0;
                            Iterator itr = pm.getCategory().categoriesLinkedList.iterator();
                            while (itr.hasNext()) {
                                idx++;
                                try {
                                    jsonObject.put("abx:category" + idx, CommonUtils.replaceWithJSONNull(itr.next()));
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (JSONException e) {
                        AbxLog.e("ExtraUtils.getProductJsonArray Error : ", e, true);
                    }
                    // The object is appended even when a put above failed, so a partly filled item
                    // can be sent.
                    rtn.put(jsonObject);
                }
            }
        }
        return rtn;
    }


    /**
     * Builds the same item objects as productsToJsonArray, but with no MAX_PRODUCTS cap. products
     * must not be null, because size() is called first, and a JSONException from a put propagates
     * to the caller.
     */
    public static JSONArray productsToPurchaseArray(
            final List<CommerceProductModel> products) throws JSONException {
        AbxLog.d(
                "get Products List for Purchase,  products size ::"
                        + products.size() + "", true);
        JSONArray rtn = new JSONArray();
        for (int i = 0, c = products.size(); i < c; ++i) {
            CommerceProductModel pm = products.get(i);
            if (pm != null) {
                JSONObject jsonObject = null;
                if (pm.getAttrs() == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = pm.getAttrs();
                }

                jsonObject.put("abx:item_id", UUID.randomUUID().toString());
                jsonObject.put("abx:product_id", pm.getProductID());
                jsonObject.put("abx:product_name", pm.getProductName());
                jsonObject.put("abx:price", pm.getPrice());
                jsonObject.put("abx:quantity", pm.getQuantity());
                jsonObject.put("abx:discount", pm.getDiscount());
                jsonObject.put("abx:sales", (pm.getPrice() - pm.getDiscount()) * pm.getQuantity());
                if (pm.getCurrency() != null) {
                    jsonObject.put("abx:currency", pm.getCurrency().toString());
                }
                if (pm.getCategory() != null) {
                    int idx = 0;
                    Iterator itr = pm.getCategory().categoriesLinkedList.iterator();
                    while (itr.hasNext()) {
                        idx++;
                        try {
                            jsonObject.put("abx:category" + idx, CommonUtils.replaceWithJSONNull(itr.next()));
                        } catch (Exception e) {

                        }
                    }
                }
                rtn.put(jsonObject);
            }
        }
        return rtn;
    }

    /**
     * Returns the given attributes object itself, which may be null, when no items were converted.
     * Otherwise it returns that object, or a new one if attributes was null, with abx:items set to
     * the parsed items.
     */
    public static JSONObject addItemsToAttributes(final JSONArray jsonArray, JSONObject attributes) {
        final JSONObject retAttributes = (attributes == null) ? new JSONObject() : attributes;
        try {
            JSONArray itemArrays = new JSONArray();
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0, c = jsonArray.length(); i < c; ++i) {
                        // getJSONObject throws JSONException for a non-object element. The single
                        // catch covers the whole loop, so the remaining items are dropped and
                        // abx:items is not written.
                        if (jsonArray.getJSONObject(i) != null) {
                            JSONObject itemObject =
                                    CommonUtils.parseValueWithDataType(jsonArray.getJSONObject(i), CommonUtils.FixType.PREFIX);
                            itemArrays.put(itemObject);
                        }
                    }
                }
            }
            // An empty or null input array leaves attributes unchanged, with no abx:items key and
            // no new object when attributes is null.
            if (itemArrays.length() == 0) {
                return attributes;
            } else {
                retAttributes.put("abx:items", itemArrays);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retAttributes;
    }

    /**
     * @return cloned JSONObject | null when cloning fails
     */
    public static JSONObject cloneJSONObject(final JSONObject jsonObject) {
        // Returns null for null input, and also returns null when the copy constructor throws.
        if (jsonObject == null) {
            return null;
        }
        final String[] filteredNames;
        JSONArray names = null;
        try {
            names = jsonObject.names();
        } catch (ArrayIndexOutOfBoundsException e) {
            AbxLog.d("cloneJSONObject ArrayIndexOutOfBoundsException: " + e.getMessage(), true);
        }
        // names() returns null for an object with no keys. The length then falls to 0, and the
        // result is an empty copy.
        final int length = (names != null) ? names.length() : 0;
        filteredNames = new String[length];
        for (int i = 0; i < length; i++) {
            final String name = names.optString(i);
            filteredNames[i] = name;
        }
        try {
            // Copies only the top-level mappings. Nested objects and arrays are still shared with
            // the source.
            return new JSONObject(jsonObject, filteredNames);
        } catch (JSONException e) {
            AbxLog.d("cloneJSONObject JSONException: " + e.getMessage(), true);
            return null;
        }
    }

    /**
     * Returns the meta-data value under tagName as a string. It returns the empty string when
     * there is no ApplicationInfo, no meta-data bundle or no such tag, and null when the package
     * name is not found.
     */
    public static String readMetaData(Context context, String tagName) {
        try {
            String key = "";

            ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);


            if (ai == null) {
                AbxLog.d("AdBrixRm >> AndroidManifest.xml cannot find (cannot find package)/" + context.getPackageName(), true);
                return key;
            }

            Bundle bundle = ai.metaData;

            if (bundle == null) {
                AbxLog.d("AdBrixRm SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.", true);
                return key;
            }

            if (bundle.containsKey(tagName)) {
                // String.valueOf turns non-string meta-data values such as numbers or booleans
                // into their text form.
                key = String.valueOf(ai.metaData.get(tagName));
            } else {
                AbxLog.d("AdBrixRm >> AndroidManifest.xml setting Error : " +
                        "Check AndroidManifest.xml file -> Missing AdBrixRmAppKey or SecretKey meta tag", true);
            }

            return key;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filter for EventCustomProperties key
     */
    public static JSONObject filterCustomProperties(final JSONObject eventCustomProperties, final String LogTag) {
        // Copies keys in iteration order until the result holds CoreWrapper.getPropertyMaxSize()
        // entries. Null or empty keys are skipped, and any other exception stops the copy and
        // returns what was copied so far.
        final JSONObject rtnJsonObject = new JSONObject();
        if (eventCustomProperties != null) {
            try {
                Iterator keys = eventCustomProperties.keys();
                while (keys.hasNext()) {
                    try {
                        final String key = (String) keys.next();

                        // The limit is checked before the key is looked at, so reserved keys count
                        // toward it as well.
                        if (rtnJsonObject.length() >= CoreWrapper.getPropertyMaxSize()) {
                            AbxLog.d(LogTag + " >> Reached maximum MAX_CUSTOM_PROPERTY_KEYS: "
                                    + CoreWrapper.getPropertyMaxSize(), true);
                            break;
                        }

                        if (CommonUtils.isNullOrEmpty(key)) {
                            continue;
                        }

                        // SPECIAL_KEY, COMMERCE_KEY, abx:deeplink_payload and any key starting
                        // with abx: are copied unchanged, with no normalizing or pattern check.
                        if (
                                key.equals("SPECIAL_KEY") ||
                                        key.equals("abx:deeplink_payload") ||
                                        key.equals("COMMERCE_KEY") ||
                                        key.startsWith("abx:")
                        ) {
                            rtnJsonObject.put(key, eventCustomProperties.get(key));
                        } else {
                            // Other keys have '-' turned into '_' and must then be entirely
                            // lowercase letters, digits and underscores. For example, item-color
                            // becomes item_color and is kept, while Item-Color becomes Item_Color
                            // and is dropped. When two keys normalize to the same name, the one
                            // iterated later overwrites the earlier value.
                            final String newKey = EventJsonUtils.normalizeKey(key);
                            if (isValidKey(newKey)) {
                                rtnJsonObject.put(newKey, eventCustomProperties.get(key));
                            }
                        }
                    } catch (JSONException e) {
                        AbxLog.e("eventCustomProperties Error: ", e, true);
                    }
                }
            } catch (Exception e) {

            }
        }
        return rtnJsonObject;
    }

    /**
     * Returns the empty string for null or empty input, otherwise the key with its replacements
     * applied.
     */
    public static String normalizeKey(final String key) {
        String newKey = "";
        if (CommonUtils.isNullOrEmpty(key)) {
            return newKey;
        }

        final Map replacements = replacementMap();
        final Set<String> rs = replacements.keySet();
        if (rs == null) {
            return newKey;
        }
        // Each pass starts again from the original key, so only the result for the last map entry
        // survives. With the single entry this is every '-' replaced by '_'.
        for (String replacementKey : rs) {
            newKey = key.replace(replacementKey, String.valueOf(replacements.get(replacementKey)));
        }
        return newKey;
    }

    /**
     * A new map is built on every call to normalizeKey.
     */
    private static Map<String, String> replacementMap() {
        Map<String, String> replacementMap = new HashMap<>();
        replacementMap.put("-", "_");
        return replacementMap;
    }

    /**
     * Accepts only a non-empty key made wholly of a-z, 0-9 and '_', and logs the outcome of every
     * check.
     */
    public static boolean isValidKey(String key) {
        // Pattern.matches must match the whole string, so the anchors and * together reject any
        // key containing another character.
        final String pattern = "^[a-z0-9_]*$";
        boolean isValid = false;
        if (!CommonUtils.isNullOrEmpty(key)) {
            isValid = Pattern.matches(pattern, key);
        }
        if (isValid) {
            AbxLog.i(String.format("Validation REGEX CHECK :: '%s' SUCCESS", key), true);
        } else {
            AbxLog.w(String.format("Validation REGEX CHECK :: '%s' Invalid key >> Key can use %s, so remove this key", key, "[a-z0-9_]"), true);
        }
        return isValid;
    }
}
