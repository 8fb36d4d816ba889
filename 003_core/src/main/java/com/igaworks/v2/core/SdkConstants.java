/*
 * Constant names shared across the SDK: event names, "abx:"-prefixed event property keys, intent
 * actions for push handling, the notification channel, and the keys read from push payloads. Every
 * field of an interface is implicitly public, static and final, and each of these is set to a
 * literal, so each one is a compile-time constant that the compiler copies into the code that uses
 * it. If a value changes, that code must be recompiled. The grouping comments mark sections only;
 * nothing in the interface enforces them.
 */
package com.igaworks.v2.core;

public interface SdkConstants {
        /**
         * Event name values use lowercase letters and underscores, so they also match the
         * [a-z0-9_] pattern that SdkUtils.isValidKey accepts.
         */
        static final String LOGIN_EVENT							= "login"							;
        static final String LOGOUT_EVENT						= "logout"							;
        static final String SIGN_UP_EVENT						= "sign_up"							;
        static final String USE_CREDIT_EVENT					= "use_credit"						;
        static final String APP_UPDATE_EVENT					= "app_update"						;
        static final String INVITE_EVENT						= "invite"							;
        static final String PURCHASE_EVENT						= "purchase"						;
        static final String LEVEL_ACHIEVED_EVENT				= "level_achieved"					;
        static final String TUTORIAL_COMPLETED_EVENT			= "tutorial_completed"				;
        static final String CHARACTER_CREATED_EVENT				= "character_created"				;
        static final String STAGE_CLEARED_EVENT					= "stage_cleared"					;
        static final String REFUND_EVENT						= "refund"							;
        static final String ADD_TO_CART_EVENT					= "add_to_cart"						;
        static final String ADD_TO_WISHLIST_EVENT				= "add_to_wishlist"					;
        static final String PRODUCT_VIEW_EVENT					= "product_view"					;
        static final String CATEGORY_VIEW_EVENT					= "category_view"					;
        static final String REVIEW_ORDER_EVENT					= "review_order"					;
        static final String SEARCH_EVENT						= "search"							;
        static final String SHARE_EVENT							= "share"							;
        static final String VIEW_HOME_EVENT						= "view_home"						;
        static final String LIST_VIEW_EVENT						= "list_view"						;
        static final String CART_VIEW_EVENT						= "cart_view"						;
        /**
         * The value has no underscore between "payment" and "info", unlike the constant name; code
         * that compares against this value needs the exact string.
         */
        static final String PAYMENT_INFO_ADDED_EVENT			= "paymentinfo_added"				;

        /**
         * A fixed limit of 100. SdkUtils.filterCustomProperties takes its cap from
         * CoreWrapper.getPropertyMaxSize() rather than from this constant.
         */
        static final int						MAX_PROPERTIES = 100;

        /**
         * Keys starting with "abx:" pass SdkUtils.filterCustomProperties unchanged, with no
         * normalisation and no lowercase check, so all of these property keys keep their exact
         * spelling.
         */
        static final String PROP_IS_SKIP 					= "abx:is_skip"							;
        static final String PROP_LEVEL 						= "abx:level"							;
        static final String PROP_STAGE 						= "abx:stage"							;
        static final String PROP_PREV_VER					= "abx:prev_ver"						;
        static final String PROP_CURR_VER					= "abx:curr_ver"						;
        /**
         * SdkUtils writes a freshly generated random UUID under this key for every product on
         * every build.
         */
        static final String PROP_ITEM_ID 					= "abx:item_id"							;
        static final String PROP_PRODUCT_ID 				= "abx:product_id"						;
        static final String PROP_PRODUCT_NAME 				= "abx:product_name"					;
        static final String PROP_PRICE 						= "abx:price"							;
        static final String PROP_QUANTITY 					= "abx:quantity"						;
        static final String PROP_DISCOUNT 					= "abx:discount"						;
        /**
         * SdkUtils fills this with (price - discount) * quantity. For example, price 1000,
         * discount 100 and quantity 2 give 1800.
         */
        static final String PROP_SALES 						= "abx:sales"							;
        static final String PROP_CURRENCY 					= "abx:currency"						;
        /**
         * Used as a prefix with a 1-based index appended by SdkUtils, so two categories become
         * "abx:category1" and "abx:category2".
         */
        static final String PROP_CATEGORY 					= "abx:category"						;
        /**
         * Holds the array that SdkUtils.attachItems builds from per-product JSON objects.
         */
        static final String PROP_ITEMS 						= "abx:items"							;
        static final String PROP_ORDER_ID 					= "abx:order_id"						;
        static final String PROP_DELIVERY_CHARGE 			= "abx:delivery_charge"					;
        static final String PROP_PENALTY_CHARGE 			= "abx:penalty_charge"					;
        static final String PROP_KEYWORD 					= "abx:keyword"							;
        static final String PROP_SHARING_CHANNEL 			= "abx:sharing_channel"					;
        static final String PROP_PAYMENT_METHOD 			= "abx:payment_method"					;
        static final String PROP_SIGN_CHANNEL 				= "abx:sign_channel"					;
        static final String PROP_INVITE_CHANNEL 			= "abx:invite_channel"					;
        static final String PROP_ORDER_SALES 				= "abx:order_sales"						;

