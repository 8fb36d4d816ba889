/*
 * Defines the value objects and callback interfaces an app passes to the SDK, plus deeplinkEvent,
 * which hands the link an activity was opened with to AbxController. Attribute models build a
 * JSONObject one key at a time through setAttrs, and some subclasses add fixed abx: keys through
 * it. A product model keeps a reference to its attribute model's JSONObject, so later setAttrs
 * calls on that model still show in the product. The Channel subclasses carry only a name, which
 * toString returns. The push property classes are Serializable, and each toJSONObject override
 * adds its own fields to the object built by its parent class.
 */
package com.igaworks.v2.core;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.igaworks.v2.core.crypto.AdBrixUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The types an app hands to the SDK's APIs (models, properties and listeners), and the deeplink
 * entry that the deeplink screen calls.
 */
public class AdBrixRm {

    /**
     * Reports the deeplink the activity was opened with: the abx parameters are stripped from the
     * intent first, then the link is tracked as deeplink_open and given to the DeeplinkListener.
     */
    public static void deeplinkEvent(Activity activity) {
        // Returns without tracking when there is no activity or when isPausedWithContext reports
        // the SDK paused for it.
        if (activity == null || AbxController.isPausedWithContext(activity)) {
            return;
        }
        try {
            Uri uri = AdBrixUtils.extractDeepLinkUri(activity);
            AbxController.getInstance().trackDeeplinkConversion(uri);
        } catch (Exception e) {
            Log.e("Adbrix_QA", "deeplinkEvent Error: " + e.toString());
        }
    }

    public enum AdBrixLogLevel {
        NONE(0),
        /**
         * getIntValue gives 0 for NONE and 5 for VERBOSE.
         */
        VERBOSE(5);

        private final int intValue;

        AdBrixLogLevel(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return intValue;
        }
    }

    public interface InitializeSdkListener {
        void callBackInitializeSdk();
    }

    public interface DeeplinkListener {
        void onReceivedDeeplink(String uri);
    }

    public interface DeferredDeeplinkListener {
        void onReceiveDeferredDeeplink(String deeplink);
    }

    public interface onTouchRemotePushListener {
        void onTouchRemotePush(String msg);
    }

    public interface onTouchLocalPushListener {
        void onTouchLocalPush(String msg);
    }

    /** A bag of attributes; setAttrs puts one key and value into toJSONObject's object. */
    public static class AttrModel {
        /**
         * Protected so that subclasses such as AppUpdate can read their own keys back.
         */
        protected JSONObject attrs = new JSONObject();

        /**
         * JSONObject.put throws for a null key or a non-finite number; that failure is only
         * logged, and this still returns the model so chained calls go on. A null value removes
         * the key instead of storing it.
         */
        public AttrModel setAttrs(String key, Object value) {
            try {
                attrs.put(key, value);
            } catch (JSONException e) {
                Log.e("Adbrix_QA", "setAttrs Error: " + e.toString());
            }
            return this;
        }

        /**
         * Returns the live object, not a copy, so edits made through it and later setAttrs calls
         * affect the same data.
         */
        public JSONObject toJSONObject() {
            return attrs;
        }
    }

    public static class UserProperties {
        public JSONObject userProperties = new JSONObject();
        public String user_snapshot_id;

        /**
         * Same rules as AttrModel.setAttrs: a failed put is logged, and a null value removes the
         * key.
         */
        public UserProperties setAttrs(String key, Object value) {
            try {
                userProperties.put(key, value);
            } catch (JSONException e) {
                Log.e("Adbrix_QA", "setAttrs Error: " + e.toString());
            }
            return this;
        }
    }

    public static class CommerceCategoriesModel {
        public LinkedList<String> categoriesLinkedList = new LinkedList<>();

        public CommerceCategoriesModel(String... categories) {
            // Keeps the argument order; the commerce test expects the first category as
            // abx:category1, the second as abx:category2 and so on.
            categoriesLinkedList.addAll(Arrays.asList(categories));
        }
    }

    public static class CommerceProductModel {
        private final String productId;
        private final String productName;
        private final double price;
        private final int quantity;
        private final double discount;
        private final String currency;
        private final CommerceCategoriesModel category;
        private final JSONObject attrs;

        public CommerceProductModel(String productId, String productName, double price, int quantity, double discount,
                                    String currency, CommerceCategoriesModel category, AttrModel attrs) {
            this.productId = productId;
            this.productName = productName;
            this.price = price;
            this.quantity = quantity;
            this.discount = discount;
            this.currency = currency;
            this.category = category;
            // A null attribute model gives null attrs. Otherwise the model's own JSONObject is
            // kept, not copied.
            this.attrs = attrs == null ? null : attrs.toJSONObject();
        }

        public String getProductID() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public double getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getDiscount() {
            return discount;
        }

        public String getCurrency() {
            return currency;
        }

        public CommerceCategoriesModel getCategory() {
            return category;
        }

        public JSONObject getAttrs() {
            return attrs;
        }
    }

    /** The channel's name is what toString gives, and is sent as it stands. */
    public static class Channel {
        private final String name;

        public Channel(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns the name exactly as given, including null.
            return name;
        }
    }

    public static class CommerceSharingChannel extends Channel {
        public CommerceSharingChannel(String name) {
            super(name);
        }
    }

