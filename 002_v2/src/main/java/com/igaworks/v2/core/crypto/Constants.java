/*
 * Holds the shared string keys, event names, numeric limits, server endpoints, push resource names
 * and two lookup maps for the SDK, all as static members. Apart from two small map builders and
 * one enum, none of them has behavior. Most members are final, but timeoutMillis,
 * maxUserProperties, maxQueuedEvents, pendingEvents, maxRetries and maxPendingRequests are plain
 * static fields, so a write from any caller changes the value that every later reader in the
 * process sees. The two maps and DEFAULT_BANNED_EVENTS have final references to mutable objects,
 * so their contents can still change.
 */
package com.igaworks.v2.core.crypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Build-time and runtime constants controlling the AdBrix SDK behavior
 */
public class Constants {

    /**
     * The three QA tags differ only in their middle segment, so output from each runtime can be
     * told apart by tag alone. Each tag stays under 23 characters, the tag length that older
     * Android releases accept for logging.
     */
    public static final String qaTag = "Adbrix_QA";
    public static final String unityQaTag = "Adbrix_UNITY_QA";
    public static final String cocosQaTag = "Adbrix_COCOS_QA";


    // Public Server URLs
    public static final String eventServerUrl = "https://event.tracker.example";
    public static final String devServerUrl = "http://dev-tunnel.example";

    public static final String gdprServerUrl = "https://gdpr.tracker.example";
    public static final String testServerUrl = "https://test-rm.tracker.example";


    /**
     * 60 * 1000 = 60000 ms, one minute. Because this is final, it stays available as the value for
     * putting timeoutMillis back to its default.
     */
    public static final int defaultTimeoutMillis = 60 * 1000;
    /**
     * Starts equal to defaultTimeoutMillis but is not final, so an assignment anywhere changes it
     * for every later reader; reset it by assigning defaultTimeoutMillis again.
     */
    public static int timeoutMillis = defaultTimeoutMillis;

    public static final String emptyUuid = "00000000-0000-0000-0000-000000000000";
    public static final String defaultInstanceName = "default_instance";

    // Database versions
    public static final String databaseName = "abrix.v2.sql";
    public static final int databaseVersion = 1;

    // Core keys
    public static final String eventIdKey = "event_id";
    /**
     * These key strings mix snake_case, camelCase and "abx:"-prefixed forms, so a new key's
     * spelling cannot be inferred from its neighbours and must be copied exactly.
     */
    public static final String lastDeeplinkIdKey = "last_deeplink_id";
    public static final String lastOpenIdKey = "last_open_id";
    public static final String lastFirstOpenIdKey = "last_firstopen_id";
    public static final String sessionIdKey = "lastSessionId";
    public static final String lastSessionCreatedTimeKey = "lastSessionCreatedTime";
    public static final String lastSessionEndTimeKey = "last_session_end_time";
    public static final String lastBackgroundTimeKey = "last_app_go_background_time";
    public static final String prevEventIdKey = "pre_evt_id";
    public static final String prevEventNameKey = "pre_evt_name";
    public static final String prevEventGroupKey = "pre_evt_group";
    public static final String userIdKey = "user_id";
    public static final String userIdHashKey = "user_id_hash";
    public static final String customDeviceIdKey = "customDeviceId";

    public static final String registrationIdKey = "registration_id";
    public static final String pushEnableKey = "push_enable";
    public static final String pushEnableOsKey = "push_enable_os";
    public static final String isFirstOpenKey = "isFirstOpen";

    public static final String firstOpenRequestParamsKey = "firstOpenRequestParams";

    public static final String installBeginTimestampKey = "InstallBeginTimestampSeconds";
    public static final String referrerClickTimestampKey =  "ReferrerClickTimestampSeconds";
    public static final String referrerKey = "abx:referrer";
    public static final String clickAdkeyKey = "abx:click_adkey";

    public static final String dailyFirstOpenPrevDateKey = "daily_first_open_prev_date";
    public static final String sendDailyFirstOpenEventKey = "send_daily_first_open_event";

    /**
     * This prefix has no colon, while many keys below begin with "abx:", so anything built from it
     * needs the separator added on its own.
     */
    public static final String abxPrefix = "abx";
    public static final String customEventType = "custom";
    public static final String startSessionEvent = "start_session";
    public static final String endSessionEvent = "end_session";
    /**
     * The string is "firstopen" with no underscore, unlike dailyFirstOpenEvent's
     * "daily_first_open"; the two names do not share a pattern.
     */
    public static final String firstOpenEvent = "firstopen";