        /*
		------------------------------------------
		value key
		------------------------------------------
		 */
        static final String ACTION_CLIENT_PUSH_RECEIVE					= "com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE";
        /**
         * Unlike the other actions, this one lies outside the com.igaworks namespace; it is the
         * Google messaging receive action.
         */
        static final String ACTION_C2DM_RECEIVE							= "com.google.android.c2dm.intent.RECEIVE";
        static final String ACTION_REMOTE_PUSH_OPEN_CLICKED			= "com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED";
        static final String ACTION_LOCAL_PUSH_OPEN_CLICKED			    = "com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED";
        static final String ACTION_PUSH_BUTTON_CLICKED					= "com.igaworks.v2.core.pushServiceImplement.PUSH_BUTTON_CLICKED";

        // notification channel
        static final String NOTIFICATION_CHANNEL_ID = "adbrix_notification_v2_channel";
        /**
         * The ID identifies the channel to Android, while the name is the label shown to the user;
         * changing the ID refers to a different channel.
         */
        static final String NOTIFICATION_CHANNEL_NAME = "Default Channel Notification";

        // adbrixRM
        static final String KEY_ALWAYS_SHOWN 							= "alwaysIsShown";
        static final String KEY_APP_NAME                                = "appName";
        static final String KEY_SMALL_ICON                              = "smallIcon";
        /**
         * Has the same value as KEY_LARGE_ICON_URL, so both constants name the same payload entry.
         */
        static final String KEY_LARGE_ICON                              = "large_icon";
        static final String KEY_PRIORITY                                = "priority";
        static final String KEY_VISIBILITY                              = "visibility";
        static final String KEY_ARGB                                    = "argb";
        static final String KEY_STYLE                                   = "style";
        /**
         * STYLE_BIG_TEXT and STYLE_BIG_PICTURE are values for the KEY_STYLE entry, not keys
         * themselves.
         */
        static final String STYLE_BIG_TEXT                              = "BIG_TEXT_STYLE";
        static final String STYLE_BIG_PICTURE                           = "BIG_PICTURE_STYLE";
        static final String PUSH_FCM_SOURCE 							= "abx:gf:fcm";
        static final String KEY_DEEP_LINK_JSON							= "deep_link_json";
        static final String KEY_DEEP_LINK_URL							= "deep_link_url";
        static final String KEY_ALERT									= "alert";
        static final String KEY_CUSTOM_ALERT							= "custom_alert";
        static final String KEY_TITLE									= "title";
        static final String KEY_BODY									= "body";
        static final String KEY_SUMMARY_TEXT                            = "summary_text";
        static final String KEY_BIG_TEXT_TITLE                          = "big_text_title";
        static final String KEY_BIG_TEXT_BODY                           = "big_text_body";
        /**
         * The "abx:gf:" keys (source, campaign id, cycle time, step id, revision number) share one
         * prefix and sit beside the plain payload keys such as title and body.
         */
        static final String PUSH_CAMPAIGN_ID 							= "abx:gf:campaign_id";
        static final String PUSH_CYCLE_TIME 							= "abx:gf:cycle_time";
        static final String PUSH_STEP_ID 								= "abx:gf:step_id";
        static final String PUSH_CAMPAIGN_REVISION_NO					= "abx:gf:campaign_revision_no";
        static final String KEY_NOTIFICATION_ID							= "notification_id";
        static final String KEY_IMAGE									= "img";
        static final String KEY_LARGE_ICON_URL                          = "large_icon";
        static final String KEY_GEN_WHILE_RUN                           = "gen_while_run";
        static final String KEY_GEN_SOUND                               = "gen_sound";
        static final String KEY_GEN_VIBE                                = "gen_vibe";
        static final String KEY_BUTTONS									= "buttons";
        /**
         * Individual button keys, alongside the KEY_BUTTONS collection key above.
         */
        static final String KEY_BUTTON1									= "button1";
        static final String KEY_BUTTON2									= "button2";
        static final String KEY_REMOTE_PUSH_DATA						= "remote_push_data";
        static final String KEY_BIG_PUSH_PROPERTIES 					= "bigPushProperties";
        static final String KEY_BIG_PICTURE_PROPERTIES 					= "bigPictureProperties";

    }
