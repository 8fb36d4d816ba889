/*
 * Static helpers for an analytics SDK. They check whether the backend can be used, from network
 * state and the shared AbxController fields initialized and appKey. They convert, clone, compare
 * and type-tag JSON objects, and build JSON arrays from commerce product lists. They clean
 * tracking parameters out of an incoming deep link, store the cleaned URI on the activity's intent
 * and start DeeplinkTracker. They also hash with MD5, encrypt with AES into hex and format dates.
 * Only setUploadImmediately and extractDeepLinkUri change outside state; the other methods work
 * only on their arguments and return new values or mutate the objects passed in.
 */
package com.igaworks.v2.core.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.DeeplinkTracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no fields of its own; all shared state lives in AbxController.
 */
public class AdBrixUtils {

    /**
     * Chooses where encodeValueTypes puts the type letter: PREFIX gives "s_abc", SUFFIX gives
     * "abc_s".
     */
    public enum KeyFixType {
        PREFIX,
        SUFFIX;
    };

    /**
     * Synchronized on the class object. Returns true only when the ConnectivityManager reports an
     * active network that is connected; no active network (null) gives false.
     */
    public static synchronized boolean isNetworkConnected(Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if(activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Checks if is null or empty.
     *
     * @param value the value
     * @return true, if is null or empty
     */
    public static boolean isNullOrEmpty(final String value) {
        return (value == null || value.length() == 0);
    }

    /**
     * Only these six boxed types count, so Short, Byte, BigDecimal, JSONObject, JSONArray or
     * collections give false and are dropped by convertMapToJSONObject.
     */
    public static boolean isPrimitiveValue(final Object value) {
        return (
                value instanceof String ||
                        value instanceof Boolean ||
                        value instanceof Integer ||
                        value instanceof Long ||
                        value instanceof Double ||
                        value instanceof Float);
    }

    /**
     * Convert a map of properties to JSONObject, skipping values that are not primitive.
     *
     * @param commercePropertiesMap the map
     * @return the JSONObject
     */
    public static JSONObject convertMapToJSONObject(Context context, Map<String, Object> commercePropertiesMap, String tag) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (commercePropertiesMap != null) {
                for (Map.Entry<String, Object> entry : commercePropertiesMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Skips bad entries with a warning instead of failing the whole map, e.g.
                    // {"a":1,"b":[1]} becomes {"a":1}.
                    if (value == null || !AdBrixUtils.isPrimitiveValue(value)) {
                        Log.w("Adbrix_QA", tag + ": convertMapToJSONObject >> Not supported type. Key: " + key +" must be primitive type: Boolean, String, Number");
                        continue;
                    }
                    jsonObject.put(key, value);
                }
            }
        }
        catch (JSONException e) {
            // A JSONException ends the loop early; entries already put are kept and the partly
            // filled object is still returned.
            AbxLogger.log(context, "Adbrix_QA", tag + ": Fail to convert CommerceProperties Event Model to JSONObject :" + e.getMessage(), AbxLogger.logLevelError, true);
        }
        return jsonObject;
    }

    /**
     * Makes a copy of the top-level mappings through the JSONObject(JSONObject, String[])
     * constructor; nested JSONObject or JSONArray values are the same instances as in orig.
     * Returns null for a null input or on a JSONException.
     */
    public static JSONObject cloneJSONObject(Context context, JSONObject orig) {
        if (orig == null) return null;
        JSONArray names = null;
        try {
            names = orig.names();
        } catch (ArrayIndexOutOfBoundsException ae) {
            AbxLogger.log(context, "Adbrix_QA", "cloneJSONObject ArrayIndexOutOfBoundsException: " + ae.getMessage(), AbxLogger.logLevelError, true);
        }
        // names() returns null for an empty object, so the count falls to 0 and an empty clone is
        // built.
        int nameCount = names != null ? names.length() : 0;
        String[] nameArr = new String[nameCount];
        for (int i = 0; i < nameCount; i++) {
            nameArr[i] = names.optString(i);
        }
        try {
            return new JSONObject(orig, nameArr);
        } catch (JSONException e) {
            AbxLogger.log(context, "Adbrix_QA", "cloneJSONObject JSONException: " + e.getMessage(), AbxLogger.logLevelError, true);
            return null;
        }
    }

