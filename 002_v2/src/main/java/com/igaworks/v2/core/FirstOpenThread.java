/*
 * Sends the one-time first-open event to the backend from a background thread. The thread either
 * reloads a request stored by an earlier attempt, refreshing its common block, or builds a new one
 * from install timing, the referrer and the open ids. It records the new event as the previous
 * event and persists its payload before any send. A loop then waits for a backend connection and
 * for the controller's hasPendingFirstOpen and stopRequested flags before it posts with retries.
 * On success it marks first open done, clears the stored request, flushes events and may schedule
 * a deferred-deeplink request; the volatile terminated flag ends the loop.
 */
package com.igaworks.v2.core;

import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import com.igaworks.v2.core.api.HttpConnection;
import com.igaworks.v2.core.api.RetryUploader;
import com.igaworks.v2.core.api.ServerApi;
import com.igaworks.v2.core.event.EventMeta;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants;

/**
 * A thread can be started only once, and terminated is never reset here, so each run needs a new
 * instance.
 */
public class FirstOpenThread extends Thread {
    /**
     * Volatile so that terminate() called from the upload callback or from another thread is seen
     * at the loop's next check; a sleep already in progress is not cut short.
     */
    private volatile boolean terminated = false;
    /**
     * 30 checks spaced 100 ms apart give the session at most about 3 seconds to receive its start
     * time.
     */
    final int waitRetryLimit = 30;
    /**
     * Counts only the 1-second passes spent waiting for the send flags. Passes without a
     * connection and passes that send are not counted, so 20 waiting passes, about 20 s, end the
     * thread without sending.
     */
    final int requestRetryLimit = 20;