    public static final String loginEvent = "login";
    public static final String logoutEvent = "logout";
    public static final String deeplinkOpenEvent = "deeplink_open";
    public static final String dailyFirstOpenEvent = "daily_first_open";
    public static final String setPushEvent = "set_push";
    public static final String openPushEvent = "open_push";
    public static final String userPropertiesChangedEvent = "user_properties_changed";

    public static final String levelAchievedEvent = "level_achieved";
    public static final String tutorialCompletedEvent = "tutorial_completed";
    public static final String characterCreatedEvent = "character_created";
    public static final String stageClearedEvent = "stage_cleared";
    public static final String signUpEvent = "sign_up";
    public static final String useCreditEvent = "use_credit";
    public static final String appUpdateEvent = "app_update";
    public static final String inviteEvent = "invite";
    /**
     * Holds the same string as purchaseEventType, so comparing against either constant gives the
     * same result.
     */
    public static final String purchaseEvent = "purchase";

    public static final String userProfileKey = "abx:userProfile";
    /**
     * This is userProfileKey's exact string with ":serverReflection" appended, so the two keys
     * never collide.
     */
    public static final String userProfileServerReflectionKey = "abx:userProfile:serverReflection";
    public static final String userSnapshotIdKey = "user_snapshot_id";
    public static final String androidRegistrationIdKey = "android_registration_id";
    public static final String ageKey = "age";
    public static final String genderKey = "gender";
    /**
     * productIdKey ("productId") and abxProductIdKey ("abx:product_id") are different strings and
     * do not address the same entry.
     */
    public static final String productIdKey = "productId";
    public static final String quantityKey = "quantity";
    public static final String priceKey = "price";

    /**
     * These two values are upper case, unlike the other keys here, and match only that exact
     * spelling.
     */
    public static final String specialKey = "SPECIAL_KEY";
    public static final String commerceKey = "COMMERCE_KEY";

    /**
     * These three Column constants hold the same strings as lastFirstOpenIdKey, lastDeeplinkIdKey
     * and lastOpenIdKey, so changing one side without the other separates values that currently
     * share a name.
     */
    public static final String lastFirstOpenIdColumn = "last_firstopen_id";
    public static final String lastDeeplinkIdColumn = "last_deeplink_id";
    public static final String lastOpenIdColumn = "last_open_id";

    public static final String prevIdKey = "prev_id";
    public static final String eventDatetimeKey = "event_datetime";
    public static final String groupKey = "group";
    public static final String eventNameKey = "event_name";
    public static final String paramKey = "param";
    public static final String sessionIntervalKey = "session_interval";
    public static final String sessionLengthKey = "session_length";
    public static final String logIdKey = "log_id";
    public static final String eventSessionIdKey = "session_id";
    public static final String locationKey = "location";
    public static final String latKey = "lat";
    public static final String lngKey = "lng";
    public static final String lwidKey = "lwid";
    public static final String userPropertiesKey = "user_properties";
    public static final String abxDeeplinkPayloadKey = "abx:deeplink_payload";
    public static final String abxDeeplinkAdkeyKey = "abx:deeplink_adkey";
    /**
     * "abx:abx_tracker_id" differs from trackerIdKey's "abx_tracker_id" by its "abx:" prefix, so
     * the two constants are not interchangeable.
     */
    public static final String abxTrackerIdKey = "abx:abx_tracker_id";

    public static final String nextAppScanTimeKey = "next_app_scan_time";
    public static final String appScanOnOffUserKey = "app_scan_on_off_user";

    /**
     * The commerce item keys all carry the "abx:" prefix, which keeps them distinct from the
     * unprefixed productIdKey, quantityKey and priceKey above.
     */
    public static final String abxItemIdKey = "abx:item_id";
    public static final String abxProductIdKey = "abx:product_id";
    public static final String abxProductNameKey = "abx:product_name";
    public static final String abxPriceKey = "abx:price";
    public static final String abxQuantityKey = "abx:quantity";
    public static final String abxDiscountKey = "abx:discount";
    public static final String abxSalesKey = "abx:sales";
    public static final String abxCurrencyKey = "abx:currency";
    public static final String abxCategoryKey = "abx:category";
    public static final String abxItemsKey = "abx:items";