    public static class CommercePaymentMethod extends Channel {
        public CommercePaymentMethod(String name) {
            super(name);
        }
    }

    public static class CommonSignUpChannel extends Channel {
        public CommonSignUpChannel(String name) {
            super(name);
        }
    }

    public static class CommonInviteChannel extends Channel {
        public CommonInviteChannel(String name) {
            super(name);
        }
    }

    public static class CommonProperties {
        public static class Purchase extends AttrModel {
        }

        public static class SignUp extends AttrModel {
        }

        public static class UseCredit extends AttrModel {
        }

        public static class Invite extends AttrModel {
        }

        /** Carries abx:prev_ver and abx:curr_ver beside its own attributes. */
        public static class AppUpdate extends AttrModel {
            public AppUpdate(String prevVer, String currVer) {
                // Written through setAttrs, so a null version removes its key and the matching
                // getter then returns null.
                setAttrs("abx:prev_ver", prevVer);
                setAttrs("abx:curr_ver", currVer);
            }

            public String getPrev_ver() {
                // optString with a null fallback returns null when the key is absent.
                return attrs.optString("abx:prev_ver", null);
            }

            public String getCurr_ver() {
                return attrs.optString("abx:curr_ver", null);
            }
        }
    }

    public static class GameProperties {
        public static class TutorialComplete extends AttrModel {
            public TutorialComplete setIsSkip(boolean isSkip) {
                // Keys written by these game models carry the abx: prefix, unlike the app's own
                // attributes.
                setAttrs("abx:is_skip", isSkip);
                return this;
            }
        }

        public static class LevelAchieved extends AttrModel {
            public LevelAchieved setLevel(int level) {
                setAttrs("abx:level", level);
                return this;
            }
        }

        public static class StageCleared extends AttrModel {
            public StageCleared setStage(String stage) {
                setAttrs("abx:stage", stage);
                return this;
            }
        }

        public static class CharacterCreated extends AttrModel {
        }
    }

    /** A local push: shown second seconds after it is scheduled, under its event id. */
    public static class PushProperties implements Serializable {
        private final int eventId;
        private final long second;
        private final String title;
        private final String contentText;
        private final String bigContentTitle;
        private final String summaryText;
        private final String deepLinkUri;

        /**
         * Package-private, so apps outside this package create pushes only through the BigText or
         * BigPicture subclasses.
         */
        PushProperties(int eventId, long second, String title, String contentText, String bigContentTitle,
                       String summaryText, String deepLinkUri) {
            this.eventId = eventId;
            this.second = second;
            this.title = title;
            this.contentText = contentText;
            this.bigContentTitle = bigContentTitle;
            this.summaryText = summaryText;
            this.deepLinkUri = deepLinkUri;
        }

        public int getEventId() {
            return eventId;
        }

        public long getSecond() {
            return second;
        }

        public String getTitle() {
            return title;
        }

        public String getContentText() {
            return contentText;
        }

        public String getBigContentTitle() {
            return bigContentTitle;
        }

        public String getSummaryText() {
            return summaryText;
        }

        public String getDeepLinkUri() {
            return deepLinkUri;
        }

        public JSONObject toJSONObject() {
            try {
                // A null field is left out, because put with null removes the key. The catch
                // returns an empty object rather than throwing.
                return new JSONObject().put("eventId", eventId).put("second", second).put("title", title)
                        .put("contentText", contentText).put("bigContentTitle", bigContentTitle)
                        .put("summaryText", summaryText).put("deepLinkUri", deepLinkUri);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public static class BigTextPushProperties extends PushProperties {
        private final String bigText;

        public BigTextPushProperties(int eventId, long second, String title, String contentText, String bigContentTitle,
                                     String bigText, String summaryText, String deepLinkUri) {
            super(eventId, second, title, contentText, bigContentTitle, summaryText, deepLinkUri);
            this.bigText = bigText;
        }

        public String getBigText() {
            return bigText;
        }

        @Override
        public JSONObject toJSONObject() {
            try {
                // bigText goes onto a fresh base object. If that put fails, a second base object
                // is built and returned without bigText.
                return super.toJSONObject().put("bigText", bigText);
            } catch (JSONException e) {
                return super.toJSONObject();
            }
        }
    }

    /** A local push with a picture, from bigPictureUrl or else from the drawable resourceId. */
    public static class BigPicturePushProperties extends PushProperties {
        private final String bigPictureUrl;
        private final int resourceId;

        public BigPicturePushProperties(int eventId, long second, String title, String contentText, String bigContentTitle,
                                        String summaryText, String bigPictureUrl, int resourceId, String deepLinkUri) {
            super(eventId, second, title, contentText, bigContentTitle, summaryText, deepLinkUri);
            // A null URL is stored as an empty string, so neither the getter nor the JSON ever
            // carries null for it.
            this.bigPictureUrl = bigPictureUrl == null ? "" : bigPictureUrl;
            this.resourceId = resourceId;
        }

        public String getBigPictureUrl() {
            return bigPictureUrl;
        }

        public int getResourceId() {
            return resourceId;
        }

        @Override
        public JSONObject toJSONObject() {
            try {
                // Both extra fields go onto a fresh base object; on failure the base object alone
                // is returned.
                return super.toJSONObject().put("bigPictureUrl", bigPictureUrl).put("resourceId", resourceId);
            } catch (JSONException e) {
                return super.toJSONObject();
            }
        }
    }
}
