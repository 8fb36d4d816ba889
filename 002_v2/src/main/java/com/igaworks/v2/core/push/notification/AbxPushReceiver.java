/*
 * Receives push-related broadcasts and routes them by intent action: arriving remote messages and
 * alarms set by ClientPushScheduler become notifications through PushNotifier, while taps on
 * remote or local notifications reopen the app or a deep link and report the touch to
 * AbxController. No routing happens until AbxController reports itself initialized. Until then the
 * same broadcast is replayed after a one-second delay, counted by the static
 * PushUtils.initWaitCount. Routing also stops early when either push flag on AbxController is off,
 * or when the intent or its extras are null.
 */
package com.igaworks.v2.core.push.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;

import org.json.JSONObject;

public class AbxPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Push flags, listeners and event tracking all live on the controller, so routing waits
        // until it is initialized.
        if (AbxController.getInstance().initialized) {
            classifyPushType(context, intent);
        } else {
            Log.d("Adbrix_QA", "PUSH :: SDK isn't initialized yet!");
            // 초기화될 때까지 1초 간격으로 최대 20회 재시도
            if (PushUtils.initWaitCount < 20) {
                // A Handler built without a Looper binds to the calling thread's looper, so the
                // retry runs one second later on the thread that ran onReceive.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Adbrix_QA", "Waiting for init : (" + PushUtils.initWaitCount + "/20)");
                        PushUtils.initWaitCount++;
                        // Re-entering onReceive repeats the initialized check with the same
                        // captured context and intent instead of assuming it now passes.
                        onReceive(context, intent);
                    }
                }, 1000);
            } else {
                return;
            }
        }
    }

    private void classifyPushType(Context context, Intent intent) {
        // Both the SDK switch and the OS switch must be on. If either is off, every action is
        // dropped, including the open-tracking of taps.
        if (AbxController.getInstance().pushEnabled == false) {
            Log.w("Adbrix_QA", "Push service is not available : push enable = " + AbxController.getInstance().pushEnabled);
            return;
        }

        if (AbxController.getInstance().pushEnabledOs == false) {
            Log.w("Adbrix_QA", "Push service is not available : os push enable = " + AbxController.getInstance().pushEnabledOs);
            return;
        }

        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }

        String action = intent.getAction();

        // The two tap actions are checked first and each one returns, so no notification defaults
        // are loaded for a tap.
        if (action.equals("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED")) {
            remotePushOpenTracking(context, bundle);
            return;
        }

        if (action.equals("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED")) {
            localPushOpenTracking(context, bundle);
            return;
        }

        // The c2dm RECEIVE action marks a remote message, and CLIENT_PUSH_RECEIVE marks an alarm
        // from ClientPushScheduler. PushNotifier.loadDefaults runs before either notification is
        // built, and also for unrecognised actions.
        if (action.equals("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE") || action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                PushNotifier.loadDefaults(context);
                PushNotifier.sendRemoteNotification(context, bundle);
            } else {
                PushNotifier.loadDefaults(context);
                // 클라이언트 푸시 등록 동작
                sendLocalNotification(context, bundle);
            }
        } else {
            PushNotifier.loadDefaults(context);
            Log.d("Adbrix_QA", "Doesn't match with adbrix ACTION");
        }
    }

    /**
     * Parses the JSON string under "remote_push_data" and passes its deep-link fields to the
     * remote-push callback. It then starts the app's launch activity and tracks an "open_push"
     * event with the campaign fields. If a campaign key is absent, the event still carries its
     * default: an empty string, or -1 for the revision.
     */
    private void remotePushOpenTracking(Context context, Bundle bundle) {
        AbxLogger.log(context, "Adbrix_QA", "Start open-push tracking", Log.VERBOSE, false);

        String remotePushData = bundle.getString("remote_push_data");

        String abxCampaignId = "";
        String cycleTime = "";
        String abxStepId = "";
        int campaignRevisionNo = -1;

        String deepLinkURL = "";
        JSONObject deepLinkJSON = null;

        try {
            JSONObject jsonObject = new JSONObject(remotePushData);

            JSONObject sendJson = new JSONObject();

            Intent intent = null;

            // The activity started is always the app's own launcher activity, and the deep-link
            // fields only travel to the listener.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            if (jsonObject.has("deep_link_url")) {
                deepLinkURL = jsonObject.getString("deep_link_url");
                sendJson.put("deep_link_url", deepLinkURL);

            }

            if (jsonObject.has("deep_link_json")) {
                // deep_link_json is forwarded only when its value is a JSON object; any other
                // value type under that key is ignored.
                if (jsonObject.get("deep_link_json") instanceof JSONObject) {
                    deepLinkJSON = jsonObject.getJSONObject("deep_link_json");
                    sendJson.put("deep_link_json", deepLinkJSON);
                }
            }

            if (jsonObject.has("abx:gf:campaign_id")) {
                abxCampaignId = jsonObject.getString("abx:gf:campaign_id");
            }

            if (jsonObject.has("abx:gf:cycle_time")) {
                cycleTime = jsonObject.getString("abx:gf:cycle_time");
            }

            if (jsonObject.has("abx:gf:step_id")) {
                abxStepId = jsonObject.getString("abx:gf:step_id");
            }

            if (jsonObject.has("abx:gf:campaign_revision_no")) {
                campaignRevisionNo = jsonObject.getInt("abx:gf:campaign_revision_no");
            }

            // The callback runs only when a listener is set. When the payload has no deep-link
            // keys, it receives "{}".
            if (AbxController.getInstance().remotePushListener != null) {
                AbxController.getInstance().onRemotePushTouched(sendJson.toString());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The activity starts before the event is built. If startActivity throws, or if the
            // payload fails to parse, the catch below logs the error and no open_push event is
            // tracked.
            context.startActivity(intent);

            JSONObject actionOpenPushExtras = new JSONObject();

            actionOpenPushExtras.put("abx:gf:campaign_id", abxCampaignId)
                    .put("abx:gf:step_id", abxStepId)
                    .put("abx:gf:campaign_revision_no", campaignRevisionNo)
                    .put("abx:gf:cycle_time", cycleTime);

            // The campaign extras go through AdBrixUtils.encodeValueTypes with the SUFFIX key
            // mode, and the timestamp is the moment the tap was handled.
            AbxEvent event = new AbxEvent(
                    "open_push",
                    AdBrixUtils.encodeValueTypes(actionOpenPushExtras, AdBrixUtils.KeyFixType.SUFFIX),
                    System.currentTimeMillis(),
                    AbxEvent.EventCategory.ABX_COMMON);

            AbxController.getInstance().trackEvent(event);

        } catch (Exception e) {
            Log.e("Adbrix_QA", "No Activity found to handle Intent : " + e.getMessage());
        }

    }

    /**
     * A local tap carries its properties object serialized under "pushProperties". Both known
     * types report their JSON form to onLocalPushTouched. When a deep link URI is set, the
     * launcher intent is replaced by an ACTION_VIEW intent for that URI. An unknown type only logs
     * and keeps the launcher intent, and nothing happens when the key is absent.
     */
    private void localPushOpenTracking(Context context, Bundle bundle) {
        if (bundle.getSerializable("pushProperties") != null) {

            Intent intent = null;

            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            Object pushProp = bundle.getSerializable("pushProperties");
            if (pushProp instanceof AdBrixRm.BigTextPushProperties) {

                AdBrixRm.BigTextPushProperties pushProperties = (AdBrixRm.BigTextPushProperties) pushProp;
                AbxController.getInstance().onLocalPushTouched(pushProperties.toJSONObject().toString());

                if (!AdBrixUtils.isNullOrEmpty(pushProperties.getDeepLinkUri())) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushProperties.getDeepLinkUri()));
                }

            } else if (pushProp instanceof AdBrixRm.BigPicturePushProperties) {

                AdBrixRm.BigPicturePushProperties pushProperties = (AdBrixRm.BigPicturePushProperties) pushProp;
                AbxController.getInstance().onLocalPushTouched(pushProperties.toJSONObject().toString());

                if (!AdBrixUtils.isNullOrEmpty(pushProperties.getDeepLinkUri())) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushProperties.getDeepLinkUri()));
                }

            } else {
                Log.d("Adbrix_QA", "ERROR :: can't call back local push msg ");
            }
            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("Adbrix_QA", "No Activity found to handle Intent : " + e.getMessage());
            }
        }
    }

    /**
     * Picks the notification builder from the "style" extra that ClientPushScheduler sets. A
     * missing or empty style, or any other value, shows nothing.
     */
    private void sendLocalNotification(Context context, Bundle bundle) {

        String style = bundle.getString("style");
        if (AdBrixUtils.isNullOrEmpty(style)) {
            return;
        }

        switch (style) {
            case "BIG_PICTURE_STYLE": {
                PushNotifier.showBigPictureNotification(context, bundle);
                break;
            }
            case "BIG_TEXT_STYLE": {
                PushNotifier.showBigTextNotification(context, bundle);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dismisses the notification posted under id 0, then opens the button's deep link with
     * ACTION_VIEW. If nothing handles the URI, the failure is only logged, and nothing happens
     * when "buttonDeepLinkUrl" is absent.
     */
    private void startPushButtonClickTracking(Context context, Bundle bundle) {
        AbxLogger.log(context, "Adbrix_QA", "Push Button Clicked", Log.VERBOSE, false);

        String buttonDeepLinkUrl = bundle.getString("buttonDeepLinkUrl");

        if (buttonDeepLinkUrl != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(0);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonDeepLinkUrl));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                AbxLogger.log(context, "Adbrix_QA", "DeepLinking failed.. please check your host and shceme", Log.VERBOSE, false);
            }
        }
    }
}