    /**
     * Compares recursively: same reference is equal; exactly one null is unequal; otherwise sizes,
     * keys and values must match, and any JSONException counts as unequal.
     */
    public static boolean isJsonEqual(JSONObject obj1, JSONObject obj2) {
        if ((obj1 == obj2))
            return true;
        if ((obj1 == null && obj2 != null) || (obj1 != null && obj2 == null))
            return false;

        try {
            // The size check lets one pass over obj1's keys prove the key sets are the same: equal
            // size and every obj1 key present in obj2.
            if (obj1.length() != obj2.length()) {
                return false;
            }

            Iterator<String> keys1 = obj1.keys();

            while (keys1.hasNext()) {
                String key = keys1.next();

                if (!obj2.has(key)) {
                    return false;
                }

                Object item1 = obj1.get(key);
                Object item2 = obj2.get(key);

                // The exact-class test means only plain JSONObject values are compared by
                // recursion; every other value goes through equals().
                if (item1.getClass() == JSONObject.class) {
                    if (!(item2 instanceof JSONObject) || !isJsonEqual((JSONObject) item1, (JSONObject) item2)) {
                        return false;
                    }
                } else if (!(item1.equals(item2))) {
                    // Tolerates one numeric mismatch: item1 a Long and item2 an Integer with the
                    // same value, e.g. 5L against 5. With the roles swapped (Integer in obj1, Long
                    // in obj2) the method returns false.
                    if ((item2.getClass() != Integer.class)) {
                        return false;
                    } else if (!(new Long(((Integer) item2).intValue()).equals(item1))) {
                        return false;
                    }
                }

            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    public static String normalizeInstanceName(final String value) {
        // Null or empty names map to "default_instance"; toLowerCase uses the default locale.
        final String str = isNullOrEmpty(value) ? "default_instance" : value;
        return str.toLowerCase();
    }

    /**
     * Gets the formated Iso Timestamp
     *
     * @param timeStamp the epoch in ms
     * @return the formated Iso Timestamp
     */
    public static String formatIsoTimestamp(final long timeStamp) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. Epoch
        // 0 gives "1970-01-01T00:00:00.000Z".
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.KOREA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(new Date(timeStamp));
    }

    /**
     * Returns a formatter owned by the caller, fixed to GMT and the Korean locale; it must not be
     * shared between threads without locking.
     */
    public static SimpleDateFormat createGmtDateFormat(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        return dateFormat;
    }

    public static boolean canConnectBackend(Context context) {
        // Defaults to the strict check that also requires the SDK to be initialized.
        return canConnectBackend(context, true);
    }

    /**
     *
     * @param checkWithSDKKey true to also require that the SDK has finished initializing
     * @return true if the network is online and the SDK is ready
     */
    public static boolean canConnectBackend(Context context, boolean checkWithSDKKey) {
        // A null context is treated as a programming error and throws instead of returning false.
        if (context == null) {
            throw new IllegalStateException("ConnectBackend: Can not use null context!");
        }

        if(!isNetworkConnected(context)) {
            Log.e("Adbrix_QA", "canConnectBackend :: Network Connection is not online");
            return false;
        }


        // Strict mode needs both the initialized flag and a non-empty appKey; relaxed mode needs
        // only the appKey. Both modes need the network check above to pass first.
        if(checkWithSDKKey) {
            // isInitializing
            if (!AbxController.getInstance().initialized) {
                Log.e("Adbrix_QA", "canConnectBackend :: cannot use :: SDK is not initialized yet");
                return false;
            }

            if (isNullOrEmpty(AbxController.getInstance().appKey)) {
                Log.e("Adbrix_QA", "canConnectBackend :: cannot use :: SDK is not initialized");
                return false;
            }
        } else {
            if(isNullOrEmpty(AbxController.getInstance().appKey)) {
                Log.e("Adbrix_QA", "canConnectBackend :: cannot use :: SDK is not initialized");
                return false;
            }
        }

        return true;
    }

    public static Object nullToJsonNull(final Object value) {
        // JSONObject.put with a null value removes the key, so substituting JSONObject.NULL keeps
        // the key present with an explicit null.
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of val.getBytes() in the platform default
     * charset. If MD5 is unavailable, val is returned unchanged. A null val throws
     * NullPointerException.
     */
    public static String md5Hex(String val) {
        String outStr = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255 before formatting, e.g. byte
                // -1 becomes 255 and is written as "ff".
                md5StrBuff.append(String.format("%02x", 0xFF & bytes[i]));
            }
            outStr = md5StrBuff.toString();

        } catch (NoSuchAlgorithmException e) {
            //md5 digest 생성시에러 발생 해당하는 경우 원래 값을 리턴한다.
            outStr = val;
            Log.w("Adbrix_QA", "md5 error: " + e.getMessage());
        }
        return outStr;
    }

    /**
     * Same digest as md5Hex; the uppercase hex is lowered afterwards, so the output is the same
     * lowercase text.
     */
    public static String md5HexPadded(String value) {
        String outStr = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(value.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                md5StrBuff.append(String.format("%02X", 0xFF & bytes[i]));
            }
            outStr = md5StrBuff.toString();
            outStr = outStr.toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            //md5 digest 생성시에러 발생 해당하는 경우 원래 값을 리턴한다.
            outStr = value;
            Log.w("Adbrix_QA", "md5 error: " + e.getMessage());
        }
        return outStr;
    }

