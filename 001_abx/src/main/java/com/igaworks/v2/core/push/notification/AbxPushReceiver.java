/*
 * Routes push broadcasts by intent action: a remote open click becomes a listener callback plus a
 * tracking event, a local open click passes stored properties to PushController, and an incoming
 * remote or client push is rendered through PushNotificationSender. onReceive first waits for
 * PushController to be initialized, reposting itself on a one-second Handler delay while a retry
 * count held in PushUtils stays under 20. It then hands off to handleIntent, which checks API
 * level, push switches and SDK state before reading the extras bundle.
 */
package com.igaworks.v2.core.push.notification;

import abx.push.PushUtils;
import com.igaworks.v2.core.push.PushController;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;
import io.adbrix.sdk.utils.CommonUtils;

import org.json.JSONObject;

public class AbxPushReceiver extends BroadcastReceiver {

    /**
     * Checks run in order: API level, app push switch, OS push switch, then SDK pause/stop/gdpr
     * state, each logging and returning, before the intent itself is examined.
     */
    private void handleIntent(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }
        if (!PushController.getInstance().isPushEnabled()) {
            AbxLog.w("Push service is not available : push enable = false", true);
            return;
        }
        if (!PushController.getInstance().isOsPushEnabled()) {
            AbxLog.w("Push service is not available : os push enable = false", true);
            return;
        }
        if (CoreWrapper.isAdbrixDisabled()) {
            AbxLog.w("Push service is not available : due to SDK status (pause / stop / gdpr)", true);
            return;
        }

