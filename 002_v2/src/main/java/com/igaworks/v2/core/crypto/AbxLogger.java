package com.igaworks.v2.core.crypto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.igaworks.v2.core.AdBrixRm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class AbxLogger {

    /**
     * Public and mutable; defaults to VERBOSE, and every call compares its integer value against
     * the requested level.
     */
    public static AdBrixRm.AdBrixLogLevel logLevel = AdBrixRm.AdBrixLogLevel.VERBOSE;

    private static String qaModePackageName = "com.igaworks.adbrixrm.debug";

    public static final int logLevelError = 5;
    public static final int logLevelWarn =  4;
    public static final int logLevelInfo =  3;
    public static final int logLevelDebug = 2;
    public static final int logLevelVerbose = 1;
    public static final int logLevelNone = 0;

    public static ApplicationInfo applicationInfo;

    /**
     * 0 means not yet resolved; after the first lookup it holds 1 or 2 and the package manager is
     * not queried again.
     */
    public static int qaModeCache = 0;

    public static void log(Context context, String tag, String message, int logType) {
        log(context, tag, message, logType, true);
    }

    public static void log(Context context, String tag, String message, int logType, boolean qaModeOnly){

        int resolvedLogMode = resolveLogMode(context);
        // Unlike the package check this is not cached: each call reads the application's meta-data
        // again. A missing key yields false.
        Boolean qaFlag = readMetaDataBoolean(context, "AdbrixRmQaMode");
        if(qaFlag) resolvedLogMode = 2;
        // log() passes true here, so it prints only when mode 2 is in effect, whether from the QA
        // package or from the meta-data flag.
        if(qaModeOnly && resolvedLogMode < 2) return;
        try{

            // Mode 2 bypasses logLevel, so QA output appears even with logging set to NONE.
            if(logLevel != AdBrixRm.AdBrixLogLevel.NONE || resolvedLogMode == 2){
                switch (logType) {
                    case logLevelVerbose: {
                        if(logLevel.getIntValue() >= logType || resolvedLogMode == 2){
                            Log.v(tag, message);
                        }
                        break;
                    }
                    case logLevelDebug: {
                        if(logLevel.getIntValue() >= logType || resolvedLogMode == 2) {
                            // Logcat cuts overlong entries, so messages above 4000 characters go
                            // out in pieces; 9000 characters become 4000, 4000 and 1000.
                            if(message.length() > 4000){
                                logLong(tag, message);
                            }
                            else {
                                Log.d(tag, message);
                            }
                        }
                        break;
                    }
                    case logLevelInfo: {
                        if(logLevel.getIntValue() >= logType || resolvedLogMode == 2) {
                            if(message.length() > 4000){
                                logLong(tag, message);
                            }
                            else {
                                Log.i(tag, message);
                            }
                        }
                        break;
                    }
                    case logLevelWarn: {
                        if(logLevel.getIntValue() >= logType || resolvedLogMode == 2){
                            Log.w(tag, message);
                        }
                        break;
                    }
                    case logLevelError: {
                        if(logLevel.getIntValue() >= logType || resolvedLogMode == 2){
                            Log.e(tag, message);
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e){
            // Any exception while logging is printed and swallowed, so this block never throws to
            // the caller.
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 when the QA debug package is installed, 1 otherwise.
     * The result is cached after the first lookup.
     */
    public static int resolveLogMode(Context context){

        try{
            if(qaModeCache > 0) return qaModeCache;

            PackageManager pm = context.getPackageManager();

            // Only whether this throws matters; NameNotFoundException means the QA package is
            // absent.
            pm.getApplicationInfo(qaModePackageName, 0);
            qaModeCache = 2;
        }
        catch (Exception e){
            qaModeCache = 1;
        }

        return qaModeCache;
    }

    /**
     * True only when the SHA-256 of one of the app's signing certificates equals the given hex.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkServerKey(Context context, String hex){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return false;
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte d : digest) sb.append(String.format("%02x", d));
                if (sb.toString().equalsIgnoreCase(hex)) return true;
            }
        } catch (Exception e) {
            // an unreadable package keeps the live server
        }
        return false;
    }

    public static Boolean readMetaDataBoolean(Context context, String key){

        try {

            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            // Also stores the result in the public static applicationInfo field as a side effect.
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getBoolean(key);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e){
            // A null metaData bundle throws NullPointerException above and ends here as false.
            return false;
        }
    }

    /**
     * Log the given object as a JSON formatted string. If the content cannot
     * be formatted as JSON then a standard formatting as per toString() is
     * performed. A title is provided to identify the content in the log stream
     *
     * @param tag the log tag
     * @param o the object to log
     * @param title the title to provide in the log stream
     */
    public static void logFormatted(String tag, Object o, String title) {
        Object json = parseJson(o);
        if (json != null) {
            try {
                if (json instanceof JSONObject) {
                    JSONObject jo = (JSONObject) json;
                    logBanner(tag, jo.toString(4), title);
                } else if (json instanceof JSONArray) {
                    JSONArray ja = (JSONArray) json;
                    logBanner(tag, ja.toString(4), title);
                } else {
                    logBanner(tag, o, title);
                }
            } catch (JSONException jex) {
                logBanner(tag, o, title);
            }
        } else {
            logBanner(tag, o, title);
        }
    }

    /**
     * Print a line to the log at debug level
     *
     * @param tag the log tag
     * @param ln the line to print
     */
    private static void logDebugLine(String tag, String ln) {
        Log.d(tag, ln);
    }

    // Builds a string of the given number of dashes
    private static String repeatDashes(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("-");
        }
        return sb.toString();
    }
    /**
     * Log the content of the given object as a banner in the log stream.
     * The object is converted to its string form for output
     *
     * @param tag the log tag
     * @param content the object to be logged
     * @param title optional title to use
     */
    private static void logBanner(String tag, Object content, String title) {
        logDebugLine(tag, " ");
        logDebugLine(tag, repeatDashes(50) + " " + title + " " + repeatDashes(50));
        logDebugLine(tag, ""+content);
        // The closing rule's length depends on the tag: tag "Adbrix_QA" (9 characters) gives 109
        // dashes.
        logDebugLine(tag, repeatDashes(100+tag.length()));
        logDebugLine(tag, " ");
    }


    /**
     * Given an object, return a JSONObject or JSONArray parsed from it
     *
     * @param test the object to test
     * @return the JSONObject, JSONArray or null if not valid
     */
    private static Object parseJson(Object test) {
        Object json = null;

        try {
            json = new JSONObject(test.toString());
        } catch (JSONException jex) {
            try {
                // Below API 19 json stays null and the content is logged unformatted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    json = new JSONArray(test.toString());
                }
            } catch (JSONException jex2) {
                return null;
            }
        }

        return json;
    }

    public static void logLong(String tag, String str) {
        if (str.length() > 4000) {
            Log.d(tag, str.substring(0, 4000));
            // Recurses once per 4000-character chunk, so depth grows with message length.
            logLong(tag, str.substring(4000));
        } else
            Log.d(tag, str);
    }
}