	/**
	 * Reads the launching intent's data URI, removes the abx_tid and abx_tracker_id parameters
	 * from a decoded copy of it, and, when deep link information is found, puts that copy back on
	 * the intent and starts DeeplinkTracker. Returns the decoded URI used for the lookups, or null
	 * when there is no activity, intent or data.
	 */
	public static Uri extractDeepLinkUri(final Activity activity) {
		if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
			// The whole data string is percent-decoded once before parsing, so encoded characters
			// in the query become literal ones.
			Uri uri = Uri.parse(Uri.decode(activity.getIntent().getData().toString()));

            Log.d("Adbrix_QA", "URI : " + uri.toString());
            Uri beforeFixUri = uri;

            /* When the URI contains '#', the part after it is not read as query parameters.
							Convert '#' to '%23'. %23 is uri encoding type of #
			*/
            if(beforeFixUri.toString().indexOf('#') != -1) {
                uri = Uri.parse(uri.toString().replaceAll("\\#", "%23"));
            }

            // uriParam is a separate decoded copy of the raw data string. Parameters are removed
            // from this string, while uri is used only for the parameter lookups.
            String uriParam = Uri.decode(activity.getIntent().getDataString());

            // Opaque URIs (no "//" after the scheme) skip all cleanup and tracking but are still
            // returned.
            if(uri != null && uri.isHierarchical()) {
                if (uri.getQueryParameter("abx_tid") != null) {
                    String fp = "abx_tid" + "=" + uri.getQueryParameter("abx_tid");		// abx_tid=4244
                    String rp = "";

                    if (uri.getQuery().length() == fp.length()) { 															//유일(?remove)
                        rp = "?" + fp;
                    } else if (uriParam != null && uriParam.length() - fp.length() == uriParam.indexOf(fp)) { 				//종료(&remove)
                        rp = "&" + fp;
                    } else { 																								//시작/중간(remove&)
                        rp = fp + "&";
                    }
                    // Pattern.quote makes '?' and '&' match literally; replaceFirst removes only
                    // the first match.
                    if (!isNullOrEmpty(uriParam)) uriParam = uriParam.replaceFirst(Pattern.quote(rp), "");
                } else {
                    Log.d("Adbrix_QA", "abx_tid" + " doesn't exist");
                }

                if (uri.getQueryParameter("abx_tracker_id") != null) {
                    String fp = "abx_tracker_id" + "=" + uri.getQueryParameter("abx_tracker_id");		// abx_tracker_id=xxxxx-yyyy-zzzzz
                    String rp = "";

                    // Same three-way choice as for abx_tid. The sole-parameter test uses the
                    // original uri's query, while the ending test and the removal use uriParam as
                    // already edited above.
                    if (uri.getQuery().length() == fp.length()) { 															//유일
                        rp = "?" + fp;
                    } else if (uriParam != null && uriParam.length() - fp.length() == uriParam.indexOf(fp)) { 				//종료
                        rp = "&" + fp;
                    } else { 																								//시작/중간
                        rp = fp + "&";
                    }
                    if (!isNullOrEmpty(uriParam)) uriParam = uriParam.replaceFirst(Pattern.quote(rp), "");
                } else {
                    Log.d("Adbrix_QA", "abx_tracker_id" + " doesn't exist");
                }

                Uri newUri = Uri.parse(uriParam);
                // Tracking starts when either parameter was present or the URI starts with one of
                // two https hosts built from the lower-cased appKey. Otherwise the intent is left
                // untouched and only an error is logged.
                if(uri.getQueryParameter("abx_tid") == null
                        && uri.getQueryParameter("abx_tracker_id") == null
                        &&
                        !(uri.toString().toLowerCase().startsWith("https" + "://" + AbxController.appKey.toLowerCase() + "." + "deeplink.sample.example")
                                || uri.toString().toLowerCase().startsWith("https" + "://" + AbxController.appKey.toLowerCase() + "." + "deeplink-qa.sample.example"))
                ) {
                    Log.e("Adbrix_QA", "Check Adbrix Parameters :: Cannot send Event. There is no Deeplink information!");
                } else {
                    // The intent now carries the cleaned URI, so later readers of the intent do
                    // not see the tracking parameters.
                    activity.getIntent().setData(newUri);
                    DeeplinkTracker.getInstance().startTracking();
                }
            }

            return uri;
		}