    /**
     * These limits are final and set at compile time, unlike maxUserProperties and maxQueuedEvents
     * below, which can change at runtime.
     */
    public static final int maxEventsPerBatch = 50;
    public static final int maxStringLength = 1024;
    public static final int maxParamsPerEvent = 100;
    public static final int MAX_KEY_LENGTH = 128;
    public static final int MAX_CATEGORY_COUNT = 5;
    /**
     * Time in ms that the first open waits for the install referrer. At most 3000: events that
     * wait for the first open id are dropped after 30 re-posts of 500 ms in all.
     */
    public static final int INSTALL_REFERRER = 3000;
    /**
     * Starts empty. The reference is final but JSONArray is mutable, so anything put into it is
     * seen by every reader of this field.
     */
    public static final JSONArray DEFAULT_BANNED_EVENTS = new JSONArray();
    /**
     * Not final: the starting value of 100 holds only until some code assigns a new one, and the
     * new value then applies process-wide.
     */
    public static int maxUserProperties = 100;
    public static int maxQueuedEvents = 100;
    /**
     * Both values count seconds, as their names state; the session value (30) is half the
     * event-age value (60).
     */
    public static final int sessionTimeoutSeconds = 30;
    public static final int maxEventAgeSeconds = 60;
    public static final int maxCacheSize = 1000;
    public static final int maxRetryCount = 20;
    /**
     * Each of these equals defaultTimeoutMillis numerically but is its own final constant, so
     * assigning timeoutMillis leaves all three unchanged.
     */
    public static final int requestTimeoutMillis = 60000;
    public static final int syncTimeoutMillis = 60000;
    public static final int retryTimeoutMillis = 60000;
    public static final boolean sendOnBackground = false;
    /**
     * Starts as null, not as an empty array, so any reader must handle null until something
     * assigns it.
     */
    public static JSONArray pendingEvents = null;
    public static final boolean batchingEnabled = true;

    public static final int maxPushStackSize = 100;
    public static final int maxLogEntries = 100;
    public static final boolean debugMode = false;
    public static final String generatedDeviceIdKey = "abx_generated_device_id";

    // Special inapp keys
    public static final String isSkipKey = "abx:is_skip";
    public static final String levelKey = "abx:level";
    public static final String stageKey = "abx:stage";
    public static final String prevVersionKey = "abx:prev_ver";
    public static final String currVersionKey = "abx:curr_ver";
    public static final String purchaseEventType = "purchase";
    public static final String refundEventType = "refund";
    public static final String addToCartEventType = "add_to_cart";
    public static final String addToWishlistEventType = "add_to_wishlist";
    public static final String productViewEventType = "product_view";
    public static final String categoryViewEventType = "category_view";
    public static final String reviewOrderEventType = "review_order";
    public static final String paymentViewEventType = "payment_view";
    public static final String searchEventType = "search";
    public static final String shareEventType = "share";
    public static final String viewHomeEventType = "view_home";
    public static final String listViewEventType = "list_view";
    public static final String cartViewEventType = "cart_view";
    public static final String paymentInfoAddedEventType = "paymentinfo_added";
    public static int maxRetries = 5;
    public static int maxPendingRequests = 50;

    /**
     * The declaration order does not match the numeric values, so ordinal() and getValue() differ.
     * For example, NORMAL has ordinal 2 but value 0, and FIRST_OPEN has ordinal 0 but value 1; use
     * getValue() wherever the number matters.
     */
    public enum SessionStartType {
        FIRST_OPEN(1),
        DEEPLINK(2),
        NORMAL(0);

        private final int value;

        SessionStartType(int value) {
            this.value = value;
        }

        /**
         * Returns the number given in the constructor, not the ordinal: DEEPLINK gives 2,
         * FIRST_OPEN gives 1 and NORMAL gives 0.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * GDPR Key
     */
    public static final String gdprForgetMeKey = "GdprForgetMe";
    public static final String gdprForgetMeServerSyncKey = "GdprForgetMeSererSync";

    public static final String isFirstSessionKey = "is_first_session";
    public static final String sessionTypeKey = "session_type";
    public static final String abxTidKey = "abx_tid";
    public static final String trackerIdKey = "abx_tracker_id";

