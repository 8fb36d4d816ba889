/*
 * Static accessors that keep push notification settings in the controller's database. These cover
 * icon names, accent color, priority, visibility, stacking texts and notification channel options.
 * Booleans are stored as 1 or 0, and ints are widened to long. Readers return fixed defaults for
 * keys that were never written. The stacking section passes notification rows to the database's
 * insert, select, update and delete methods. resetStackedNotifications combines one select with
 * per-row updates to clear the state of each stacked entry.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettings {

    protected static void setPushIcons(Context context, String smallIconName, String largeIconName, int argb){

        try {
            AbxController.getInstance().getDatabase().putString("push_small_icon_name", smallIconName);
            AbxController.getInstance().getDatabase().putString("push_large_icon_name", largeIconName);

            // -1 means no color. Nothing is written, so any color stored earlier stays in place.
            if(argb != -1){
                AbxController.getInstance().getDatabase().putLong("push_argb", argb);
            }
        } catch(Exception e){
            // A database failure is only logged, so the caller does not learn that the settings
            // were not saved.
            Log.d("Adbrix_QA","ERROR :: can't set push properties");
        }
    }

    protected static void setPushPriorityAndVisibility(Context context, int priority, int visibility){

        try {
            AbxController.getInstance().getDatabase().putLong("push_priority", priority);
            AbxController.getInstance().getDatabase().putLong("push_visibility", visibility);
        } catch(Exception e){
            Log.d("Adbrix_QA","ERROR :: can't set push properties");
        }
    }

    public static String getSmallIconName(Context context){
        String smallIconName;
        // An unset small icon name reads as an empty string, while an unset large icon name reads
        // as null, so callers must handle the two differently.
        if((smallIconName = AbxController.getInstance().getDatabase().getString("push_small_icon_name")) != null)
            return smallIconName;
        else {
            Log.d("Adbrix_QA", "ERROR :: can't get small_icon_value");
            return "";
        }
    }

    public static String getLargeIconName(Context context){
        String largeIconName;
        if((largeIconName = AbxController.getInstance().getDatabase().getString("push_large_icon_name")) != null)
            return largeIconName;
        else {
            Log.d("Adbrix_QA", "ERROR :: can't get large_icon_value");
            return null;
        }
    }

    public static int getPushArgb(Context context){
        // The color was written from an int, so narrowing back to int restores it exactly. -1
        // means no color was stored.
        return (int) AbxController.getInstance().getLongOrDefault("push_argb", -1L);
    }

    public static int getPushPriority(Context context){
        // Priority and visibility read 0 when never set.
        return (int) AbxController.getInstance().getLongOrDefault("push_priority", 0L);
    }

    public static int getPushVisibility(Context context){
        return (int) AbxController.getInstance().getLongOrDefault("push_visibility", 0L);
    }

    //SET STACKING DEFAULT OPTIONS
    protected static void setStackingOptions(Context context, boolean useStacking, boolean useTitleForStacking, String contentTitle, String contentText, String bigContentTitle, String bigContentSummaryText){
        try {
            // Flags are stored as 1 or 0 and read back by comparing with 1, so an unset stacking
            // flag reads as false.
            AbxController.getInstance().getDatabase().putLong("push_use_stacking", useStacking ? 1L : 0L);
            AbxController.getInstance().getDatabase().putLong("push_use_title_for_stacking", useTitleForStacking ? 1L : 0L);
            AbxController.getInstance().getDatabase().putString("push_stacking_content_title", contentTitle);
            AbxController.getInstance().getDatabase().putString("push_stacking_content_text", contentText);
            AbxController.getInstance().getDatabase().putString("push_stacking_big_content_title", bigContentTitle);
            AbxController.getInstance().getDatabase().putString("push_stacking_content_summary_text", bigContentSummaryText);
        } catch(Exception e){
            Log.d("Adbrix_QA","ERROR :: can't set stacking option properties");
        }
    }

    protected static boolean isUseStacking(Context context){
        return AbxController.getInstance().getLongOrDefault("push_use_stacking", 0L) == 1;
    }

    public static boolean isUseTitleForStacking(Context context){
        return AbxController.getInstance().getLongOrDefault("push_use_title_for_stacking", 0L) == 1;
    }

    public static String getStackingContentTitle(Context context){
        String stackingContentTitle;
        // Each stacking text reads null when it was never set.
        if((stackingContentTitle = AbxController.getInstance().getDatabase().getString("push_stacking_content_title")) != null)
            return stackingContentTitle;

        return null;
    }

    public static String getStackingContentText(Context context){
        String stackingContentText;
        if((stackingContentText = AbxController.getInstance().getDatabase().getString("push_stacking_content_text")) != null)
            return stackingContentText;

        return null;
    }

    public static String getStackingBigContentTitle(Context context){
        String stackingBigContentTitle;
        if((stackingBigContentTitle = AbxController.getInstance().getDatabase().getString("push_stacking_big_content_title")) != null)
            return stackingBigContentTitle;

        return null;
    }

    public static String getStackingSummaryText(Context context){
        String stackingSummaryText;
        if((stackingSummaryText = AbxController.getInstance().getDatabase().getString("push_stacking_content_summary_text")) != null)
            return stackingSummaryText;

        return null;
    }

    //UPDATE NOTIFICATION CHANNEL INFO
    protected static void setNotificationChannel(String channelName, String channelDescription, boolean lightEnable, boolean vibrateEnable){
        // These writes have no catch, so a database failure propagates to the caller.
        AbxController.getInstance().getDatabase().putString("push_db_notification_channel_name", channelName);
        AbxController.getInstance().getDatabase().putString("push_db_notification_channel_description", channelDescription);
        AbxController.getInstance().getDatabase().putLong("push_db_notification_channel_light", lightEnable ? 1L : 0L);
        AbxController.getInstance().getDatabase().putLong("push_db_notification_channel_vibrate", vibrateEnable ? 1L : 0L);
    }

    public static String getNotificationChannelName(){
        return AbxController.getInstance().getDatabase().getString("push_db_notification_channel_name");
    }

    public static String getNotificationChannelDescription(){
        return AbxController.getInstance().getDatabase().getString("push_db_notification_channel_description");
    }

    public static int getNotificationChannelLight(){
        // Light and vibrate default to 1, meaning enabled, when no channel settings were saved.
        // The stacking flags, by contrast, default to off.
        return (int) AbxController.getInstance().getLongOrDefault("push_db_notification_channel_light", 1L);
    }

    public static int getNotificationChannelVibrate(){
        return (int) AbxController.getInstance().getLongOrDefault("push_db_notification_channel_vibrate", 1L);
    }


    //STACKING
    public static void addNotification(String title, String content, int eventId, long notificationTime, int isStacked){
        // isStacked is an int flag. loadNotifications(1) reads back the rows stored with 1.
        AbxController.getInstance().getDatabase().insertNotification(title, content, eventId, notificationTime, isStacked);
    }

    protected static JSONArray loadAllNotifications(){
        try {
            // A JSONException while building the array is printed and turned into a null return,
            // so callers must check for null.
            return AbxController.getInstance().getDatabase().selectAllNotifications();
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    public static JSONArray loadNotifications(int isStacked){
        try {
            return AbxController.getInstance().getDatabase().selectNotifications(isStacked);
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    protected static void setNotificationState(int id, boolean state){
        AbxController.getInstance().getDatabase().updateNotificationState(id, state);
    }

    public static long getNotificationTime(int eventId){
        return AbxController.getInstance().getDatabase().selectNotificationTime(eventId);
    }

    public static long deleteNotification(int eventId){
        return AbxController.getInstance().getDatabase().deleteNotification(eventId);
    }

    protected static void resetStackedNotifications(){
        JSONArray jaStacked = loadNotifications(1);
        JSONObject jo;
        // Each stacked row's id is read and that row's state is set to false. A row that throws
        // JSONException is skipped, and the loop goes on with the next one.
        for(int i = 0; i < jaStacked.length(); i++){
            try {
                jo = jaStacked.getJSONObject(i);
                setNotificationState((int) jo.get("id"), false);
            } catch(JSONException e){
                e.printStackTrace();
            }
        }

    }

}