    @Override
    public void run() {
        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA","ReferrerThread has started ", AbxLogger.logLevelDebug, true);

        Log.d("Adbrix_QA", "FirstOpen Event start");

        try {
            // Called before the referrer click, install-begin and referrer URL fields are read
            // below.
            AbxController.getInstance().getFirstOpenInfo().waitForFirstRunData(AbxController.getInstance().getContext(), Constants.INSTALL_REFERRER);

            // A request stored by an earlier, unfinished attempt is sent again.
            String storedFirstOpenRequestParams = AbxController.getInstance().getDatabase().getString("firstOpenRequestParams");
            JSONObject params = null;
            if (!AdBrixUtils.isNullOrEmpty(storedFirstOpenRequestParams)) {
                params = new JSONObject(storedFirstOpenRequestParams);
                // The stored event fields are kept as first built, and only the common block is
                // rebuilt so the resend carries current values.
                params.put("common", AbxController.getInstance().getApiClient().buildCommon());
            } else {
                JSONObject firstOpenParams = new JSONObject();
                firstOpenParams.put("abx:market_install_btn_clicked", AbxController.getInstance().getFirstOpenInfo().referrerClickSeconds);
                firstOpenParams.put("abx:app_install_start", AbxController.getInstance().getFirstOpenInfo().installBeginSeconds);

                long installDate = -1;
                try {
                    installDate = AbxController.getInstance().getContext().getPackageManager().getPackageInfo(AbxController.getInstance().getContext().getPackageName(), 0).firstInstallTime;
                } catch (Exception e) {
                    // keeps -1 when the install time is unavailable
                }
                // Integer division gives seconds; when the install time is unavailable, -1 / 1000
                // is 0, so the field is sent as 0.
                firstOpenParams.put("abx:app_install_completed", (int) (installDate / 1000));
                firstOpenParams.put("abx:referrer", AbxController.getInstance().getFirstOpenInfo().referrerUrl);
                firstOpenParams.put("abx:app_first_open", (int) (System.currentTimeMillis() / 1000));
                firstOpenParams.put("abx:click_adkey", AdBrixUtils.nullToJsonNull(AbxController.getInstance().getDatabase().getString("abx:click_adkey")));

                // An id already present is reused as this event's id, so a repeated build keeps
                // the same first-open id.
                String firstOpenId = AbxController.getInstance().getLastFirstOpenId();
                if (AdBrixUtils.isNullOrEmpty(firstOpenId)) {
                    // Format is "<current millis>:<random UUID>"; the id is also made the last
                    // open id, both in memory and in the database.
                    firstOpenId = System.currentTimeMillis() + ":" + UUID.randomUUID().toString();
                    AbxController.getInstance().setLastFirstOpenId(firstOpenId);
                    AbxController.getInstance().getDatabase().putString("last_firstopen_id", firstOpenId);
                    AbxController.getInstance().setLastOpenId(firstOpenId);
                    AbxController.getInstance().getDatabase().putString("last_open_id", firstOpenId);
                }

                SessionManager.Session currentSession = AbxController.getInstance().getSessionManager().getCurrentSession();

                // The first-open id serves both as this event's uuid and as its last-first-open
                // field. Without a session, the session id is null and the device time falls back
                // to now.
                EventMeta eventMeta = new EventMeta(firstOpenId,
                        AbxController.getInstance().getLastFirstOpenId(),
                        AbxController.getInstance().getLastDeeplinkId(),
                        AbxController.getInstance().getLastOpenId(),
                        "abx",
                        "firstopen",
                        AdBrixUtils.encodeValueTypes(firstOpenParams, AdBrixUtils.KeyFixType.SUFFIX),
                        AbxController.getInstance().getPreEvent().getPreEventId(),
                        AbxController.getInstance().getPreEvent().getPreGroup(),
                        AbxController.getInstance().getPreEvent().getPreEventName(),
                        currentSession == null ? null : AbxController.getInstance().getSessionManager().getCurrentSession().getSessionId(),
                        0,0,
                        (currentSession == null || currentSession.getDeviceTimeUtc() <= 0) ? System.currentTimeMillis() : currentSession.getDeviceTimeUtc());

                // Makes first open the previous event for whatever event is built next.
                AbxController.getInstance().getPreEvent().setPreEvent(eventMeta.eventUuid, eventMeta.group, eventMeta.eventName);
                AbxController.getInstance().hasFirstOpenId = true;

                // Give the current session a short time to receive its start time.
                for (int i=0; i<waitRetryLimit; i++) {
                    if (AbxController.getInstance().getSessionManager().getCurrentSession() != null
                            && AbxController.getInstance().getSessionManager().getCurrentSession().getDeviceTimeUtc() > 0) {
                        break;
                    }
                    Thread.sleep(100);
                }

                // Built only after the wait, once the session has had time to start.
                params = AbxController.getInstance().getApiClient().buildEventPayload(eventMeta);

                String savingParams = params.toString();
                // Saved before the first send attempt, so a run interrupted before success resends
                // this payload through the stored branch above.
                AbxController.getInstance().getDatabase().putString("firstOpenRequestParams", savingParams);
            }

            int retryCount = 0;
            while (!terminated) {
                if (AdBrixUtils.canConnectBackend(AbxController.getInstance().getContext())) {
                    // A new uploader and callback are created on each connected pass, even on
                    // passes that end up not sending.
                    final RetryUploader retryUploader = new RetryUploader(new RetryUploader.ResultCallback() {
                        @Override
                        public void onSuccess(String res) {
                            // Success marks first open as done and empties the stored request, so
                            // later runs will not resend it.
                            AbxController.getInstance().getDatabase().put("isFirstOpen", 1L);
                            AbxController.getInstance().getDatabase().putString("firstOpenRequestParams", "");
                            AbxController.getInstance().getFirstOpenInfo().enabled = false;

                            if (!AdBrixUtils.isNullOrEmpty(res)) {
                                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA","FirstOpen Response: " + res, AbxLogger.logLevelDebug, true);
                            }
                            // Events held back until first open completes are flushed, and then
                            // the loop is ended through terminate().
                            AbxController.getInstance().flushEvents();
                            terminate();

                            Log.d("Adbrix_QA", "FirstOpen finished successfully");
                            Log.d("Adbrix_QA", "Result of initializing Adbrix SDK : Success");

                            Log.d("Adbrix_QA", "getDeferredDeeplink start ::: ");
                            // Without an advertising id, the deferred-deeplink request is skipped
                            // entirely.
                            if(AbxController.getInstance().deviceInfo.getGoogleAdvertisingId() != null){
                                AbxController.getInstance().getLogThread().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the log thread after a 1.5-second delay, so
                                            // this callback is not blocked.
                                            Thread.sleep(1500);
                                            ServerApi serverApi = new ServerApi();
                                            serverApi.requestDeferredDeeplink(AbxController.getInstance().getContext());
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }else {
                                Log.w("Adbrix_QA", "AdvertisingId null, so cannot get DeferredDeeplink data");
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Failure only flags the SDK state. The loop keeps running, so the
                            // next connected pass sends again.
                            AbxController.getInstance().sdkState = AbxController.SdkState.ERROR;
                            Log.d("Adbrix_QA", "FirstOpen Request: Fail to connect to AdBrixRm Server.");
                        }
                    });

                    // Forget-me and paused both stop the thread at once, leaving the stored
                    // request in place. Returning here skips the "stopped" log at the end of
                    // run().
                    if (AbxController.getInstance().isGdprForgetMe()) {
                        terminate();
                        return;
                    }

                    if (AbxController.getInstance().paused) {
                        terminate();
                        return;
                    }


                    // stopRequested is set when a start_session event is saved, so sending waits
                    // for a session to start.
                    if (AbxController.getInstance().hasPendingFirstOpen && AbxController.getInstance().stopRequested) {
                        HttpConnection conn = new HttpConnection(AbxController.getInstance().getContext(), HttpConnection.METHOD_POST, String.format(EventPayloadBuilder.singleEventUrl, AbxController.appKey), params, Constants.requestTimeoutMillis);
                        // Sends with a 15-second retry wait unit. If the callback did not
                        // terminate the thread, the loop repeats and sends again.
                        retryUploader.setWaitUnit(15000).sendWithRetry(conn);
                    } else {
                        retryCount++;
                        if (retryCount >= requestRetryLimit) {
                            terminated = true;
                        }

                        Thread.sleep(1000);
                    }
                } else {
                    // Offline passes wait 30 s each and do not count toward requestRetryLimit, so
                    // without a connection the thread keeps waiting.
                    Thread.sleep(30000);
                }
            }

        } catch (Exception e) {
            // Any failure in building, parsing or sleeping flags an error and stops the thread,
            // and any stored request is kept for a later run.
            AbxController.getInstance().sdkState = AbxController.SdkState.ERROR;
            Log.e("Adbrix_QA", "ReferrerThread Error: " + e.getMessage());
            terminate();
        }

        // Reached after the loop ends or after an exception, but not after the early returns
        // above.
        if (terminated) {
            Log.d("Adbrix_QA", "Terminated FirstOpen");
            AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA","ReferrerThread stopped", AbxLogger.logLevelDebug, true);
        }
    }

    public void terminate() {
        terminated = true;
    }
}