        // A null intent or one without extras is dropped silently, since every branch below reads
        // its data from the bundle.
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }


        if (intent.getAction().equals("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED")) {
            //서버로 Remote Push Open 보고
            trackRemotePushOpen(context, bundle);

        } else if (intent.getAction().equals("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED")) {
            //Local Open Push 콜백
            handleLocalPushClick(context, bundle);

            //Notification default format 세팅
        } else {
            // Notification defaults are loaded only on the display path, before either show call;
            // the two click actions never use them.
            PushNotificationSender.loadNotificationDefaults(context);

            //Remote Push 에 대한 처리
            if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
                PushNotificationSender.showRemotePush(context, bundle);

                //Client(자체 구현) Push 에 대한 처리
            } else if (intent.getAction().equals("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE")) {
                showStyledPush(context, bundle);
            } else {
                AbxLog.d("Doesn't match with adbrix ACTION", true);
            }
        }
    }


    /**
     * Local Push 클릭에 따른 콜백 처리
     *
     * @param context App Context
     * @param bundle  Client Push Notification Parameters
     */
    private void handleLocalPushClick(Context context, Bundle bundle) {


        // When both keys are present, only bigPushProperties is forwarded; the picture properties
        // are used only if it is absent.
        if (bundle.getString("bigPushProperties") != null) {
            //Open push callback 에 넘겨 주기 위함
            PushController.getInstance().onLocalPushClicked(bundle.getString("bigPushProperties"));
        } else if (bundle.getString("bigPictureProperties") != null) {
            PushController.getInstance().onLocalPushClicked(bundle.getString("bigPictureProperties"));
        } else {
            AbxLog.d("ERROR :: can't call back local push msg ", true);
        }

    }

    /**
     * Push 버튼 클릭 시 노티피케이션을 닫고 버튼 딥링크를 연다
     *
     * @param context App Context
     * @param bundle  Push Button Parameters
     */
    private void handlePushButtonClick(Context context, Bundle bundle) {
        AbxLog.d("Push Button Clicked", true);
        String deepLinkUrl = bundle.getString("buttonDeepLinkUrl");
        if (deepLinkUrl != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                AbxLog.d("DeepLinking failed.. please check your host and shceme", true);
            }
        }
    }

    /**
     * Remote Push Open 에 대한 애널리틱스 처리
     *
     * @param context App Context
     * @param bundle  Remote Push Parameters
     */
    private void trackRemotePushOpen(Context context, Bundle bundle) {

        AbxLog.d("Start open-push tracking", true);

        // A missing or malformed remote_push_data makes the JSONObject constructor throw, so
        // neither the listener callback nor the tracking event happens for that broadcast.
        String remotePushData = bundle.getString("remote_push_data");
        try {
            JSONObject pushData = new JSONObject(remotePushData);
            JSONObject deepLinkData = new JSONObject();
            //Deep Link Url 처리
            if (pushData.has("deep_link_url")) {
                deepLinkData.put("deep_link_url", pushData.getString("deep_link_url"));
            }
            //Deep Link Property 처리
            if (pushData.has("deep_link_json") && pushData.get("deep_link_json") instanceof JSONObject) {
                deepLinkData.put("deep_link_json", pushData.get("deep_link_json"));
            }

            // Absent campaign keys keep these defaults in the tracked event, e.g. a payload with
            // only abx:gf:campaign_id "c1" is tracked as campaign_id "c1", step_id "",
            // campaign_revision_no -1 and cycle_time "".
            String campaignId = "";
            String stepId = "";
            String cycleTime = "";
            int revisionNo = -1;
            // set campaign info
            if (pushData.has("abx:gf:campaign_id")) {
                campaignId = pushData.getString("abx:gf:campaign_id");
            }
            if (pushData.has("abx:gf:cycle_time")) {
                cycleTime = pushData.getString("abx:gf:cycle_time");
            }
            if (pushData.has("abx:gf:step_id")) {
                stepId = pushData.getString("abx:gf:step_id");
            }
            if (pushData.has("abx:gf:campaign_revision_no")) {
                revisionNo = pushData.getInt("abx:gf:campaign_revision_no");
            }

            // notify the registered push listener
            if (PushController.getInstance().pushListener != null) {
                PushController.getInstance().onRemotePushOpened(deepLinkData.toString());
            }

            JSONObject properties = new JSONObject();
            properties.put("abx:gf:campaign_id", campaignId)
                    .put("abx:gf:step_id", stepId)
                    .put("abx:gf:campaign_revision_no", revisionNo)
                    .put("abx:gf:cycle_time", cycleTime);


            // Sent after the listener callback inside the same try, so an exception thrown earlier
            // in this block skips the tracking call.
            CoreWrapper.pushEventTracking(properties);
        } catch (Exception e) {
            AbxLog.e("No Activity found to handle Intent : ", e, true);
        }
    }

    /**
     * Client Push 스타일별 노티피케이션 표시
     */
    private void showStyledPush(Context context, Bundle bundle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }

        // A null or empty style stops here; any style other than the two cases below also shows
        // nothing, because the switch has no default.
        String style = bundle.getString("style");
        if (CommonUtils.isNullOrEmpty(style)) {
            return;
        }

        switch (style) {

            case "BIG_PICTURE_STYLE":
                PushNotificationSender.showBigPicturePush(context, bundle);
                break;

            case "BIG_TEXT_STYLE":
                PushNotificationSender.showBigTextPush(context, bundle);
                break;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }
        // Broadcasts that arrive before PushController is ready are not handled now but retried
        // later with the same context and intent.
        if (!PushController.getInstance().initialized) {

            AbxLog.d("PUSH :: PushController isn't initialized yet!", true);

            // The count lives in PushUtils and is raised by every retry, so all waiting broadcasts
            // draw on one shared limit of 20 one-second retries.
            if (PushUtils.initWaitCount >= 20) {
                return;
            }

            // new Handler() binds to the calling thread's Looper, so each retry runs on the same
            // thread as the broadcast and re-enters onReceive, which checks initialization again.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // retry after 1000ms
                    AbxLog.d("Waiting for PushController init : (" + PushUtils.initWaitCount + "/" + 20 + ")", true);
                    PushUtils.initWaitCount++;
                    onReceive(context, intent);
                }
            }, 1000);

            // Returning here keeps handleIntent from running until a later retry finds
            // PushController initialized.
            return;
        }

        handleIntent(context, intent);
    }
}
