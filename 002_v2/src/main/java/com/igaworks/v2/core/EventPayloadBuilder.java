/*
 * Builds the JSON bodies the SDK sends: a shared "common" block of identity, device and app data,
 * wrapped around one event, an array of events, or user data. getInstance keeps one shared builder
 * and refreshes its controller, package, installer, network and telephony fields on each call; it
 * must run before any build method, since those read the controller and the cached fields.
 * buildCommon reads the controller's device info afresh on every call and also recomputes
 * resolution and orientation. The static URL fields are the endpoints, and the QA constructor
 * rewrites several of them once, when the builder is first created.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.event.EventMeta;
import com.igaworks.v2.core.event.SessionEvent;

public class EventPayloadBuilder {

    /**
     * Not final: the QA constructor replaces this host and the URLs built from it.
     */
    public static String eventHost = "https://event.adbrix.io";
    public static String gdprHost = "https://gdpr.adbrix.io";

    public static String singleEventUrl = eventHost + "/api/v1/event/single/%s";
    public static String bulkEventUrl = eventHost + "/api/v1/event/bulk/%s";
    public static String userUrl = eventHost + "/api/v4/users/%s";
    public static String gdprRequestUrl = gdprHost + "/api/opengdpr_requests";
    public static String deferredDeeplinkUrl = eventHost + "/api/v4/deferred-deeplink";

    /**
     * Computed once at class load from the initial eventHost, so it keeps that host even after the
     * QA constructor changes eventHost.
     */
    public static final String defaultHost = eventHost + "";

    public static final String sdkConfigUrl = "https://static.adbrix.io/sdk.config/%s/config.json";
    public static final String prodSdkConfigUrl = "https://static.adbrix.io/prod/sdk.config/%s/config.json";
    public static final String devSdkConfigUrl = "https://static.adbrix.io/dev/sdk.config/%s/config.json";

    /**
     * Starts as the prod URL; the QA constructor switches it to devSdkConfigUrl.
     */
    public static String activeSdkConfigUrl = prodSdkConfigUrl;

    public static final String devStreamUrl = "https://stream-dev.adbrix.io/api/v4/record/put/abxas/%s";
    public static final String prodStreamUrl = "https://stream.adbrix.io/api/v4/record/put/abxas/%s";

    public static String activeStreamUrl = prodStreamUrl;

    /**
     * Single shared builder, created on the first getInstance call and reused after that.
     */
    private static EventPayloadBuilder instance;

    private AbxController controller;

    private String installerPackage;
    private String resolution;
    private String packageName;
    private String networkType;
    private boolean portrait;
    private boolean noTelephony;

    public final static String sdkVersion = "1.1.2209";
    private final static String apiVersion = "3.0.0";

    /**
     * qaServerMode is consulted only while no instance exists, so the first call decides the
     * endpoints for the process. Later calls just overwrite the controller and the cached package,
     * installer, network and telephony values with those from the given context.
     */
    public static EventPayloadBuilder getInstance(Context context, AbxController abxController, boolean qaServerMode) {
        if (instance == null) {
            if (qaServerMode) {
                instance = new EventPayloadBuilder("http://qa-server.example");
            } else {
                instance = new EventPayloadBuilder();
            }
        }

        instance.controller = abxController;

        instance.packageName = context.getPackageName();
        try {
            // The installer lookup can throw or return null or empty; both cases store an empty
            // string, so installerPackage is not null after this block.
            instance.installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (AdBrixUtils.isNullOrEmpty(instance.installerPackage)) instance.installerPackage = "";
        } catch (Exception e) {
            instance.installerPackage = "";
        }
        // Network type is captured once per getInstance call, not per payload, so buildCommon
        // reports the state seen at the last getInstance call.
        instance.networkType = instance.getNetworkType(context);
        instance.noTelephony = instance.isTelephonyUnavailable(context);
        return instance;
    }

    private EventPayloadBuilder() {

    }

    // QA mode: points the event endpoints at the given host and uses the dev config and stream URLs
    private EventPayloadBuilder(String endPoint) {
        // Writes static fields shared by every user of this class; gdprRequestUrl and defaultHost
        // were already built from the old host and stay as they were.
        eventHost = endPoint;
        bulkEventUrl = eventHost + "/api/v4/event/bulk/%s";
        singleEventUrl = eventHost + "/api/v4/event/single/%s";
        userUrl = eventHost + "/api/v4/users/%s";
        deferredDeeplinkUrl = eventHost + "/api/v4/deferred-deeplink";

        activeSdkConfigUrl = devSdkConfigUrl;

        activeStreamUrl = devStreamUrl;
    }

    @SuppressWarnings("deprecation")
    private android.view.Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * @param context
     * @return Network type string of the device
     */
    private String getNetworkType(Context context) {
        if (context == null) return "unKnown";

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null)
                return "unKnown";

            android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Mobile is checked before wifi, so a device with a connected or connecting mobile
            // network reports "mobile" even when wifi is also connected. A null context, a missing
            // service or a thrown exception gives "unKnown", while no matching state gives
            // "unknown".
            if (mobile != null) {
                if (mobile.getState() == android.net.NetworkInfo.State.CONNECTED) return "mobile";

                if (mobile.getState() == android.net.NetworkInfo.State.CONNECTING) return "mobile";
            }

            if (wifi == null) return "unknown";

            if (wifi.getState() == android.net.NetworkInfo.State.CONNECTED) return "wifi";

            if (wifi.getState() == android.net.NetworkInfo.State.CONNECTING) return "wifi";
        } catch (Exception e) {
            e.printStackTrace();
            return "unKnown";
        }

        return "unknown";
    }

    /**
     * Reports true only when the telephony system service comes back null; if the lookup throws,
     * it reports false.
     */
    private boolean isTelephonyUnavailable(Context context) {
        try {
            boolean isTelephonyUnavailable = false;
            TelephonyManager telephony = null;
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephony == null)
                isTelephonyUnavailable = true;

            return isTelephonyUnavailable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads every value fresh from the controller, so each payload carries the state at build
     * time; request_datetime is the build time, not the event time.
     */
    public JSONObject buildCommon() throws JSONException {
        JSONObject identity = new JSONObject();
        identity.put("adid", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getGoogleAdvertisingId()));
        identity.put("uuid", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getUuid()));
        identity.put("idfv", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getAdvertisingId()));
        identity.put("ad_id_opt_out", controller.deviceInfo.isLimitAdTrackingEnabled());
        identity.put("user_hash", AdBrixUtils.nullToJsonNull(controller.userIdHash));
        identity.put("device_id", AdBrixUtils.nullToJsonNull(controller.customDeviceId));
        identity.put("registration_id", AdBrixUtils.nullToJsonNull(controller.registrationId));
        identity.put("is_push_enable", AdBrixUtils.nullToJsonNull(controller.pushEnabled));
        identity.put("is_push_enable_os", AdBrixUtils.nullToJsonNull(controller.deviceInfo.isOsPushEnabled()));
        identity.put("global_key", "");

        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("os", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getOsVersion()));
        deviceInfo.put("model", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getModel()));
        deviceInfo.put("vendor", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getManufacturer()));

        // Uses the singleton's fields rather than this; since getInstance is the only place a
        // builder is created and it creates just one, both name the same object.
        android.view.Display display = instance.getDisplay(controller.getContext());

        // In landscape, height and width are swapped so the string keeps portrait order: a display
        // reporting width 1920 and height 1080 in landscape is written as "1080x1920".
        if (controller.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로모드
            instance.resolution = display.getHeight() + "x" + display.getWidth();
            instance.portrait = false;
        } else {
            // 세로모드
            instance.resolution = display.getWidth() + "x" + display.getHeight();
            instance.portrait = true;
        }

        deviceInfo.put("resolution", instance.resolution);
        deviceInfo.put("is_portrait", instance.portrait);
        deviceInfo.put("platform", "and");
        deviceInfo.put("network", AdBrixUtils.nullToJsonNull(networkType));
        deviceInfo.put("carrier", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getCarrier()));
        deviceInfo.put("language", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getLanguage()));
        deviceInfo.put("country", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getCountry()));
        deviceInfo.put("time_zone_offset", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getTimeZoneOffset()));
        deviceInfo.put("device_time_type", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getDeviceTimeType()));
        deviceInfo.put("is_wifi_only", AdBrixUtils.nullToJsonNull(controller.deviceInfo.isWifiOnly()));
        deviceInfo.put("batt_l", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getBatteryLevel()));
        deviceInfo.put("batt_c", AdBrixUtils.nullToJsonNull(controller.deviceInfo.isBatteryState()));

        JSONObject common = new JSONObject();
        common.put("request_datetime", AdBrixUtils.formatIsoTimestamp(System.currentTimeMillis()));
        common.put("identity", identity);
        common.put("device_info", deviceInfo);
        common.put("package_name", packageName);
        common.put("appkey", AbxController.appKey);
        common.put("api_version", apiVersion);
        common.put("sdk_version", sdkVersion);
        common.put("installer", AdBrixUtils.nullToJsonNull(installerPackage));
        common.put("app_version", AdBrixUtils.nullToJsonNull(controller.deviceInfo.getVersionName()));
        common.put("build_id", Build.ID+"");

        return common;
    }

    public JSONObject buildUserPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("common", buildCommon());
        payload.put("user_snapshot_id", AdBrixUtils.nullToJsonNull(controller.getUserSnapshotId()));
        payload.put("user_id", AdBrixUtils.nullToJsonNull(controller.userId));

        JSONObject mobilePush = new JSONObject();
        mobilePush.put("android_registration_id", AdBrixUtils.nullToJsonNull(controller.getDatabase().getString("android_registration_id")));
        payload.put("mobile_push", mobilePush);
        payload.put("user_properties", controller.getUserProfile());
        return payload;
    }

    public JSONObject buildEventPayload(EventMeta abxEventMeta) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("common", buildCommon());
        payload.put("evt", buildEventJson(abxEventMeta));
        return payload;
    }

    /**
     * Every event in the array shares one common block built at send time, so device and identity
     * data reflect the moment of the bulk send, not each event's own time.
     */
    public JSONObject buildBulkPayload(JSONArray eventJsonArray) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("common", buildCommon());
        payload.put("evts", eventJsonArray);
        return payload;
    }

    /**
     * Converts one EventMeta to its per-event object. event_datetime comes from the event's own
     * timestamp, and session_type is added only for SessionEvent instances.
     */
    public JSONObject buildEventJson(EventMeta abxEventMeta) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("last_firstopen_id", AdBrixUtils.nullToJsonNull(abxEventMeta.lastFirstOpenId));
        json.put("last_deeplink_id", AdBrixUtils.nullToJsonNull(abxEventMeta.lastDeeplinkId));
        json.put("last_open_id", AdBrixUtils.nullToJsonNull(abxEventMeta.lastOpenId));
        json.put("prev_id", AdBrixUtils.nullToJsonNull(abxEventMeta.preEventUuid));
        json.put("event_datetime", AdBrixUtils.formatIsoTimestamp(abxEventMeta.timestamp));
        json.put("group", AdBrixUtils.nullToJsonNull(abxEventMeta.group));
        json.put("event_name", AdBrixUtils.nullToJsonNull(abxEventMeta.eventName));
        json.put("param", AdBrixUtils.nullToJsonNull(abxEventMeta.param));
        json.put("session_interval", abxEventMeta.sessionInterval);
        json.put("session_length", abxEventMeta.sessionLength);
        json.put("log_id", AdBrixUtils.nullToJsonNull(abxEventMeta.eventUuid));
        json.put("session_id", AdBrixUtils.nullToJsonNull(abxEventMeta.sessionId));
        if (abxEventMeta instanceof SessionEvent) json.put("session_type", ((SessionEvent) abxEventMeta).sessionType.getValue());

        // With location listening on, the best known location is used, and a missing fix sends a
        // JSON null. Otherwise getLocation must return an array of at least two entries, read as
        // latitude then longitude. Each location object gets a new random lwid on every call.
        if (controller.deviceInfo.isLocationListening()) {
            Location location = controller.deviceInfo.getBestLocation();
            if (location != null) {
                JSONObject locationObj = new JSONObject();
                locationObj.put("lat", location.getLatitude());
                locationObj.put("lng", location.getLongitude());
                locationObj.put("lwid", UUID.randomUUID().toString());
                json.put("location", locationObj);
            } else {
                json.put("location", AdBrixUtils.nullToJsonNull(null));
            }
        } else {
            double[] coordinates = controller.deviceInfo.getLocation();
            JSONObject locationObj = new JSONObject();
            locationObj.put("lat", coordinates[0]);
            locationObj.put("lng", coordinates[1]);
            locationObj.put("lwid", UUID.randomUUID().toString());
            json.put("location", locationObj);
        }

        json.put("user_snapshot_id", AdBrixUtils.nullToJsonNull(controller.getUserSnapshotId()));
        // The profile is encoded here with the SUFFIX key type, while buildUserPayload puts the
        // profile in unencoded.
        json.put("user_properties", AdBrixUtils.nullToJsonNull(AdBrixUtils.encodeValueTypes(controller.getUserProfile(), AdBrixUtils.KeyFixType.SUFFIX)));

        return json;
    }
}