		return null;
	}

    public static void setUploadImmediately(boolean bool) {
        // Stores the flag on the AbxController singleton; nothing else is done here.
        AbxController.getInstance().immediateFlush = bool;
    }

	/**
	 * Type-encodes each product object with SUFFIX and stores the result under "abx:items" in
	 * itemsObj, which is mutated and returned (a new object if null). The key is added only when
	 * at least one item was collected.
	 */
	public static JSONObject buildItemsJson(JSONArray productsJsonArray, JSONObject itemsObj) {
		if (itemsObj == null)
			itemsObj = new JSONObject();

		try {

			JSONArray itemArray = new JSONArray();

			if (productsJsonArray != null && productsJsonArray.length() > 0) {

				int totalSize = productsJsonArray.length();

				for (int ii = 0; ii < totalSize; ii++) {

					// getJSONObject throws if an element is not an object. The catch then skips
					// the put below, so itemsObj comes back without "abx:items".
					JSONObject item = productsJsonArray.getJSONObject(ii);

					if (item != null) {
						// When AbxController.enabled is false, encodeValueTypes returns the item
						// unchanged, so items are stored without type tags.
						itemArray.put(encodeValueTypes(item, KeyFixType.SUFFIX));
					}

				}

			}

			if(itemArray.length() > 0){
				itemsObj.put("abx:items", itemArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return itemsObj;
	}

    /**
     * Builds one attribute object per non-null product, with no limit on count. JSONExceptions
     * from the puts reach the caller, apart from those raised while writing categories.
     */
    public static JSONArray buildPurchaseItemsJson(List<AdBrixRm.CommerceProductModel> productList) throws JSONException {

        Log.d("Adbrix_QA", "get Products List for Purchase,  products size ::" + (productList != null ? productList.size() : 0) + "");

        JSONArray attrsArray = new JSONArray();

        if(productList != null) {

            int totalSize = productList.size();

            for (int ii = 0; ii < totalSize; ii++) {

                AdBrixRm.CommerceProductModel productModel = productList.get(ii);

                if (productModel != null) {

                    JSONObject attrs = null;

                    if (productModel.getAttrs() == null) {
                        attrs = new JSONObject();
                    } else {
                        // The abx: keys are put into the object that getAttrs() returns rather
                        // than into a new one.
                        attrs = productModel.getAttrs();
                    }

                    // Each call generates a new random item_id, so building twice gives different
                    // ids for the same product.
                    attrs.put("abx:item_id", UUID.randomUUID().toString());
                    attrs.put("abx:product_id", productModel.getProductID());
                    attrs.put("abx:product_name", productModel.getProductName());
                    attrs.put("abx:price", productModel.getPrice());
                    attrs.put("abx:quantity", productModel.getQuantity());
                    attrs.put("abx:discount", productModel.getDiscount());
                    // Sales is (price - discount) * quantity, e.g. price 1000, discount 100,
                    // quantity 3 gives 2700.
                    attrs.put("abx:sales", (productModel.getPrice() - productModel.getDiscount()) * (productModel.getQuantity()));
                    if (productModel.getCurrency() != null)
                        attrs.put("abx:currency", productModel.getCurrency().toString()); // Currency 값 null->예외처리

                    if (productModel.getCategory() != null) {

                        int categoryDepth = 0;

                        // Categories are numbered from 1 in list order, e.g. ["a","b"] gives
                        // abx:category1="a" and abx:category2="b". Null entries become JSON null.
                        // The counter rises before the put, so a failed put leaves a gap in the
                        // numbering.
                        for (Object eachCategory : productModel.getCategory().categoriesLinkedList) {
                            categoryDepth++;
                            try {
                                attrs.put("abx:category" + categoryDepth, AdBrixUtils.nullToJsonNull(eachCategory));
                            } catch (Exception e) {
                            }
                        }

                    }

                    attrsArray.put(attrs);

                }

            }
        }

        return attrsArray;
    }

    /**
     * Same construction as buildPurchaseItemsJson, but stops after list positions 0 to 49.
     */
    public static JSONArray buildProductItemsJson(List<AdBrixRm.CommerceProductModel> productList) throws JSONException {

        Log.d("Adbrix_QA", "products size ::" + (productList != null ? productList.size() : 0) + "");

        JSONArray attrsArray = new JSONArray();

        if(productList != null) {

            int totalSize = productList.size();

            for (int ii = 0; ii < totalSize; ii++) {

                // at most 50 products are sent
                if (ii == 50) {
                    Log.d("Adbrix_QA", "The number of products can not exceed the limited number. number : " + productList.size());
                    return attrsArray;
                }

                AdBrixRm.CommerceProductModel productModel = productList.get(ii);

                if (productModel != null) {

                    JSONObject attrs = null;

                    if (productModel.getAttrs() == null) {
                        attrs = new JSONObject();
                    } else {
                        attrs = productModel.getAttrs();
                    }

                    attrs.put("abx:item_id", UUID.randomUUID().toString());
                    attrs.put("abx:product_id", productModel.getProductID());
                    attrs.put("abx:product_name", productModel.getProductName());
                    attrs.put("abx:price", productModel.getPrice());
                    attrs.put("abx:quantity", productModel.getQuantity());
                    attrs.put("abx:discount", productModel.getDiscount());
                    attrs.put("abx:sales", (productModel.getPrice() - productModel.getDiscount()) * (productModel.getQuantity()));
                    if (productModel.getCurrency() != null)
                        attrs.put("abx:currency", productModel.getCurrency().toString()); // Currency 값 null->예외처리

                    if (productModel.getCategory() != null) {

                        int categoryDepth = 0;

                        for (Object eachCategory : productModel.getCategory().categoriesLinkedList) {
                            categoryDepth++;
                            try {
                                attrs.put("abx:category" + categoryDepth, AdBrixUtils.nullToJsonNull(eachCategory));
                            } catch (Exception e) {
                            }
                        }

                    }

                    attrsArray.put(attrs);

                }

            }
        }

        return attrsArray;
    }

    public static String formatUtcDate(String format) {
        // Formats the current time in GMT using the default locale, unlike createGmtDateFormat,
        // which fixes the Korean locale. An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return dateFormat.format(new Date());
    }

    public static String formatLocalDate(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        // Uses the device's current default time zone, so the same instant gives different text on
        // differently configured devices.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Returns "" for null or empty input. Otherwise each key of Constants.keyReplacements is
     * replaced by its value's string form, which becomes "null" for a null value because of the +
     * "".
     */
    public static String replaceKeywords(String value) {
        String returnValue = "";

        if (!isNullOrEmpty(value)) {
            returnValue = value;
            Set keys = Constants.keyReplacements.keySet();
            if (keys != null) {
                Iterator iterator = keys.iterator();
                // Replacements run in the map's key iteration order, so when one key contains
                // another the result depends on that order.
                while (iterator.hasNext()) {
                    String keyString = (String) iterator.next();
                    returnValue = returnValue.replace(keyString, Constants.keyReplacements.get(keyString) + "");
                }
            }
        }

        return returnValue;
    }

    public static boolean isValidKey(String key) {
        boolean isKeyCheckValid = false;

        // Null or empty keys are rejected before the regex, which would otherwise match an empty
        // string.
        if(!isNullOrEmpty(key)) {
            // Only lowercase letters, digits and underscore are allowed: "item_id2" passes, while
            // "Item-Id" or "a b" fail.
            isKeyCheckValid = Pattern.matches("^[a-z0-9_]*$", key);
        }

        if (isKeyCheckValid) {
            Log.i("Adbrix_QA", String.format("Validation REGEX CHECK :: '%s' SUCC", key));
        } else {
            Log.w("Adbrix_QA", String.format("Validation REGEX CHECK :: '%s' Invalid key >> Key can use %s, so remove this key", key, "[a-z0-9_]"));
        }

        return isKeyCheckValid;
    }

    /**
     * Parses request on every call. Returns null for an empty itemId, a missing key, a JSON null
     * value or unparseable text. Otherwise returns String.valueOf of the value, e.g. 3 gives "3"
     * and a nested object gives its JSON text.
     */
    public static String getJsonValue(String request, String itemId) {
        try {
            JSONObject jObject = new JSONObject(request);
            Object value;

            if (!isNullOrEmpty(itemId)) {
                if (jObject.isNull(itemId)) {
                    return null;
                } else {
                    value = jObject.get(itemId);
                }
            } else {
                return null;
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns three kinds of result. It gives "" when the package info or meta-data bundle is
     * missing or the key is absent. It gives the value's string form when the key exists, e.g.
     * integer meta-data 123 gives "123". It gives null only after NameNotFoundException, so
     * callers must handle both null and "".
     */
    public static String getManifestMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null) {
                Log.d("Adbrix_QA", "AdBrixRm >> AndroidManifest.xml cannot find (cannot find package)/" + context.getPackageName());
                return "";
            } else {
                Bundle bundle = ai.metaData;
                if (bundle == null) {
                    Log.d("Adbrix_QA", "AdBrixRm SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
                    return "";
                } else if (bundle.containsKey(key)) {
                    return String.valueOf(ai.metaData.get(key));
                } else {
                    Log.d("Adbrix_QA", "AdBrixRm >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Missing AdBrixRmAppKey or SecretKey meta tag");
                    return "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as md5Hex but with uppercase hex digits; on a missing MD5 algorithm it also returns val
     * unchanged.
     */
    public static String md5HexUpper(String val) {
        String outStr = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                md5StrBuff.append(String.format("%02X", 0xFF & bytes[i]));
            }
            outStr = md5StrBuff.toString();

        } catch (NoSuchAlgorithmException e) {
            //md5 digest 생성시에러 발생 해당하는 경우 원래 값을 리턴한다.
            outStr = val;
            Log.w("Adbrix_QA", "md5 error: " + e.getMessage());
        }
        return outStr;
    }

    /**
     * Signs the message with the given key.
     * @param val the message
     * @param key the key
     * @return the signature
     */
    public static String encryptMessage(String val, final String key) {
        // Returns HmacSigner.sign's result unchanged.
        return HmacSigner.sign(val, key);
    }

    /**
     * Encrypts val.getBytes() with AES/CBC/PKCS5 padding and returns lowercase hex. All exceptions
     * reach the caller.
     */
    public static String encryptAesHex(String val, final String key) throws Exception {
        byte[] enc_data = null;
        String strOfHex = null;
        // The first 16 characters of the key become the IV, so a key shorter than 16 characters
        // throws StringIndexOutOfBoundsException here.
        IvParameterSpec iv = new IvParameterSpec(key.substring(0, 16).getBytes());
        // The key's full byte length is the AES key size; lengths other than 16, 24 or 32 bytes
        // make cipher.init throw InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // PKCS5 padding rounds up to whole 16-byte blocks, e.g. a 5-byte input gives 16 cipher
        // bytes and so 32 hex characters.
        enc_data = cipher.doFinal(val.getBytes());

        if (enc_data != null && enc_data.length != 0) {

            StringBuffer hexStringBuffer = new StringBuffer(enc_data.length * 2);

            // convert byte array to hex string
            for (int i = 0; i < enc_data.length; i++) {

                // Prepending "0" and keeping the last two characters pads single digits: 0x0a
                // gives "00a" then "0a", and 0xff gives "0ff" then "ff".
                String hexString = "0" + Integer.toHexString(0xFF & enc_data[i]);

                hexStringBuffer.append(hexString.substring(hexString.length() - 2));
            }
            strOfHex = hexStringBuffer.toString();
        }

        return strOfHex;
    }

    public static JSONObject encodeValueTypes(JSONObject jsonObject, KeyFixType keyFixtype) {
        // When the SDK is disabled the same instance comes back unencoded; otherwise a new object
        // is built and the input is not changed.
        if (!AbxController.enabled) return jsonObject;

        JSONObject returnJSON = new JSONObject();

        if (jsonObject != null) {
            try {
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    Object value = jsonObject.get(key);

                    // Null and JSONObject.NULL values stay JSON null and get no type letter.
                    if(value == null || value == JSONObject.NULL){
                        returnJSON.put(key, JSONObject.NULL);
                    }else{
                        StringBuilder typePrefix = new StringBuilder();

                        // Type letters: s for String, b for Boolean, l for Integer or Long, d for
                        // Double or Float, and s for anything else, which includes nested objects
                        // written as their JSON text.
                        if (value instanceof String) {
                            typePrefix.append("s");
                        } else if (value instanceof Boolean) {
                            typePrefix.append("b");
                        } else if (value instanceof Integer) {
                            typePrefix.append("l");
                        } else if (value instanceof Long) {
                            typePrefix.append("l");
                        } else if (value instanceof Double) {
                            typePrefix.append("d");
                        } else if (value instanceof Float) {
                            typePrefix.append("d");
                        } else {
                            typePrefix.append("s");
                        }

                        // PREFIX writes letter, underscore, value, e.g. "s_abc". SUFFIX inserts
                        // the value and an underscore before the letter, e.g. 5 gives "5_l" and
                        // true gives "true_b".
                        if (KeyFixType.PREFIX == keyFixtype) {
                            typePrefix.append("_");
                            typePrefix.append(jsonObject.get(key));
                        } else {
                            typePrefix.insert(0, "_");
                            typePrefix.insert(0, jsonObject.get(key));
                        }

                        returnJSON.put(key, typePrefix.toString());
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops the loop; keys already encoded stay in the returned
                // object.
                e.printStackTrace();
            }
        }

        return returnJSON;
    }
}
