/*
 * Decides whether an app-scanning event is due by comparing the current time with a next-scan
 * timestamp. That timestamp is cached in a static field and persisted in the controller's database
 * under next_app_scan_time. shouldScanApps loads the stored value lazily and treats -1 as never
 * scheduled, which makes a scan due. setNextAppScanTime moves the time forward by the remote
 * period and writes it back.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.igaworks.v2.core.crypto.AbxLogger;

import java.util.Date;

public class AppScanner {

    /**
     * -1 means both not yet loaded and never scheduled.
     */
    private static long nextAppScanTime = -1;

    private static PackageManager packageManager;
    private static Context appContext;

    protected static void logDeprecatedScan(Context context){
        AbxLogger.log(context, "Adbrix_QA", "AbxApplicationScan:: DEPRECATED!!!", android.util.Log.VERBOSE, true);
    }

    protected static boolean shouldScanApps(){

        // Once a real time is cached, the database is not read again. While the value stays -1,
        // every call reads it again.
        if (nextAppScanTime==-1) {
            nextAppScanTime = AbxController.getInstance().getLongOrDefault("next_app_scan_time", -1L);
        }

        if (AppScanner.nextAppScanTime ==-1){
            AbxLogger.log(appContext, "Adbrix_QA", "Application Scanning : We will send app_scanning event. (first time)", android.util.Log.VERBOSE, true);
            return true;
        }

        if (nextAppScanTime <= System.currentTimeMillis()){
            AbxLogger.log(appContext, "Adbrix_QA", "Application Scanning : We will send app-scanning event.", android.util.Log.VERBOSE, true);
            return true;
        }else{
            // Remaining time is shown in whole seconds, truncated: 90500 ms left logs 90.
            AbxLogger.log(appContext, "Adbrix_QA", "Application Scanning : Not yet to send..." + (nextAppScanTime - System.currentTimeMillis())/1000 + "seconds left", android.util.Log.VERBOSE, true);
        }

        return false;
    }

    private static void setNextAppScanTime(Context context){
        appContext = context;
        AbxLogger.log(context, "Adbrix_QA", "Application Scanning : setNextAppScanTime :Set next uploading time calculated with current time and period", android.util.Log.VERBOSE, true);
        // The period is added to a millisecond clock, so it is taken as milliseconds.
        long nextTime = System.currentTimeMillis() + RemoteConfig.appScanPeriod;

        AbxLogger.log(appContext, "Adbrix_QA", "Application Scanning : current date : " + new Date(), android.util.Log.VERBOSE, true);
        AbxLogger.log(appContext, "Adbrix_QA", "Application Scanning : calculated next-date of app-scanning : " + new Date(nextTime), android.util.Log.VERBOSE, true);

        nextAppScanTime = nextTime;
        // Storing the time in the database keeps the schedule across process restarts, while the
        // static field serves later checks in this process.
        AbxController.getInstance().getDatabase().putLong("next_app_scan_time", nextTime);
    }

}