    /**
     * Adtouch Key
     */
    public static final String adtouchServerUrl = "touch.tracker.example";

    public static final String adtouchQaServerUrl = "touch-qa.tracker.example";


    /**
     * The trailing 'Z' is a quoted literal, so a SimpleDateFormat with this pattern prints the
     * letter Z and no real offset. The text is UTC only if the formatter's time zone is set to
     * UTC.
     */
    public static final String iso8601DateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Produces eight digits in year, month, day order, so comparing two such stamps as strings
     * orders them by date.
     */
    public static final String dateStampFormat = "yyyyMMdd";

    /**
     * The reference is final, but the HashMap it holds is mutable and shared by every reader.
     */
    public static final Map<String, String> keyReplacements = createKeyReplacements();

    /**
     * Builds a map with a single entry that maps a hyphen to an underscore.
     */
    private static Map<String, String> createKeyReplacements() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("-", "_");
        return map;
    }

    /**
     * This pattern is one character class that matches exactly one lowercase letter, digit or
     * underscore. It does not match a whole key unless it is applied per character or given a
     * quantifier.
     */
    public static final String validKeyPattern = "[a-z0-9_]";

    /**
     * Push Service Resources Keys
     */
    public static final String pushChannelNameKey = "push_db_notification_channel_name";
    public static final String pushChannelDescriptionKey = "push_db_notification_channel_description";
    public static final String pushChannelLightKey = "push_db_notification_channel_light";
    public static final String pushChannelVibrateKey = "push_db_notification_channel_vibrate";
    public static final String pushSmallIconNameKey = "push_small_icon_name";
    public static final String pushLargeIconNameKey = "push_large_icon_name";
    public static final String pushArgbKey = "push_argb";
    public static final String pushPriorityKey = "push_priority";
    public static final String pushVisibilityKey = "push_visibility";
    public static final String pushUseStackingKey = "push_use_stacking";
    public static final String pushUseTitleForStackingKey = "push_use_title_for_stacking";
    public static final String pushStackingContentTitleKey = "push_stacking_content_title";
    public static final String pushStackingContentTextKey = "push_stacking_content_text";
    public static final String pushStackingBigContentTitleKey = "push_stacking_big_content_title";
    public static final String pushStackingContentSummaryTextKey = "push_stacking_content_summary_text";

    /**
     * Broadcast receivers match action strings by exact value, so these custom actions must stay
     * identical between the sending and receiving sides.
     */
    public static final String clientPushReceiveAction = "com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE";
    /**
     * This is the intent action that Google's cloud messaging uses to deliver push messages, not
     * an action defined in this code.
     */
    public static final String c2dmReceiveAction = "com.google.android.c2dm.intent.RECEIVE";
    public static final String remotePushOpenClickedAction = "com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED";
    public static final String localPushOpenClickedAction = "com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED";
    public static final String pushButtonClickedAction = "com.igaworks.v2.core.pushServiceImplement.PUSH_BUTTON_CLICKED";
    public static final String pushServicePackage = "com.igaworks.v2.core.pushservice";

    public static final String appNameKey = "appName";
    public static final String smallIconKey = "smallIcon";
    /**
     * largeIconExtraKey and largeIconKey below both hold "large_icon", so they address the same
     * entry.
     */
    public static final String largeIconExtraKey = "large_icon";
    public static final String priorityKey = "priority";
    public static final String visibilityKey = "visibillity";
    public static final String argbKey = "argb";
    public static final String styleKey = "style";


    public static final String gfFcmKey = "abx:gf:fcm";
    public static final String deepLinkJsonKey = "deep_link_json";
    public static final String deepLinkUrlKey = "deep_link_url";
    public static final String alertKey = "alert";
    public static final String customAlertKey = "custom_alert";
    public static final String titleKey = "title";
    public static final String bodyKey = "body";
    public static final String summaryTextKey = "summary_text";
    public static final String bigTextTitleKey = "big_text_title";
    public static final String bigTextBodyKey = "big_text_body";

    public static final String gfCampaignIdKey = "abx:gf:campaign_id";
    public static final String gfCycleTimeKey = "abx:gf:cycle_time";
    public static final String gfStepIdKey = "abx:gf:step_id";
    public static final String gfCampaignRevisionNoKey = "abx:gf:campaign_revision_no";
    public static final String notificationIdKey = "notification_id";
    public static final String imgKey = "img";

