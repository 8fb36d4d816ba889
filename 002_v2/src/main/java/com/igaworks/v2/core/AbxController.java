/*
 * Holds the SDK's shared state in one lazily created instance: the keys, GDPR and pause flags,
 * user profile, device info, listeners and cached ids. It runs setup and periodic work on a log
 * thread and bulk uploads on a separate HTTP thread. setContext must come before initializeSdk.
 * The init task posted to the log thread loads persisted values from the database, picks the
 * payload builder, requests server config and sets sdkState to FINISH; logTask waits for that
 * state before doing its daily work. trackEvent holds events back until a first-open id exists.
 * saveEvent stores each built event and then either uploads now or schedules an upload.
 * uploadEvents lets one batch be in flight at a time through the uploading flag, which the bulk
 * upload task, its callback and UploadSuccessTask clear again.
 */
package com.igaworks.v2.core;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.v2.core.api.CallbackThread;
import com.igaworks.v2.core.api.ServerApi;
import com.igaworks.v2.core.event.EventMeta;
import com.igaworks.v2.core.push.notification.ClientPushScheduler;
import com.igaworks.v2.core.eventbus.EventBus;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.eventbus.event.Event;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants;

public class AbxController {
    /**
     * initializeSdk sets appKey and secretKey only when each is non-empty and exactly 22
     * characters long. appKey is also used to format the bulk upload URL and to build the deeplink
     * host prefixes.
     */
    public static String appKey, secretKey, dynamicHashKey;
    /**
     * allStopped makes logTask cancel itself and makes syncWithServer skip the config request.
     * paused makes isPaused return true and makes uploadEvents do nothing.
     */
    public static boolean enabled = true, allStopped, paused, debugMode = false;
    public static Boolean qaServerActive;
    /**
     * The chained assignment starts both flags as FALSE. Init sets each to TRUE only when the log
     * mode resolves to 2, and qaServerActive also needs the server-key check to pass.
     */
    public static Boolean prettyJsonEnabled = qaServerActive = Boolean.FALSE;
    /**
     * The chained assignment starts both counters at 0. delayedEventCount caps how many times
     * trackEvent re-posts a pre-first-open event. retryCount counts logTask ticks spent in
     * NOT_YET, and only the first three are logged.
     */
    public static int delayedEventCount, retryCount = delayedEventCount = 0;
    /**
     * null means the value has not been read yet. The two GDPR getters fill their flags from the
     * database on first use, and logTask fills sendDailyFirstOpenEvent from its stored string,
     * treating a missing value as FALSE.
     */
    public static Boolean gdprForgetMe = null, gdprForgetMeServerSync = null, sendDailyFirstOpenEvent;
    /**
     * NOT_YET lasts until the init task on the log thread ends. That task sets FINISH on success.
     * ERROR comes from bad keys, the old receiver class, or an init exception, and logTask stops
     * at its next tick when it sees ERROR. logTask handles NOT_YET_2 the same way as FINISH.
     */
    public static AbxController.SdkState sdkState = SdkState.NOT_YET;
    /**
     * When immediateFlush is false, "abx" events with one of these names get a delayed upload
     * rather than an immediate one.
     */
    private final static List<String> commonEventNames = Arrays.asList(new String[]{"view_home", "category_view", "product_view", "add_to_wishlist", "add_to_cart", "review_order", "search", "share"});
    private static AbxController instance;
    public String userIdHash, userId, customDeviceId;
    public Boolean pushEnabled, pushEnabledOs;
    /**
     * Init sets hasFirstOpenId from whether the stored last_firstopen_id is non-empty, and
     * trackEvent only dispatches events once it is true. logTask checks hasPendingFirstOpen before
     * sending daily_first_open. initialized becomes true at the end of a successful init, and
     * stopFirstOpenThread clears it.
     */
    public boolean hasFirstOpenId = false, hasPendingFirstOpen = false, stopRequested = false, initialized = false;
    public DeviceInfo deviceInfo;
    public AtomicBoolean busy = new AtomicBoolean(false);
    public String referrerCode;
    public AdBrixRm.onTouchRemotePushListener remotePushListener;
    public AdBrixRm.onTouchLocalPushListener localPushListener;
    /**
     * Starts empty. setRegistrationId compares against it with TextUtils.equals, so null and equal
     * strings are handled without a NullPointerException.
     */
    public String registrationId = "";
    /**
     * Copy of userProfile as it was last persisted. updateUserProperties compares the two to
     * decide whether anything changed.
     */
    public JSONObject serverReflection;
    public enum SdkState {NOT_YET, NOT_YET_2, FINISH, ERROR}
    /**
     * Runs logTask, the init task, user-property updates, custom device id writes and scheduled
     * uploads one at a time, in the order they are posted.
     */
    CallbackThread logThread = new CallbackThread("AbxLogThread");
    Context appContext;
    AbxDatabase database;
    /**
     * Set to true by uploadEvents when it claims a batch. It is cleared when the batch can't be
     * built, when the retry upload reports failure, or when UploadSuccessTask finishes.
     */
    AtomicBoolean uploading = new AtomicBoolean(false);
    private SessionManager sessionManager;
    private JSONObject userProfile;
    private String userSnapshotId, lastDeeplinkId, lastOpenId, lastFirstOpenId, dailyFirstOpenPrevDate = "";
    private FirstRunTracker firstOpenInfo;
    private PreEvent preEvent;
    private AdBrixRm.DeeplinkListener deeplinkListener;
    private AdBrixRm.DeferredDeeplinkListener deferredDeeplinkListener;
    /**
     * A weak reference, so the holder does not keep the thread alive. startFirstOpenThread makes a
     * new thread only when none was made yet or the referenced one has TERMINATED.
     */
    private WeakReference<FirstOpenThread> firstOpenThread = null;
    private EventPayloadBuilder apiClient;
    private SdkEventHandler eventProcessor;
    private EventBus eventBus;
    private CallbackThread httpThread = new CallbackThread("AbxHttpThread");
    /**
     * Row id returned by the last insertEvent call, or -1 before any insert. uploadEvents passes
     * it to database.getEvents when it reads a batch.
     */
    private long lastEventId = -1;
    /**
     * saveEvent uploads at once whenever the pending count is a non-zero multiple of this value.
     * For example, 30, 60 or 90 pending events trigger an upload, while 31 falls through to the
     * group rules.
     */
    public int flushEventCount = 30;
    /**
     * Upper bound on events per bulk request. With 75 pending, the first batch holds 60 events,
     * and UploadSuccessTask then calls uploadEvents again for the remaining 15.
     */
    private int uploadBatchSize = 60;
    /**
     * When the cached count goes over this value, saveEvent deletes events up to the id returned
     * by findTrimEventId.
     */
    private int maxCacheSize = Constants.maxCacheSize;
    /**
     * Delay in milliseconds for every scheduleServerUpdate call in this class.
     */
    public int retryDelayMs = 60000;
    public boolean immediateFlush = true;
    /**
     * true while a delayed upload is queued on the log thread, so repeated schedule calls add no
     * more runnables.
     */
    private AtomicBoolean updateLocked = new AtomicBoolean(false);
    // Runs on the log thread every 60 seconds: retries until init finishes, then handles the daily first open
    private Runnable logTask = new Runnable() {
        public void run() {
            // Cancelling without re-posting ends the periodic loop for good.
            if (AbxController.allStopped) {
                AbxController.this.logThread.cancel(this);
                return;
            } else {
                switch (AbxController.sdkState) {
                    // In NOT_YET the task keeps re-posting itself every 60 s with no upper limit;
                    // the count only limits how many retries are logged.
                    case NOT_YET:
                        AbxController.retryCount++;
                        if (AbxController.retryCount <= 3) {
                            Log.d("Adbrix_QA", "retrying... count : (" + AbxController.retryCount + "/3)");
                        }

                        AbxController.this.logThread.postDelayed(this, 60000L);
                        return;
                    case NOT_YET_2:
                    case FINISH:
                        try {
                            AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "AbxController Batching...per 60 Seconds", AbxLogger.logLevelInfo, false);
                            // The yyyyMMdd local date string changes exactly when the calendar day
                            // changes, so comparing it with the stored string detects a new day.
                            String nowTimeStr = AdBrixUtils.formatLocalDate("yyyyMMdd");
                            String prevTimeStr = AbxController.this.dailyFirstOpenPrevDate;
                            if (AbxController.sendDailyFirstOpenEvent == null) {
                                if (AbxController.this.database.getString("send_daily_first_open_event") == null) {
                                    AbxController.sendDailyFirstOpenEvent = Boolean.FALSE;
                                } else {
                                    AbxController.sendDailyFirstOpenEvent = Boolean.valueOf(AbxController.this.database.getString("send_daily_first_open_event"));
                                }
                            }

                            // With no stored previous date, today's date is stored and used, so no
                            // day change is seen on this tick.
                            if (AdBrixUtils.isNullOrEmpty(prevTimeStr)) {
                                AbxController.this.database.putString("daily_first_open_prev_date", nowTimeStr);
                                prevTimeStr = nowTimeStr;
                                AbxController.this.dailyFirstOpenPrevDate = nowTimeStr;
                            }

                            AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "AbxController Batching...NOW : " + nowTimeStr + " / PREV : " + prevTimeStr, AbxLogger.logLevelInfo, false);
                            AbxController.this.checkApplicationScan();
                            // On a new day: clear the stored notification ids, store today's date,
                            // set the daily flag to TRUE and persist it, then request fresh server
                            // config.
                            if (!prevTimeStr.equals(nowTimeStr)) {
                                AbxController.this.clearNotificationIds();
                                AbxController.this.database.putString("daily_first_open_prev_date", nowTimeStr);
                                AbxController.sendDailyFirstOpenEvent = Boolean.TRUE;
                                AbxController.this.database.putString("send_daily_first_open_event", String.valueOf(AbxController.sendDailyFirstOpenEvent));
                                AbxController.this.syncWithServer();
                            }

                            // The flag is cleared and persisted before the event is tracked, so
                            // the event goes out at most once per flag set. When the SDK is
                            // paused, that day's event is dropped rather than kept for later. The
                            // null check at the top of the try makes the unboxing here safe from
                            // null.
                            if (AbxController.this.hasPendingFirstOpen && AbxController.sendDailyFirstOpenEvent) {
                                AbxController.sendDailyFirstOpenEvent = Boolean.FALSE;
                                AbxController.this.database.putString("send_daily_first_open_event", String.valueOf(AbxController.sendDailyFirstOpenEvent));
                                if (!AbxController.isPaused()) {
                                    AbxController.this.trackEvent(new AbxEvent("daily_first_open", null, System.currentTimeMillis(), AbxEvent.EventCategory.ABX_COMMON));
                                }
                            }

                            AbxController.this.dailyFirstOpenPrevDate = nowTimeStr;
                            AbxController.this.logThread.postDelayed(this, 60000L);
                        } catch (Exception e) {
                            AbxController.this.logThread.cancel(this);
                            e.printStackTrace();
                        }
                        return;
                    // ERROR, or any other unhandled state, ends the loop.
                    default:
                        AbxController.this.logThread.cancel(this);
                }
            }
        }
    };

    /**
     * Starts both worker threads before anything is posted to them. The same SdkEventHandler is
     * registered as the in-app, activity and user-id listener. The first logTask tick is scheduled
     * 60 s out.
     */
    protected AbxController() {
        AbxController.this.logThread.start();
        AbxController.this.httpThread.start();
        this.eventBus = new EventBus();
        this.eventProcessor = new SdkEventHandler();
        this.eventBus.addInAppListener("InAppEventProcessor", this.eventProcessor);
        this.eventBus.addActivityListener("InAppEventProcessor", this.eventProcessor);
        this.eventBus.addUserIdListener("AbxCommonEventProcessor", this.eventProcessor);
        this.sessionManager = SessionManager.getInstance();
        this.logThread.postDelayed(this.logTask, 60000L);
    }

    /**
     * synchronized, so two threads that call this at the same time on first use get the same
     * single instance.
     */
    public static synchronized AbxController getInstance() {
        if (instance == null) {
            instance = new AbxController();
        }

        return instance;
    }

    /**
     * When the SDK is not paused, it logs a deprecated scan only if the user flag is 1, the server
     * has not stopped scanning, and AppScanner.shouldScanApps agrees. Otherwise it logs both flag
     * values.
     */
    private void checkApplicationScan() {
        if (!isPaused()) {
            if (getInstance().isApplicationScanning()) {
                if (AppScanner.shouldScanApps()) {
                    AppScanner.logDeprecatedScan(this.getContext());
                }
            } else {
                boolean userScanOn = false;
                if (getInstance().getLongOrDefault("app_scan_on_off_user", -1L) == 1L) {
                    userScanOn = true;
                }

                AbxLogger.log(this.getContext(), "Adbrix_QA", "Application Scanning Failed : Server Flag = " + !RemoteConfig.appScanStopped, AbxLogger.logLevelDebug, true);
                AbxLogger.log(this.getContext(), "Adbrix_QA", "Application Scanning Failed : User flag = " + userScanOn, AbxLogger.logLevelDebug, true);
            }
        }
    }

    /**
     * Scans the receivers declared in the manifest. Finding the old receiver class sets sdkState
     * to ERROR. initializeSdk still carries on after this call, and its log-thread task sets
     * sdkState again when it ends.
     */
    private void verifyReceiverRegistration() {
        try {
            PackageInfo info = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), PackageManager.GET_RECEIVERS);
            if (info != null && info.receivers != null) {
                ActivityInfo[] activities = info.receivers;
                int len = activities.length;

                for (int i = 0; i < len; ++i) {
                    ActivityInfo activity = activities[i];
                    if (activity.name.equals("com.igaworks.v2.core.application.AbxReceiver")) {
                        sdkState = SdkState.ERROR;
                        Log.e("Adbrix_QA", "com.igaworks.v2.core.application.AbxReceiver does not used now ( >= 1.0.2.3 version ). Please use com.igaworks.v2.core.AbxReceiver instead. (integration information : https://help.adbrix.io/hc/ko/articles/360006568493-SDK-Release-Note-Android#toc0 )");
                    } else if (activity.name.equals("com.igaworks.v2.core.AbxReceiver")) {
                        Log.d("Adbrix_QA", "AbxReceiver has been registred successfully");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    private void stopFirstOpenThread() {
        // Cleared on the singleton so that a later initializeSdk runs the full init path again.
        instance.initialized = false;
        if (this.firstOpenThread != null && this.firstOpenThread.get() != null && this.firstOpenThread.get().isAlive()) {
            this.firstOpenThread.get().terminate();
        }

    }

    private void startFirstOpenThread(boolean firstOpen) {
        // The thread only starts on a first open. A reference whose thread is still alive, or
        // whose referent was collected, does not cause a new start.
        if (firstOpen && (this.firstOpenThread == null || this.firstOpenThread.get() != null && this.firstOpenThread.get().getState() == Thread.State.TERMINATED)) {
            this.firstOpenThread = new WeakReference<>(new FirstOpenThread());
            this.firstOpenThread.get().start();
        }

    }

    private void runOnLogThread(Runnable r) {
        // Runs r inline when already on the log thread, so a task posted from the log thread does
        // not queue behind itself.
        if (Thread.currentThread() != this.logThread) {
            this.logThread.post(r);
        } else {
            r.run();
        }

    }

    private void scheduleServerUpdate(long delayMillis) {
        // getAndSet lets only the first caller through. Calls made while an upload is queued
        // return at once, so three saves within the delay lead to a single upload.
        if (updateLocked.getAndSet(true)) {
            AbxLogger.log(appContext, "Adbrix_QA", "updateServer method Locked, so return", AbxLogger.logLevelWarn, false);
            return;
        }

        logThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                AbxLogger.log(appContext, "Adbrix_QA", "updateServer method Start:::", AbxLogger.logLevelInfo, false);
                // The lock is released before uploading, so uploadEvents can schedule a new
                // delayed upload if it has to defer again.
                updateLocked.set(false);
                uploadEvents();
            }
        }, delayMillis);
    }

    private void saveUserProfileReflection() {
        try {
            // Round-trips through a string to build a separate object, so later edits to
            // userProfile do not change the reflection. The copy is then persisted.
            getInstance().serverReflection = new JSONObject(getInstance().getUserProfile().toString());
            AbxDatabase.getInstance(appContext, null).putString("abx:userProfile:serverReflection", getInstance().serverReflection.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A stored or assumed GDPR forget-me counts as paused. Through isGdprForgetMe, this throws
     * when the database has not been set.
     */
    public static boolean isPaused() {
        if (getInstance().isGdprForgetMe()) {
            return true;
        } else {
            if (paused) {
                Log.d("Adbrix_QA", "Adbrix Pause : " + paused);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Unlike isPaused, this first sets appContext and the database from the given context when
     * none is set, so it can run before initializeSdk.
     */
    public static boolean isPausedWithContext(Context context) {
        if (getInstance().checkGdprWithContext(context)) {
            return true;
        } else {
            if (paused) {
                Log.d("Adbrix_QA", "Adbrix Pause : " + paused);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Passes eventId straight to ClientPushScheduler.cancelPush.
     */
    protected static void showNotification(Context ctx, int eventId) {
        ClientPushScheduler.cancelPush(ctx, eventId);
    }

    /**
     * Id accessors are synchronized because the init task on the log thread loads these ids from
     * the database while other threads may read them.
     */
    public synchronized String getLastDeeplinkId() {
        return this.lastDeeplinkId;
    }

    public synchronized String getLastOpenId() {
        return this.lastOpenId;
    }

    public synchronized void setLastDeeplinkId(String lastDeeplinkId) {
        this.lastDeeplinkId = lastDeeplinkId;
    }

    public synchronized void setLastOpenId(String lastOpenId) {
        this.lastOpenId = lastOpenId;
    }

    public synchronized void setLastFirstOpenId(String lastFirstOpenId) {
        this.lastFirstOpenId = lastFirstOpenId;
    }

    public synchronized String getLastFirstOpenId() {
        return this.lastFirstOpenId;
    }

    public JSONObject getUserProfile() {
        return this.userProfile;
    }

    public String getUserSnapshotId() {
        return this.userSnapshotId;
    }

    public PreEvent getPreEvent() {
        // Before init this returns a new, empty PreEvent each call; it is not stored.
        return this.preEvent == null ? new PreEvent() : this.preEvent;
    }

    @TargetApi(21)
    public void scanUsageEvents() {
        // Looks at the last hour of usage events, 3,600,000 ms back from now, and walks the
        // MOVE_TO_FOREGROUND entries. Needs API 21 or higher.
        UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long nowTime = System.currentTimeMillis();
        UsageEvents usageEvents = usageStatsManager.queryEvents(nowTime - 3600000L, nowTime);
        UsageEvents.Event event = new UsageEvents.Event();

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                event.getPackageName();
            }
        }

    }

    public synchronized boolean checkGdprWithContext(Context context) {
        // Lets GDPR checks run before initializeSdk by setting up the context and database on
        // demand.
        if (appContext == null) {
            this.setContext(context);
            database = AbxDatabase.getInstance(appContext, null);
        }

        return this.isGdprForgetMe();
    }

    public synchronized boolean isGdprForgetMe() {
        // The database must be set first, either by initializeSdk or by checkGdprWithContext.
        if (this.database == null) {
            throw new RuntimeException("AbrixRm SDK hasn't initialized correctly. Check your integration code in application class.");
        } else {
            // The stored flag is read on a helper thread, and the caller waits up to 1.5 s. A
            // timeout or an interrupt sets the flag to TRUE, which pauses the SDK. The result is
            // cached in the static field, so later calls skip the read.
            if (gdprForgetMe == null) {
                try {
                    final CountDownLatch await = new CountDownLatch(1);
                    (new Thread(new Runnable() {
                        public void run() {
                            // A stored long of 1 means forget-me. A missing value defaults to 0,
                            // which means false.
                            AbxController.gdprForgetMe = 1L == AbxController.getInstance().getLongOrDefault("GdprForgetMe", 0L);
                            await.countDown();
                        }
                    })).start();
                    await.await(1500L, TimeUnit.MILLISECONDS);
                    if (gdprForgetMe == null) {
                        Log.w("Adbrix_QA", "There is an unexpected issue when SDK reads data from database");
                        gdprForgetMe = Boolean.TRUE;
                    }
                } catch (InterruptedException e) {
                    AbxLogger.log(appContext, "Adbrix_QA", "isGdprForgeMe Error: " + e.getMessage(), AbxLogger.logLevelError, false);
                    gdprForgetMe = Boolean.TRUE;
                }
            }

            if (gdprForgetMe) {
                AbxLogger.log(appContext, "Adbrix_QA", "isGdprForgeMe Option: " + gdprForgetMe, AbxLogger.logLevelDebug, true);
            }

            AbxLogger.log(appContext, "Adbrix_QA", "isGdprForgeMe stored: " + gdprForgetMe, AbxLogger.logLevelInfo, true);
            return gdprForgetMe;
        }
    }

    public synchronized boolean isGdprForgetMeSync() {
        // Same lazy read, 1.5 s wait and TRUE fallback as isGdprForgetMe, but for the server-sync
        // flag stored under "GdprForgetMeSererSync".
        if (this.database == null) {
            throw new RuntimeException("AbrixRm SDK hasn't initialized correctly. Check your integration code in application class.");
        } else {
            if (gdprForgetMeServerSync == null) {
                try {
                    final CountDownLatch await = new CountDownLatch(1);
                    (new Thread(new Runnable() {
                        public void run() {
                            AbxController.gdprForgetMeServerSync = 1L == AbxController.getInstance().getLongOrDefault("GdprForgetMeSererSync", 0L);
                            await.countDown();
                        }
                    })).start();
                    await.await(1500L, TimeUnit.MILLISECONDS);
                    if (gdprForgetMeServerSync == null) {
                        Log.w("Adbrix_QA", "There is an unexpected issue when SDK reads data from database");
                        gdprForgetMeServerSync = Boolean.TRUE;
                    }
                } catch (InterruptedException e) {
                    AbxLogger.log(appContext, "Adbrix_QA", "isGdprForgeMeSync Error: " + e.getMessage(), AbxLogger.logLevelError, false);
                    gdprForgetMeServerSync = Boolean.TRUE;
                }
            }

            if (gdprForgetMeServerSync) {
                AbxLogger.log(appContext, "Adbrix_QA", "isGdprForgeMeSync Option: " + gdprForgetMeServerSync, AbxLogger.logLevelDebug, true);
            }

            AbxLogger.log(appContext, "Adbrix_QA", "isGdprForgeMeSync stored: " + gdprForgetMeServerSync, AbxLogger.logLevelInfo, false);
            return gdprForgetMeServerSync;
        }
    }

    public synchronized void initialize(String appKey, String secretKey) {
        initializeSdk(appKey, secretKey, null);
    }

    /**
     * Keys are checked on the calling thread. After that come the receiver check, the database
     * setup and the clearing of notification ids, and the rest runs on the log thread. appContext
     * must be set beforehand with setContext, because several later steps call getContext, which
     * throws when it is null.
     */
    public synchronized void initializeSdk(String appKey, String secretKey, final AdBrixRm.InitializeSdkListener initBeforePushListener) {
        Log.d("Adbrix_QA", "Trying to initialize Adbrix Remastered SDK");
        Log.d("Adbrix_QA", "SDK Version :: 1.1.2209");
        // For example, a 21-character appKey sets ERROR and returns without touching the stored
        // keys.
        if (!AdBrixUtils.isNullOrEmpty(appKey) && appKey.length() == 22) {
            AbxController.appKey = appKey;
            if (!AdBrixUtils.isNullOrEmpty(secretKey) && secretKey.length() == 22) {
                AbxController.secretKey = secretKey;
                Log.d("Adbrix_QA", "Both AppKey and SecretKey are vaild");
                this.verifyReceiverRegistration();
                this.database = AbxDatabase.getInstance(this.appContext, null);
                this.clearNotificationIds();
                this.runOnLogThread(new Runnable() {
                    public void run() {
                        // Init is skipped only when both forget-me flags are set; either one alone
                        // still lets init run.
                        if (AbxController.this.isGdprForgetMe() && AbxController.this.isGdprForgetMeSync()) {
                            AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "GDPR Option is set. so, cannot initialze SDK", AbxLogger.logLevelDebug, false);
                        } else {
                            // A repeat call after a successful init skips the loading and only
                            // fires the listener and sets FINISH again.
                            if (!AbxController.this.initialized) {
                                try {
                                    RemoteConfig.loadDefaults(AbxController.this.appContext);
                                    AbxController.this.firstOpenInfo = new FirstRunTracker();
                                    AbxController.this.preEvent = new PreEvent();
                                    AbxController.this.lastFirstOpenId = AbxController.this.database.getString("last_firstopen_id");
                                    AbxController.this.lastDeeplinkId = AbxController.this.database.getString("last_deeplink_id");
                                    AbxController.this.lastOpenId = AbxController.this.database.getString("last_open_id");
                                    AbxController.this.hasFirstOpenId = !AdBrixUtils.isNullOrEmpty(AbxController.this.lastFirstOpenId);
                                    // A stored isFirstOpen of 0, or no stored value, marks a
                                    // first-time user. That enables firstOpenInfo and starts the
                                    // first-open thread further down.
                                    boolean isFirstTimeUser = AbxController.this.getLongOrDefault("isFirstOpen", 0L) == 0L;
                                    AbxController.this.firstOpenInfo.enabled = isFirstTimeUser;
                                    // -1 stands for a timestamp that has not been stored.
                                    AbxController.this.firstOpenInfo.installBeginSeconds = AbxController.this.getLongOrDefault("InstallBeginTimestampSeconds", -1L);
                                    AbxController.this.firstOpenInfo.referrerClickSeconds = AbxController.this.getLongOrDefault("ReferrerClickTimestampSeconds", -1L);
                                    AbxController.this.firstOpenInfo.referrerUrl = AbxController.this.database.getString("abx:referrer");
                                    AbxController.this.dailyFirstOpenPrevDate = AbxController.this.database.getString("daily_first_open_prev_date");
                                    AbxController.this.preEvent.setPreEvent(AbxController.this.database.getString("pre_evt_id"), AbxController.this.database.getString("pre_evt_group"), AbxController.this.database.getString("pre_evt_name"));
                                    AbxController.this.deviceInfo = new DeviceInfo(AbxController.this.firstOpenInfo, AbxController.this.appContext);
                                    AbxController.this.deviceInfo.init();
                                    AbxController.this.customDeviceId = AbxController.this.database.getString("customDeviceId");
                                    AbxController.this.userIdHash = AbxController.this.database.getString("user_id_hash");
                                    AbxController.this.userId = AbxController.this.database.getString("user_id");
                                    AbxController.this.registrationId = AbxController.this.database.getString("registration_id");
                                    // When nothing is stored, push_enable defaults to FALSE and
                                    // push_enable_os to TRUE. setPushEnabled and setPushEnabledOs
                                    // use the same defaults.
                                    if (AbxController.this.database.getString("push_enable") != null) {
                                        AbxController.this.pushEnabled = Boolean.valueOf(AbxController.this.database.getString("push_enable"));
                                    } else {
                                        AbxController.this.pushEnabled = Boolean.FALSE;
                                    }

                                    if (AbxController.this.database.getString("push_enable_os") != null) {
                                        AbxController.this.pushEnabledOs = Boolean.valueOf(AbxController.this.database.getString("push_enable_os"));
                                    } else {
                                        AbxController.this.pushEnabledOs = Boolean.TRUE;
                                    }

                                    // An absent profile or reflection becomes an empty JSONObject.
                                    // Malformed stored JSON throws, and the generic catch below
                                    // turns that into ERROR.
                                    String userProfileSt = AbxController.this.database.getString("abx:userProfile");
                                    if (AdBrixUtils.isNullOrEmpty(userProfileSt)) {
                                        AbxController.this.userProfile = new JSONObject();
                                    } else {
                                        AbxController.this.userProfile = new JSONObject(userProfileSt);
                                    }

                                    String serverReflectionSt = AbxController.this.database.getString("abx:userProfile:serverReflection");
                                    if (AdBrixUtils.isNullOrEmpty(serverReflectionSt)) {
                                        AbxController.this.serverReflection = new JSONObject();
                                    } else {
                                        AbxController.this.serverReflection = new JSONObject(serverReflectionSt);
                                    }

                                    AbxController.this.userSnapshotId = AbxController.this.database.getString("user_snapshot_id");
                                    // The QA server is used only when the app carries the matching key and the log level is 2
                                    if (AbxLogger.checkServerKey(AbxController.this.getContext(), "19327da43293b1dce56da3a83829ccaf434bb68ef83ab61a2dca61d3bb15f2be") && AbxLogger.resolveLogMode(AbxController.this.getContext()) == 2) {
                                        // The third argument to EventPayloadBuilder.getInstance
                                        // picks the QA endpoint (true) or the live one (false).
                                        AbxController.this.apiClient = EventPayloadBuilder.getInstance(AbxController.this.appContext, AbxController.instance, true);
                                        AbxController.qaServerActive = Boolean.TRUE;
                                        Log.d("Adbrix_QA", "END POINT is changed from ABX_LIVE_SERVER to ABX_QA_SERVER");
                                    } else {
                                        AbxController.this.apiClient = EventPayloadBuilder.getInstance(AbxController.this.appContext, AbxController.instance, false);
                                    }

                                    if (AbxLogger.resolveLogMode(AbxController.this.getContext()) == 2) {
                                        AbxController.prettyJsonEnabled = Boolean.TRUE;
                                        AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "Print json prettily", AbxLogger.logLevelDebug, true);
                                    }

                                    // Order matters here: config sync, then the first-open thread,
                                    // then the listener callback, and only after those FINISH and
                                    // initialized. logTask does nothing but count retries until
                                    // FINISH is set.
                                    AbxController.this.syncWithServer();
                                    AbxController.this.startFirstOpenThread(isFirstTimeUser);
                                    AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "Finished intializing AdBrixRm SDK", AbxLogger.logLevelDebug, true);
                                    if (initBeforePushListener != null) {
                                        AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "Call back to Push Receiver", AbxLogger.logLevelDebug, true);
                                        initBeforePushListener.callBackInitializeSdk();
                                    } else {
                                        AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "Init Before Listener : null", AbxLogger.logLevelDebug, true);
                                    }

                                    AbxController.sdkState = SdkState.FINISH;
                                    AbxController.this.initialized = true;
                                } catch (SdkException e) {
                                    AbxController.sdkState = SdkState.ERROR;
                                    Log.e("Adbrix_QA", String.format("Failed to initializeAsync AdBrixRm SDK due to: %s", e.getMessage()));
                                    AbxController.this.stopFirstOpenThread();
                                } catch (Exception e) {
                                    AbxController.sdkState = SdkState.ERROR;
                                    Log.e("Adbrix_QA", "Initialize SDK Exception: " + e.getMessage());
                                    AbxController.this.stopFirstOpenThread();
                                }
                            } else {
                                if (initBeforePushListener != null) {
                                    initBeforePushListener.callBackInitializeSdk();
                                }

                                AbxController.sdkState = SdkState.FINISH;
                                AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "AdBrixRm SDK has initialized already", AbxLogger.logLevelDebug, true);
                            }

                        }
                    }
                });
            } else {
                // appKey stays set from the check above; only secretKey is reset to an empty
                // string.
                sdkState = SdkState.ERROR;
                Log.e("Adbrix_QA", "ERROR :: Invalid secretKey.. Please check your secretKey ");
                AbxController.secretKey = "";
            }
        } else {
            sdkState = SdkState.ERROR;
            Log.e("Adbrix_QA", "ERROR :: Invalid AppKey.. Please check your AppKey ");
        }
    }

    public void trackEvent(final Event event) {
        // Events are only dispatched once a first-open id exists. Until then each event re-posts
        // itself on the log thread every 500 ms. The retry counter is static and shared by all
        // events. Once it reaches 30, any event tracked while the id is still missing is dropped.
        // A single waiting event therefore retries at most about 30 × 500 ms = 15 s.
        if (getInstance().hasFirstOpenId) {
            this.eventBus.dispatch(event);
        } else {
            if (delayedEventCount >= 30) {
                return;
            }

            getInstance().getLogThread().postDelayed(new Runnable() {
                public void run() {
                    AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "Delayed events which precede firstOpen", AbxLogger.logLevelDebug, true);
                    ++AbxController.delayedEventCount;
                    AbxController.this.trackEvent(event);
                }
            }, 500L);
        }

    }

    public void setRemotePushListener(AdBrixRm.onTouchRemotePushListener remotePushMessageListener) {
        this.remotePushListener = remotePushMessageListener;
    }

    public void setLocalPushListener(AdBrixRm.onTouchLocalPushListener localPushMessageListener) {
        this.localPushListener = localPushMessageListener;
    }

    public void setDeferredDeeplinkListener(AdBrixRm.DeferredDeeplinkListener deferredDeeplinkListener) {
        this.deferredDeeplinkListener = deferredDeeplinkListener;
    }

    public void setDeeplinkListener(AdBrixRm.DeeplinkListener deeplinkListener) {
        this.deeplinkListener = deeplinkListener;
    }

    public AdBrixRm.DeferredDeeplinkListener getDeferredDeeplinkListener() {
        return this.deferredDeeplinkListener;
    }

    public void handleDeferredDeeplink(final String uriStr) {
        // Runs on a new thread because it may sleep. It reads the "deeplink" field from the JSON
        // string and polls for a listener once a second, up to 20 times. An interrupted sleep
        // still uses up a try, because the count rises before the sleep. The listener is called at
        // most once.
        Thread sdkThread = new Thread(new Runnable() {
            public void run() {
                String deeplinkUrlStr = AdBrixUtils.getJsonValue(uriStr, "deeplink");
                if (deeplinkUrlStr != null) {
                    int count = 0;

                    while (true) {
                        if (count < 20) {
                            if (AbxController.this.getDeferredDeeplinkListener() != null) {
                                Log.d("Adbrix_QA", "deferredDeeplinkListener : call-back method called");
                                AbxController.this.getDeferredDeeplinkListener().onReceiveDeferredDeeplink(deeplinkUrlStr);
                                break;
                            }

                            ++count;

                            try {
                                Log.d("Adbrix_QA", "trying to waiting for setting deferred deeplink listener.. : " + count + "times..");
                                Thread.sleep(1000L);
                                continue;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                continue;
                            }
                        }

                        Log.w("Adbrix_QA", "deferredDeeplinkListener is null");
                        break;
                    }
                } else {
                    Log.d("Adbrix_QA", "deferredDeeplinkListener : do not call back.. there is no information.");
                }

            }
        });
        sdkThread.start();
    }

    public void onLocalPushTouched(String msg) {
        // With no listener set, the message is dropped.
        if (this.localPushListener != null) {
            this.localPushListener.onTouchLocalPush(msg);
        }

    }

    public void onRemotePushTouched(String msg) {
        if (this.remotePushListener != null) {
            this.remotePushListener.onTouchRemotePush(msg);
        }

    }

    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    protected AbxDatabase getDatabase() {
        return this.database;
    }

    public FirstRunTracker getFirstOpenInfo() {
        return this.firstOpenInfo;
    }

    public EventPayloadBuilder getApiClient() {
        return this.apiClient;
    }

    public SdkEventHandler getEventProcessor() {
        return this.eventProcessor;
    }

    public AbxController setContext(Context context) {
        // Only the first non-null context is kept, as its application context; later calls change
        // nothing. A null context throws.
        if (context == null) {
            throw new IllegalStateException("Can not use null context!");
        } else {
            if (this.appContext == null) {
                this.appContext = context.getApplicationContext();
            }

            return this;
        }
    }

    public Context getContext() {
        // Throws instead of returning null, so code that runs before setContext fails loudly.
        if (this.appContext != null) {
            return this.appContext;
        } else {
            Log.e("Adbrix_QA", "AbxController: Missing AppContext. Pls call AdBrixRm.initializeAsync API in Application Class before calling other API!");
            throw new IllegalStateException("Must call AdBrixRm.initializeAsync API at very first time application starts!");
        }
    }

    public CallbackThread getLogThread() {
        return this.logThread;
    }

    public void runOnHttpThread(Runnable r) {
        this.httpThread.post(r);
    }

    public void saveEvent(EventMeta eventMeta, String eventGroup) {
        try {
            // Steps: build the event JSON, insert it, trim the cache if it is too large, then
            // choose between an immediate and a delayed upload. Any exception is logged and the
            // event is not stored.
            String jsonStr = getInstance().getApiClient().buildEventJson(eventMeta).toString();
            if (AdBrixUtils.isNullOrEmpty(jsonStr)) {
                Log.d("Adbrix_QA", "Detect empty event of group " + eventGroup);
                return;
            }

            this.lastEventId = this.database.insertEvent(jsonStr);
            // The trim size is a tenth of the cache size, at least 1 and at most 20. For example,
            // a size of 500 gives min(50, 20) = 20, 50 gives 5, and 5 gives 1.
            int deleteCount = Math.min(Math.max(1, this.maxCacheSize / 10), 20);
            if (this.database.getCachedEventCount() > this.maxCacheSize) {
                this.database.deleteEventsUpTo(this.database.findTrimEventId(deleteCount));
            }

            long pendingEventCount = this.database.getPendingEventCount();
            if (pendingEventCount % this.flushEventCount == 0L && pendingEventCount >= this.flushEventCount) {
                this.uploadEvents();
            } else if (eventGroup.equals("abx")) {
                if (!AdBrixUtils.isNullOrEmpty(eventMeta.eventName) && commonEventNames.contains(eventMeta.eventName) && !this.immediateFlush) {
                    this.scheduleServerUpdate(this.retryDelayMs);
                } else {
                    this.uploadEvents();
                }
            } else {
                this.scheduleServerUpdate(this.retryDelayMs);
            }
        } catch (JSONException e) {
            AbxLogger.log(getInstance().getContext(), "Adbrix_QA", "JSON Error: " + e.getMessage(), AbxLogger.logLevelError, true);
        } catch (Exception e) {
            AbxLogger.log(this.appContext, "Adbrix_QA", "Log Event Error: " + e.getMessage(), AbxLogger.logLevelError, true);
        }

    }

    public void flushEvents() {
        this.uploadEvents();
    }

    protected void uploadEvents() {
        // When paused, nothing is sent and nothing is scheduled. While a first open is still
        // pending, or the backend is unreachable, a delayed retry is scheduled instead.
        if (!paused) {
            if (this.firstOpenInfo.enabled) {
                this.scheduleServerUpdate(this.retryDelayMs);
            } else if (AdBrixUtils.canConnectBackend(this.appContext)) {
                // getAndSet claims the single upload slot. A second caller finds it taken and only
                // logs.
                if (!this.uploading.getAndSet(true)) {
                    long pendingCount = this.database.getPendingEventCount();
                    // For example, 0 pending gives a limit of 0 and releases the slot right away.
                    long limit = Math.min(this.uploadBatchSize, pendingCount);
                    if (limit <= 0L) {
                        this.uploading.set(false);
                    } else {
                        try {
                            List<JSONObject> events = this.database.getEvents(this.lastEventId, limit);
                            if (events != null && !events.isEmpty()) {
                                // Taken from the last event's event_id before that field is
                                // removed from each event. UploadSuccessTask deletes stored events
                                // up to this id after the server accepts the batch.
                                long maxEventId = events.get(events.size() - 1).getLong("event_id");
                                JSONArray eventsArray = new JSONArray();
                                Iterator<JSONObject> iterator = events.iterator();

                                while (iterator.hasNext()) {
                                    JSONObject event = iterator.next();
                                    // null or empty events are left out of the payload, and a bad
                                    // event is skipped without stopping the batch.
                                    if (event != null) {
                                        try {
                                            if (event.length() > 0) {
                                                if (event.has("event_id")) {
                                                    event.remove("event_id");
                                                }

                                                eventsArray.put(event);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                JSONObject payload = this.apiClient.buildBulkPayload(eventsArray);
                                // The slot stays claimed; BulkUploadCallback.onFailure or
                                // UploadSuccessTask releases it.
                                this.httpThread.post(new BulkEventUploadTask(this, maxEventId, payload));
                            } else {
                                // Every path that does not post an upload task releases the slot,
                                // so later calls can try again.
                                this.uploading.set(false);
                            }
                        } catch (JSONException e) {
                            Log.e("Adbrix_QA", "updateServer >> JSONException: " + e.toString());
                            this.uploading.set(false);
                        } catch (SdkException e) {
                            this.uploading.set(false);
                            Log.e("Adbrix_QA", String.format("updateServer >> Caught Cursor window exception during event upload, deferring upload: %s", e.getMessage()));
                        } catch (Exception e) {
                            Log.e("Adbrix_QA", "updateServer Exception: " + e.toString());
                            this.uploading.set(false);
                        }
                    }
                } else {
                    AbxLogger.log(this.appContext, "Adbrix_QA", "Event Upload >> uploadingCurrently: true", AbxLogger.logLevelDebug, true);
                }
            } else {
                this.scheduleServerUpdate(this.retryDelayMs);
            }

        }
    }

    public void login(String userId, long timeStamp) {
        try {
            // When paused, this does nothing at all, not even set the user id.
            if (isPaused()) {
                return;
            }

            getInstance().userId = userId;
            String hashedId = "";
            String userIdValue = userId;
            // A null or empty id is sent as an empty value with an empty hash. Otherwise the hash
            // is the MD5 hex of the id.
            if (!AdBrixUtils.isNullOrEmpty(userId)) {
                hashedId = AdBrixUtils.md5Hex(userId);
            } else {
                userIdValue = "";
            }

            AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
            userProperties.setAttrs("user_id", userIdValue);
            if (userProperties.userProperties.length() > 0) {
                // updateUserProperties posts to the log thread, so the profile change lands after
                // this method returns.
                this.updateUserProperties(userProperties);
            }

            getInstance().userIdHash = hashedId;
            AbxLogger.log(getInstance().getContext(), "Adbrix_QA", "userHash: " + hashedId, AbxLogger.logLevelDebug, true);

            try {
                // Two events go out: a HIGH-priority common event carrying the id and its hash,
                // then a "login" event carrying the id.
                getInstance().trackEvent(new Event(Event.EventPriority.HIGH, Event.EventGroup.ABX_COMMON_EVENT,
                        new JSONObject().put("user_id", AdBrixUtils.nullToJsonNull(userIdValue))
                                .put("user_id_hash", AdBrixUtils.nullToJsonNull(hashedId))));
                getInstance().trackEvent(new AbxEvent("login",
                        AdBrixUtils.encodeValueTypes(new JSONObject().put("user_id", AdBrixUtils.nullToJsonNull(userIdValue)), AdBrixUtils.KeyFixType.SUFFIX),
                        timeStamp, AbxEvent.EventCategory.ABX_LOGIN));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            AbxLogger.log(getInstance().getContext(), "Adbrix_QA", "login >> Error: " + e.toString(), AbxLogger.logLevelError, true);
        }

    }

    public void logout(long timeStamp) {
        // user_id is removed right here on the caller's thread. The empty update then runs the
        // compare-and-persist step on the log thread, which fires user_properties_changed only if
        // the profile now differs from the reflection.
        this.userProfile.remove("user_id");
        this.updateUserProperties(new AdBrixRm.UserProperties());
        this.trackEvent(new AbxEvent("logout", null, timeStamp, AbxEvent.EventCategory.ABX_COMMON));
    }

    public void resetUserProfile() {
        // Replacing the profile with an empty object and then running an empty update makes the
        // change be detected, persisted and reported.
        this.userProfile = new JSONObject();
        this.updateUserProperties(new AdBrixRm.UserProperties());
    }

    public void updateUserProperties(final AdBrixRm.UserProperties newUserProperties) {
        // On the log thread, sanitized values are merged into the stored profile. Once the profile
        // holds 100 keys the loop stops, even for keys it already has. A single bad key is logged
        // and skipped.
        this.logThread.post(new Runnable() {
            public void run() {
                try {
                    JSONObject sanitized = AbxController.this.sanitizePropertiesValues(newUserProperties.userProperties);
                    Iterator iterator = sanitized.keys();

                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int maxPropertyKeys = 100;

                        try {
                            if (AbxController.this.userProfile.length() < maxPropertyKeys) {
                                AbxController.this.userProfile.put(key, sanitized.get(key));
                                continue;
                            }

                            AbxLogger.log(AbxController.this.appContext, "Adbrix_QA", "UserProperties reaches MAX_PROPERTY_KEYS: " + maxPropertyKeys, AbxLogger.logLevelDebug, true);
                            break;
                        } catch (JSONException e) {
                            Log.e("Adbrix_QA", "updateLocalUserProperties Error: " + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.d("Adbrix_QA", "updateLocalUserProperties Exception" + e.getMessage());
                }

                // Only when the merged profile differs from the last persisted copy are the
                // snapshot id, the profile and its reflection saved and user_properties_changed
                // tracked. An unchanged profile writes nothing.
                if (!AdBrixUtils.isJsonEqual(AbxController.this.userProfile, AbxController.this.serverReflection)) {
                    AbxController.this.userSnapshotId = newUserProperties.user_snapshot_id;
                    AbxController.this.getDatabase().putString("user_snapshot_id", AbxController.this.userSnapshotId);
                    AbxController.this.getDatabase().putString("abx:userProfile", AbxController.this.userProfile.toString());
                    AbxController.this.saveUserProfileReflection();
                    AbxController.this.trackEvent(new AbxEvent("user_properties_changed", null, System.currentTimeMillis(), AbxEvent.EventCategory.ABX_COMMON));
                }

            }
        });
    }

    public void setCustomDeviceId(final String deviceId) {
        // The value and its stored copy are changed on the log thread, in order with other posted
        // work.
        this.logThread.post(new Runnable() {
            public void run() {
                AbxController.this.customDeviceId = deviceId;
                AbxController.this.database.putString("customDeviceId", deviceId);
            }
        });
    }

    public void setLocationListening(final boolean option) {
        this.logThread.post(new Runnable() {
            public void run() {
                // The IllegalStateException is thrown on the log thread, not back to the caller.
                if (AbxController.this.deviceInfo != null) {
                    AbxController.this.deviceInfo.setLocationListening(option);
                } else {
                    throw new IllegalStateException("Must initialize before acting on location listening.");
                }
            }
        });
    }

    /**
     * Needs a finished init. deviceInfo is null before that.
     */
    public void updateLocation(double lat, double lon) {
        this.deviceInfo.setLocation(lat, lon);
    }

    public void trackDeeplinkConversion(Uri iUri) {
        try {
            // A URI with no "?" has no query parameters, so it is rejected before any parsing.
            if (iUri == null || !iUri.toString().contains("?")) {
                AbxLogger.log(this.appContext, "Adbrix_QA", "ERROR :: Uri is null or parameter doesn't exist in ...", AbxLogger.logLevelError, false);
                return;
            }

            if (iUri == null) {
                return;
            }

            if (!iUri.isHierarchical()) {
                return;
            }

            String deeplinkTid = null;
            String deeplinkTrackerId = null;
            // A conversion is sent when the URI carries abx_tid or abx_tracker_id, or when it
            // starts with one of the two https hosts built from the lowercased appKey.
            boolean enableDeeplinkConversion = iUri.getQueryParameter("abx_tid") != null || iUri.getQueryParameter("abx_tracker_id") != null
                    || iUri.toString().toLowerCase().startsWith("https://" + appKey.toLowerCase() + ".adtouch.adbrix.io")
                    || iUri.toString().toLowerCase().startsWith("https://" + appKey.toLowerCase() + ".adtouch-qa.adbrix.io");
            if (!enableDeeplinkConversion) {
                AbxLogger.log(this.appContext, "Adbrix_QA", "DeeplinkConversion :: Cannot send Event. Adbrix parameters is missing..", AbxLogger.logLevelWarn, false);
                return;
            } else {
                AbxLogger.log(this.appContext, "Adbrix_QA", "iUri = " + iUri.toString(), AbxLogger.logLevelWarn, false);
                if (iUri.getQueryParameter("abx_tid") != null) {
                    deeplinkTid = iUri.getQueryParameter("abx_tid");
                }

                if (iUri.getQueryParameter("abx_tracker_id") != null) {
                    deeplinkTrackerId = iUri.getQueryParameter("abx_tracker_id");
                }

                try {
                    // The full URI is always sent as the payload. The ad key and tracker id are
                    // added only when they are non-empty.
                    JSONObject params = new JSONObject();
                    params.put("abx:deeplink_payload", AdBrixUtils.nullToJsonNull(iUri.toString()));
                    if (!AdBrixUtils.isNullOrEmpty(deeplinkTid)) {
                        params.put("abx:deeplink_adkey", AdBrixUtils.nullToJsonNull(deeplinkTid));
                    }

                    if (!AdBrixUtils.isNullOrEmpty(deeplinkTrackerId)) {
                        params.put("abx:abx_tracker_id", AdBrixUtils.nullToJsonNull(deeplinkTrackerId));
                    }

                    // The app's deeplink listener is told before the deeplink_open event is
                    // tracked.
                    if (getInstance().deeplinkListener != null) {
                        this.deeplinkListener.onReceivedDeeplink(iUri.toString());
                    }

                    this.trackEvent(new AbxEvent("deeplink_open", AdBrixUtils.encodeValueTypes(params, AdBrixUtils.KeyFixType.SUFFIX), System.currentTimeMillis(), AbxEvent.EventCategory.ABX_DEEPLINK));
                } catch (Exception e) {
                    Log.e("Adbrix_QA", "DeeplinkConversion Error: " + e.getMessage());
                }

            }
        } catch (OutOfMemoryError e) {
            Log.w("Adbrix_QA", "OOM Error: " + e.getMessage());
        } catch (Exception e) {
            AbxLogger.log(this.appContext, "Adbrix_QA", "@deeplinkConversion API Error: " + e.toString(), AbxLogger.logLevelError, false);
        }

    }

    public long getLongOrDefault(String key, long defaultValue) {
        // Returns defaultValue when nothing is stored. Throws if the database has not been set.
        Long v = this.database.getLong(key);
        return v != null ? v : defaultValue;
    }

    /**
     * Changes the given object in place and returns it. Keys longer than MAX_KEY_LENGTH are
     * removed. String values are cut to maxStringLength, and nested objects and arrays are handled
     * recursively. The three reserved keys are left unchanged. Once the object has more than
     * maxParamsPerEvent keys, the loop stops and the rest stay as they are.
     */
    public JSONObject sanitizePropertiesValues(JSONObject properties) {
        if (properties == null) {
            return new JSONObject();
        } else {
            Iterator iterator = properties.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.length() > Constants.MAX_KEY_LENGTH) {
                    Log.w("Adbrix_QA", String.format("Validation CHECK :: Invalid key >> Maximum length is %s. Key %s is too long.", String.valueOf(Constants.MAX_KEY_LENGTH), key.substring(0, Constants.MAX_KEY_LENGTH)));
                    iterator.remove();
                } else {
                    try {
                        Object value = properties.get(key);
                        if (!key.equals("SPECIAL_KEY") && !key.equals("abx:deeplink_payload") && !key.equals("COMMERCE_KEY")) {
                            if (!AdBrixUtils.isNullOrEmpty(key)) {
                                if (value.getClass().equals(String.class)) {
                                    properties.put(key, this.truncateValue((String) value));
                                } else if (value.getClass().equals(JSONObject.class)) {
                                    properties.put(key, this.sanitizePropertiesValues((JSONObject) value));
                                } else if (value.getClass().equals(JSONArray.class)) {
                                    properties.put(key, this.sanitizeArray((JSONArray) value));
                                }
                            }
                        } else {
                            properties.put(key, value);
                        }

                        if (properties.length() > Constants.maxParamsPerEvent) {
                            Log.w("Adbrix_QA", "Validation CHECK :: Warning: properties over the limit 100, exceeded objects be ignored");
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("Adbrix_QA", e.toString());
                    }
                }
            }

            return properties;
        }
    }

    /**
     * Changes the array in place, element by element, using the same rules as
     * sanitizePropertiesValues: strings are cut and nested containers are handled recursively.
     */
    public JSONArray sanitizeArray(JSONArray array) throws JSONException {
        if (array == null) {
            return new JSONArray();
        } else {
            for (int i = 0; i < array.length(); ++i) {
                Object value = array.get(i);
                if (value.getClass().equals(String.class)) {
                    array.put(i, this.truncateValue((String) value));
                } else if (value.getClass().equals(JSONObject.class)) {
                    array.put(i, this.sanitizePropertiesValues((JSONObject) value));
                } else if (value.getClass().equals(JSONArray.class)) {
                    array.put(i, this.sanitizeArray((JSONArray) value));
                }
            }

            return array;
        }
    }

    public String truncateValue(String nodeValue) {
        // For example, with a limit of 5, "abcdefgh" becomes "abcde". Shorter strings come back
        // unchanged.
        if (nodeValue.length() > Constants.maxStringLength) {
            nodeValue = nodeValue.substring(0, Constants.maxStringLength);
        }

        return nodeValue;
    }

    public JSONObject sanitizePropertyKeys(JSONObject propertiesObject) {
        if (propertiesObject == null) {
            return new JSONObject();
        } else {
            // The keys are copied first, because keys are removed and renamed in the loop.
            List<String> names = new ArrayList<String>();
            for (Iterator<String> keys = propertiesObject.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
            Iterator iterator = names.iterator();

            while (iterator.hasNext()) {
                String nodeName = (String) iterator.next();
                if (nodeName.length() > Constants.MAX_KEY_LENGTH) {
                    Log.w("Adbrix_QA", String.format("Validation CHECK :: Invalid key >> Maximum length is %s. Key %s is too long.", String.valueOf(Constants.MAX_KEY_LENGTH), nodeName.substring(0, Constants.MAX_KEY_LENGTH)));
                    propertiesObject.remove(nodeName);
                } else {
                    try {
                        if (!AdBrixUtils.isNullOrEmpty(nodeName)) {
                            // Reserved names and "abx:"-prefixed keys keep their names. Other keys
                            // are rewritten with replaceKeywords and removed if the result is not
                            // a valid key. A renamed key overwrites any existing entry with the
                            // new name.
                            if (!nodeName.equals("SPECIAL_KEY") && !nodeName.equals("abx:deeplink_payload") && !nodeName.equals("COMMERCE_KEY") && !nodeName.startsWith("abx:")) {
                                String replacedName = AdBrixUtils.replaceKeywords(nodeName);
                                if (!AdBrixUtils.isValidKey(replacedName)) {
                                    propertiesObject.remove(nodeName);
                                    continue;
                                }

                                if (!replacedName.equals(nodeName)) {
                                    propertiesObject.put(replacedName, propertiesObject.get(nodeName));
                                    propertiesObject.remove(nodeName);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Adbrix_QA", e.toString());
                    }
                }
            }

            // An object left empty is swapped for a new empty JSONObject, so the caller does not
            // get back the same instance.
            if (propertiesObject == null || propertiesObject.length() <= 0) {
                propertiesObject = new JSONObject();
            }

            return propertiesObject;
        }
    }

    public JSONObject filterCustomProperties(JSONObject eventCustomProperties, String logTag, Integer limitNumber) {
        // Builds a new object and leaves the input unchanged. It stops at
        // RemoteConfig.propertyMaxSize keys. Reserved and "abx:" keys are copied as they are;
        // other keys are copied under their replaceKeywords form, and only when that form is
        // valid. Empty keys are skipped.
        JSONObject filteredJson = new JSONObject();
        if (eventCustomProperties == null) {
            return filteredJson;
        } else {
            try {
                Iterator iterator = eventCustomProperties.keys();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();

                    try {
                        if (filteredJson.length() >= RemoteConfig.propertyMaxSize) {
                            Log.d("Adbrix_QA", logTag + " >> Reached maximum MAX_CUSTOM_PROPERTY_KEYS: " + RemoteConfig.propertyMaxSize);
                            break;
                        }

                        if (!AdBrixUtils.isNullOrEmpty(key)) {
                            if (!key.equals("SPECIAL_KEY") && !key.equals("abx:deeplink_payload") && !key.equals("COMMERCE_KEY") && !key.startsWith("abx:")) {
                                String rKey = AdBrixUtils.replaceKeywords(key);
                                if (AdBrixUtils.isValidKey(rKey)) {
                                    filteredJson.put(rKey, eventCustomProperties.get(key));
                                }
                            } else {
                                filteredJson.put(key, eventCustomProperties.get(key));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Adbrix_QA", "eventCustomProperties Error: " + e.toString());
                    }
                }
            } catch (Exception e) {
                // Any other error stops filtering; the keys collected so far are returned
            }

            return filteredJson;
        }
    }

    public void setRegistrationId(String userRegistrationId) {
        // Calling with the current id is a no-op, so set_push is tracked only when the id changes.
        if (TextUtils.equals(this.registrationId, userRegistrationId)) {
            return;
        }

        this.registrationId = userRegistrationId;
        this.getDatabase().putString("registration_id", this.registrationId);

        try {
            this.trackEvent(new AbxEvent("set_push", null, System.currentTimeMillis(), AbxEvent.EventCategory.ABX_COMMON));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPushEnabledOs(boolean userOsPushEnable) {
        // A null value is loaded from the database first, with TRUE as the default. The comparison
        // unboxes the Boolean, so only a real change is persisted and reported as set_push.
        if (this.pushEnabledOs == null) {
            if (this.getDatabase().getString("push_enable_os") == null) {
                this.pushEnabledOs = Boolean.TRUE;
            } else {
                this.pushEnabledOs = Boolean.valueOf(this.getDatabase().getString("push_enable_os"));
            }
        }

        if (this.pushEnabledOs != userOsPushEnable) {
            this.pushEnabledOs = userOsPushEnable;
            this.getDatabase().putString("push_enable_os", String.valueOf(userOsPushEnable));

            try {
                this.trackEvent(new AbxEvent("set_push", null, System.currentTimeMillis(), AbxEvent.EventCategory.ABX_COMMON));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setPushEnabled(boolean userPushEnable) {
        // Same lazy load as setPushEnabledOs, but with FALSE as the default. equals against the
        // boxed argument detects a real change.
        if (this.pushEnabled == null) {
            if (this.getDatabase().getString("push_enable") == null) {
                this.pushEnabled = Boolean.FALSE;
            } else {
                this.pushEnabled = Boolean.valueOf(this.getDatabase().getString("push_enable"));
            }
        }

        if (!this.pushEnabled.equals(userPushEnable)) {
            this.pushEnabled = userPushEnable;
            this.getDatabase().putString("push_enable", String.valueOf(userPushEnable));

            try {
                this.trackEvent(new AbxEvent("set_push", null, System.currentTimeMillis(), AbxEvent.EventCategory.ABX_COMMON));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected void showBigTextPush(Context ctx, AdBrixRm.BigTextPushProperties bigTextPushProperties, boolean alwaysIsShown) {
        ClientPushScheduler.scheduleBigTextPush(ctx, bigTextPushProperties, alwaysIsShown);
    }

    protected void showBigPicturePush(Context ctx, AdBrixRm.BigPicturePushProperties bigPicturePushProperties, boolean alwaysIsShown) {
        ClientPushScheduler.scheduleBigPicturePush(ctx, bigPicturePushProperties, alwaysIsShown);
    }

    protected void setApplicationScanning(boolean toScanOn) {
        // Stores 1 or 0. isApplicationScanning treats anything but 1, including the -1 used when
        // nothing is stored, as off.
        if (toScanOn) {
            this.getDatabase().putLong("app_scan_on_off_user", 1L);
            AbxLogger.log(getInstance().getContext(), "Adbrix_QA", "Application Scanning set to ture ( CLIENT )", AbxLogger.logLevelDebug, true);
        } else {
            this.getDatabase().putLong("app_scan_on_off_user", 0L);
            AbxLogger.log(getInstance().getContext(), "Adbrix_QA", "Application Scanning set to false ( CLIENT )", AbxLogger.logLevelDebug, true);
        }

    }

    protected boolean isApplicationScanning() {
        boolean manualFlag = this.getLongOrDefault("app_scan_on_off_user", -1L) == 1L;
        // Scanning needs both the user flag set to 1 and no stop flag from the server.
        return manualFlag && !RemoteConfig.appScanStopped;
    }

    public void syncWithServer() {
        // Config is requested only when neither GDPR forget-me nor allStopped is set.
        if (!getInstance().isGdprForgetMe()) {
            if (allStopped) {
                Log.d("Adbrix_QA", "ADBRIX ALL STOP :: don't synchronize with server");
            } else {
                (new ServerApi()).requestAppConfig(new ServerApi.ConfigListener() {
                    public void onConfigReceived(String responseString) {
                        // The server response is applied first, and then the defaults are
                        // reloaded, in that order.
                        RemoteConfig.applyServerConfig(AbxController.this.getContext(), responseString);
                        RemoteConfig.loadDefaults(AbxController.this.getContext());
                    }
                });
            }
        }
    }

    public boolean markNotificationId(int notificationId) {
        // Returns true when the id was already recorded, and otherwise records it and returns
        // false. For example, with [3,7] stored, 7 returns true, while 9 stores [3,7,9] and
        // returns false. An empty or missing store starts a new array. Malformed stored JSON
        // returns false and stores nothing. A stored 0 never counts as a match.
        JSONArray adbrixNotificationIds = new JSONArray();
        String notificationIdsStr = this.getDatabase().getString("adbrix_notification_ids");
        if (AdBrixUtils.isNullOrEmpty(notificationIdsStr)) {
            adbrixNotificationIds.put(notificationId);
            this.getDatabase().putString("adbrix_notification_ids", adbrixNotificationIds.toString());
            return false;
        } else {
            try {
                adbrixNotificationIds = new JSONArray(notificationIdsStr);

                for (int i = 0; i < adbrixNotificationIds.length(); ++i) {
                    int currentId = adbrixNotificationIds.getInt(i);
                    if (currentId != 0 && currentId == notificationId) {
                        return true;
                    }
                }

                adbrixNotificationIds.put(notificationId);
                this.getDatabase().putString("adbrix_notification_ids", adbrixNotificationIds.toString());
                return false;
            } catch (JSONException e) {
                AbxLogger.log(appContext, "Adbrix_QA", "Invalid json array", AbxLogger.logLevelDebug, true);
                e.printStackTrace();
                return false;
            }
        }
    }

    public void clearNotificationIds() {
        // An empty string is what markNotificationId treats as "no ids yet". Init calls this, and
        // so does logTask on a day change.
        this.getDatabase().putString("adbrix_notification_ids", "");
    }
}
