/*
 * Holds remote settings as static fields: pause and all-stop flags, a banned-event list, an
 * app-scan period and stop flag, and a property size limit. loadDefaults fills them from values
 * stored in the controller's database, falls back to built-in defaults where nothing is stored,
 * and mirrors the pause and stop flags into AbxController. applyServerConfig parses a server
 * response, maps each hashed string value to a number through readConfigValue, and updates both
 * the fields and the stored values, so a later loadDefaults starts from what the server last sent.
 */
package com.igaworks.v2.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants;

public class RemoteConfig {
    protected static boolean paused;
    protected static boolean allStopped;
    protected static JSONArray bannedEvents;
    protected static long appScanPeriod;
    protected static boolean appScanStopped;
    protected static int propertyMaxSize;

    protected static void loadDefaults(Context context) {
        // An invalid stored list is only logged, leaving bannedEvents at its previous value, which
        // is null if nothing set it before; no stored list gives the built-in default.
        String storedBannedEvents = AbxController.getInstance().getDatabase().getString("white");
        if (storedBannedEvents != null) {
            try {
                bannedEvents = new JSONArray(storedBannedEvents);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else bannedEvents = Constants.DEFAULT_BANNED_EVENTS;

        // Each setting uses -1 to mean "not stored". The period is kept in milliseconds: the
        // 100-hour default is 360,000,000 ms, and a stored 24 becomes 86,400,000 ms.
        long pink = AbxController.getInstance().getLongOrDefault("pink", -1);
        if (pink == -1) appScanPeriod = 100 * 3600 * 1000;
        else appScanPeriod = (int) pink * 3600 * 1000;

        long yellow = AbxController.getInstance().getLongOrDefault("yellow", -1);
        // With nothing stored, app scanning starts out stopped; a stored value counts as stopped
        // only when it equals 1.
        if (yellow == -1) appScanStopped = true;
        else appScanStopped = yellow == 1;

        long green = AbxController.getInstance().getLongOrDefault("green", -1);
        if (green == -1) propertyMaxSize = 100;
        else propertyMaxSize = (int) green;

        long red = AbxController.getInstance().getLongOrDefault("red", -1);
        if (red == -1) paused = false;
        else paused = red == 1;
        // The pause flag is copied to AbxController here; applyServerConfig makes no such copy.
        AbxController.paused = paused;

        long blue = AbxController.getInstance().getLongOrDefault("blue", -1);
        if (blue == -1) allStopped = false;
        else allStopped = blue == 1;
        AbxController.allStopped = allStopped;
        // A full stop forces AbxController.paused to true even when the stored pause value says
        // otherwise; when allStopped is false the copied pause value stays as it is.
        if (allStopped) AbxController.paused = allStopped;

        AbxLogger.log(context, "Adbrix_QA", "Initialized default value - adbrix pause      : " + paused, AbxLogger.logLevelDebug, true);
        AbxLogger.log(context, "Adbrix_QA", "Initialized default value - banned event list : " + bannedEvents, AbxLogger.logLevelDebug, true);
        AbxLogger.log(context, "Adbrix_QA", "Initialized default value - app scan period   : " + appScanPeriod / 3600 / 1000, AbxLogger.logLevelDebug, true);
        AbxLogger.log(context, "Adbrix_QA", "Initialized default value - app scan stop     : " + appScanStopped, AbxLogger.logLevelDebug, true);
        AbxLogger.log(context, "Adbrix_QA", "Initialized default value - property max size : " + propertyMaxSize, AbxLogger.logLevelDebug, true);
        AbxLogger.log(context, "Adbrix_QA", "Initialized default value - adbrix all stop   : " + allStopped, AbxLogger.logLevelDebug, true);
    }

    /**
     * A null or empty response leaves everything as it was. Each key is applied only when
     * readConfigValue maps it to something other than -1, and each applied value is written to the
     * database under the same key for loadDefaults. A JSON error stops processing at the failing
     * step, so keys handled before it stay applied.
     */
    protected static void applyServerConfig(Context context, String responseString) {
        try {
            if (AdBrixUtils.isNullOrEmpty(responseString)) return;

            JSONObject objFromServer = new JSONObject(responseString);

            int red = readConfigValue(context, objFromServer, "red");
            if (red != -1) {
                paused = red == 1;
                AbxController.getInstance().getDatabase().putLong("red", red);
                AbxLogger.log(context, "Adbrix_QA", "CONFIG::ADBRIX PAUSE : " + paused, AbxLogger.logLevelDebug, true);
            }

            int blue = readConfigValue(context, objFromServer, "blue");
            if (blue != -1) {
                allStopped = blue == 1;
                AbxController.getInstance().getDatabase().putLong("blue", blue);
                AbxLogger.log(context, "Adbrix_QA", "CONFIG::ADBRIX ALL STOP : " + allStopped, AbxLogger.logLevelDebug, true);
            }

            int pink = readConfigValue(context, objFromServer, "pink");
            if (pink != -1) {
                // The period arrives and is stored in hours, but the field holds milliseconds,
                // e.g. 6 becomes 21,600,000.
                appScanPeriod = pink * 3600 * 1000;
                AbxController.getInstance().getDatabase().putLong("pink", pink);
                AbxLogger.log(context, "Adbrix_QA", "CONFIG::APPSCAN PERIOD : " + pink, AbxLogger.logLevelDebug, true);
            }

            int yellow = readConfigValue(context, objFromServer, "yellow");
            if (yellow != -1) {
                appScanStopped = yellow == 1;

                AbxController.getInstance().getDatabase().putLong("yellow", yellow);
                AbxLogger.log(context, "Adbrix_QA", "CONFIG::APPSCAN STOP : " + appScanStopped, AbxLogger.logLevelDebug, true);
            }

            int green = readConfigValue(context, objFromServer, "green");
            if (green != -1) {
                propertyMaxSize = green;
                AbxController.getInstance().getDatabase().putLong("green", green);
                AbxLogger.log(context, "Adbrix_QA", "CONFIG::PROPERTY MAX SIZE : " + propertyMaxSize, AbxLogger.logLevelDebug, true);
            }

            // The banned list is replaced only when the value is a JSON array; any other type
            // keeps the current list.
            if (objFromServer.has("white") && (objFromServer.get("white") instanceof JSONArray)) {
                bannedEvents = (JSONArray) objFromServer.get("white");
                AbxController.getInstance().getDatabase().putString("white", bannedEvents.toString());
                AbxLogger.log(context, "Adbrix_QA", "CONFIG::BANNED LIST : " + bannedEvents.toString(), AbxLogger.logLevelDebug, true);
            }
        } catch (JSONException e) {
            AbxLogger.log(context, "Adbrix_QA", "CONFIG : The format received from server is not valid. Can't create new JSONObject.", AbxLogger.logLevelDebug, true);
            e.printStackTrace();
        }
    }

    // Maps the hashed server value to its configured number; -1 when absent or unknown
    private static int readConfigValue(Context context, JSONObject objFromServer, String type) {
        // The raw value is never used directly: only its padded MD5 hex is looked up in
        // Constants.hashIndexMap, and a hash not in the map yields -1 like a missing key.
        // Non-string values are replaced by an empty string before hashing.
        int result = -1;
        if (objFromServer.has(type)) {
            try {
                Object value = objFromServer.get(type);
                String valueString = "";
                if (value instanceof String) {
                    valueString = (String) value;
                }
                String md5hash = AdBrixUtils.md5HexPadded(valueString);
                if (Constants.hashIndexMap.containsKey(md5hash)) {
                    result = Constants.hashIndexMap.get(md5hash);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
