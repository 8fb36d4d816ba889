/*
 * Collects first-run install data and lets a caller block until that data is ready or a timeout
 * passes. waitForFirstRunData connects to the Play Install Referrer service and then waits on a
 * shared lock. The service callbacks store the referrer, its abx_tid click key and the click and
 * install timestamps. Completion needs three flags: setInitDone, a finished referrer callback, and
 * a received referrer, which comes from a successful callback or from setReferrerReceived. finish
 * forces completion directly; either way the lock is notified once and finished stays true.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;

@SuppressWarnings("Convert2Lambda")
public class FirstRunTracker {

    /**
     * Used as the response code when an exception happens locally, not in the service.
     */
    private static final int ERROR_CODE = -100;
    /**
     * After this many milliseconds without a callback, the referrer step is marked done without
     * success.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * Both timestamps stay -1 unless the service reports a nonzero value.
     */
    public long installBeginSeconds = -1L;
    public long referrerClickSeconds = -1L;
    public String referrerUrl;
    public boolean enabled = true;
    /**
     * Guards finished, and is the monitor that waitForFirstRunData waits on and that the
     * completion paths notify.
     */
    private final Object lock = new Object();
    private boolean initDone;
    private boolean callbackDone;
    private boolean referrerReceived;
    private boolean finished = false;
    private InstallReferrerClient referrerClient;
    private InstallReferrerStateListener referrerListener;

    private void checkCompletion() {
        synchronized (lock) {
            // finished latches, so the notify and the completion log happen once, and flag setters
            // that arrive later change nothing.
            if (!finished && initDone && callbackDone && referrerReceived) {
                lock.notifyAll();
                finished = true;
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::COMPLETE", android.util.Log.DEBUG, true);
            }
        }
    }

    private void connectInstallReferrer(final Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        try {
            // The listener is created once and reused, while a new client is built on every call.
            // The listener reads the referrerClient field, so it acts on the latest client.
            if (referrerListener == null) {
                referrerListener = new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::onInstallReferrerSetupFinished() CODE: " + responseCode, android.util.Log.VERBOSE, true);
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Details are read before endConnection because getInstallReferrer
                                // needs the connection to be open.
                                handleReferrerDetails(referrerClient);
                                referrerClient.endConnection();
                                break;
                            default:
                                handleReferrerError(responseCode);
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::onInstallReferrerServiceDisconnected()", android.util.Log.VERBOSE, true);
                        // A dropped service connection counts as a failed callback with code -1.
                        handleReferrerError(-1);
                    }
                };
            }
            referrerClient.startConnection(referrerListener);
        } catch(Exception e) {
            AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::Exception" + e.getMessage(), android.util.Log.VERBOSE, true);
            handleReferrerError(ERROR_CODE);
        }

        // The timeout runs on the main looper. If a callback has already set callbackDone by then,
        // it does nothing.
        Handler timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!callbackDone) {
                    AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::Install Referrer Service Callback Timeout",
                            android.util.Log.VERBOSE, true);
                    onCallbackDone(false);
                }
            }
        }, TIMEOUT_MS);
    }

    private void handleReferrerDetails(InstallReferrerClient client) {
        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::onInstallReferrerResponseOK()", android.util.Log.VERBOSE, true);
        try {
            ReferrerDetails referrerDetails = client.getInstallReferrer();
            if (referrerDetails != null) {
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::Install Referrer: " + referrerDetails.getInstallReferrer(), android.util.Log.VERBOSE, true);
                // The referrer is saved even when it is empty or null. Only the click-key
                // extraction below is skipped in those cases.
                referrerUrl = referrerDetails.getInstallReferrer();
                AbxController.getInstance().getDatabase().putString("abx:referrer", referrerUrl);

                if (!AdBrixUtils.isNullOrEmpty(referrerUrl)) {
                    try {
                        // As in AbxReceiver, prefixing a base URL turns the referrer into a query
                        // string. For abx_tid=42&x=1, getQueryParameter returns 42.
                        Uri uri = Uri.parse("http://referrer.ad-brix.com?" + referrerUrl);
                        try {
                            String abxtid = "";
                            try{
                                abxtid = uri.getQueryParameter("abx_tid");
                            }catch (Exception e){
                                // an unreadable query leaves the click key unset
                            }

                            // An absent or empty abx_tid leaves any stored click key untouched,
                            // including one written by AbxReceiver.
                            if (!AdBrixUtils.isNullOrEmpty(abxtid)) {
                                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Set abx_tid from InstallReferrerClient: " + abxtid, android.util.Log.VERBOSE, true);
                                AbxController.getInstance().getDatabase().putString("abx:click_adkey", abxtid);
                            }
                        } catch (Exception e) {
                            // failures while storing the click key are ignored
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                long installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds();
                // The service reports 0 for an unknown timestamp, so 0 is neither kept nor stored
                // and the field stays -1.
                if (installBeginTimestampSeconds != 0L) {
                    installBeginSeconds = installBeginTimestampSeconds;
                    AbxController.getInstance().getDatabase().putLong("InstallBeginTimestampSeconds", installBeginSeconds);
                }
                long referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds();
                if (referrerClickTimestampSeconds != 0L) {
                    referrerClickSeconds = referrerClickTimestampSeconds;
                    AbxController.getInstance().getDatabase().putLong("ReferrerClickTimestampSeconds", referrerClickSeconds);
                }
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::Install Referrer Timestamps: [" + referrerClickTimestampSeconds + "," + installBeginTimestampSeconds + "]",
                        android.util.Log.VERBOSE, true);
            }
            // A non-null details object marks both the callback as done and the referrer as
            // received. A null one only completes the callback.
            onCallbackDone(referrerDetails != null);
        } catch(Exception e) {
            AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::ReferrerDetails exception" + e.getMessage(), android.util.Log.VERBOSE, true);
            // If an exception comes after some values were saved, those values stay saved and the
            // callback still ends without success.
            handleReferrerError(ERROR_CODE);
        }
    }

    private void handleReferrerError(int responseCode) {
        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "FirstRun::onInstallReferrerResponseError(" + responseCode + ")", android.util.Log.VERBOSE, true);
        // A failure ends the callback step but does not mark the referrer received, so completion
        // then needs setReferrerReceived or finish.
        onCallbackDone(false);
    }

    public void waitForFirstRunData(Context context, int timeToWait) {
        AbxLogger.log(context, "Adbrix_QA", "FirstRun::waitForFirstRunData(START)", android.util.Log.VERBOSE, true);
        try {
            // Probing for the class first lets this run without the Install Referrer library. A
            // ClassNotFoundException skips the connection, and only the wait follows.
            Class.forName("com.android.installreferrer.api.InstallReferrerClient");
            connectInstallReferrer(context);
        } catch(Exception e) {
            AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Not support InstallReferrerClient", android.util.Log.VERBOSE, true);
        }

        synchronized (lock) {
            try {
                // The remaining time is recomputed after each wakeup, so an early wakeup does not
                // restart the full wait. With timeToWait 3000 and a wakeup at 1000 ms, the next
                // wait is about 2000 ms. A timeToWait of zero or less skips the wait.
                long deadline = System.currentTimeMillis() + timeToWait;
                while (!finished && System.currentTimeMillis() < deadline) {
                    lock.wait(deadline - System.currentTimeMillis());
                }
            } catch(InterruptedException e) {
                // An interrupt ends the wait early, and the method returns as if the deadline had
                // passed.
                AbxLogger.log(context, "Adbrix_QA", "FirstRun::waitForFirstRunData() interrupted: " + e.getMessage(), android.util.Log.VERBOSE, true);
            }
        }
        AbxLogger.log(context, "Adbrix_QA", "FirstRun::waitForFirstRunData(COMPLETE)", android.util.Log.VERBOSE, true);
    }

    public boolean isPending() {
        return !finished;
    }

    /**
     * Forces completion regardless of the three flags and wakes any thread blocked in
     * waitForFirstRunData.
     */
    public void finish() {
        synchronized (lock) {
            if (!finished) {
                lock.notifyAll();
                finished = true;
            }
        }
    }

    public void setInitDone() {
        initDone = true;
        checkCompletion();
    }

    public void setReferrerReceived() {
        referrerReceived = true;
        checkCompletion();
    }

    public void onCallbackDone(boolean success) {
        callbackDone = true;
        // Success also marks the referrer as received. Failure leaves that flag as it was, so a
        // referrer set earlier through setReferrerReceived still counts.
        if(success) {
            referrerReceived = true;
        }
        checkCompletion();
    }
}