    public static final String largeIconKey = "large_icon";
    public static final String genWhileRunKey = "gen_while_run";
    public static final String genSoundKey = "gen_sound";
    public static final String genVibeKey = "gen_vibe";
    public static final String buttonsKey = "buttons";
    public static final String button1Key = "button1";
    public static final String button2Key = "button2";

    public static final String remotePushDataKey = "remote_push_data";

    public static final String bigTextStyleName = "BIG_TEXT_STYLE";
    public static final String bigPictureStyleName = "BIG_PICTURE_STYLE";

    public static final String pushPropertiesKey = "pushProperties";
    public static final String alwaysIsShownKey = "alwaysIsShown";
    public static final String popUpDoNotShowAnymoreKey = "pop_up_do_not_show_anymore";


    public static final String redColorName = "red";
    public static final String whiteColorName = "white";
    public static final String greenColorName = "green";
    public static final String pinkColorName = "pink";
    public static final String yellowColorName = "yellow";
    public static final String blueColorName = "blue";

    /**
     * Builds 29 entries whose keys are 32-character hex strings: 0 to 10 in steps of 1, 20 to 90
     * in steps of 10, 100 to 900 in steps of 100, and 1000. HashMap.get returns null for any other
     * key, and unboxing that null to int throws NullPointerException.
     */
    private static Map<String, Integer> createHashIndexMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("3a2cf27458c9aa3e358f8fc0f002bff6", 0);
        map.put("8893dc16b1b2534bab7b03727145a2bb", 1);
        map.put("b781cbb29054db12f88f08c6e161c199", 2);
        map.put("fe01d67a002dfa0f3ac084298142eccd", 3);
        map.put("3f24e567591e9cbab2a7d2f1f748a1d4", 4);
        map.put("c7a4476fc64b75ead800da9ea2b7d072", 5);
        map.put("495bf9840649ee1ec953d99f8e769889", 6);
        map.put("de5949721e6352f01dfef317c3e898a8", 7);
        map.put("889560d93572d538078ce1578567b91a", 8);
        map.put("2d6128bc89c98dc7a4462e8b310997a4", 9);
        map.put("72b302bf297a228a75730123efef7c41", 10);

        map.put("a9a58fdf2d0f37bad48f6894f08c0dbf", 20);
        map.put("792aa0c6be3e339be78732f13b430afd", 30);
        map.put("4ff258784836201af40c76e8eab23a99", 40);
        map.put("ccf6184efe5e38da61ef2e9a30d1c1ea", 50);
        map.put("a784e16cad62de5c22b5eb96428fe683", 60);
        map.put("006f87892f47ef9aa60fa5ed01a440fb", 70);
        map.put("4e026537a7d32360c5a22b7cb2e7f61a", 80);
        map.put("b3f952d5d9adea6f63bee9d4c6fceeaa", 90);

        map.put("df5d07e9c21209fb3b498f4ddee0f04e", 100);
        map.put("79a7b1f0b4044985f75e8a83533608f2", 200);
        map.put("c48ba993d35c3abe0380f91738fe2a34", 300);
        map.put("9944fe83a25e72559c62d612485de579", 400);
        map.put("c378985d629e99a4e86213db0cd5e70d", 500);
        map.put("328356824c8487cf314aa350d11ae145", 600);
        map.put("287c683aedfe88bbfb62cea45b29bd08", 700);
        map.put("ecbdb882ae865a07d87611437fda0772", 800);
        map.put("57f7e96f370e04546066ee921424c760", 900);

        map.put("cb2a6b634f36e7f2f79d58956819a2d8", 1000);
        return map;
    }

    /**
     * Initialized only after every field above it, because static initializers run in textual
     * order; createHashIndexMap reads no other field, so that order does not change its result.
     */
    public static final Map<String, Integer> hashIndexMap = createHashIndexMap();
    public static final String underscore = "_";
    public static final String sizeSmallSuffix = "s";
    public static final String sizeLargeSuffix = "l";
    /**
     * sizeLargeAltSuffix matches sizeLargeSuffix, and densityDAltSuffix matches densityDSuffix, so
     * each pair produces the same suffix.
     */
    public static final String sizeLargeAltSuffix = "l";
    public static final String densityDSuffix = "d";
    public static final String densityDAltSuffix = "d";
    public static final String bSuffix = "b";
}
