/*
 * Exposes push notification settings and reserved-push records as static calls. The icon, option,
 * stacking and channel setters and getters pass straight through to CoreWrapper, which holds the
 * values. The reserved-push methods go to the PushEventStore singleton, fetched with a null
 * argument on every call. Insert and the two queries catch exceptions, while update and delete let
 * them reach the caller.
 */
package abx.push;

import io.adbrix.sdk.configuration.CoreWrapper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Push notification configuration.
 * Wraps push icon styling, notification options, stacking, channels and reserved pushes.
 */
public class NotificationSettings
{
    private NotificationSettings() {}

    // --- Icon style ---

    public static void applyPushIconStyle(final String smallIcon, final String largeIcon, final int color)
    {
        // Only forwards to CoreWrapper; nothing is checked here, so the color int goes through as
        // given.
        CoreWrapper.setPushIconStyle(smallIcon, largeIcon, color);
    }

    public static void applyNotificationOption(final int visibility, final int priority)
    {
        CoreWrapper.setNotificationOption(visibility, priority);
    }

    public static String getSmallIconName()
    {
        return CoreWrapper.getSmallIconName();
    }

    public static String getLargeIconName()
    {
        return CoreWrapper.getLargeiconName();
    }

    public static int getArgb()
    {
        return CoreWrapper.getARGB();
    }

    public static int getPriority()
    {
        return CoreWrapper.getPriority();
    }

    public static int getVisibility()
    {
        return CoreWrapper.getVisibility();
    }

    public static int getImportance()
    {
        return CoreWrapper.getImportance();
    }

    // --- Stacking ---

    public static void applyStackingOption(final boolean useStacking, final boolean useTitleForStacking,
                                           final String title, final String text,
                                           final String bigTitle, final String bigSummary)
    {
        // All six stacking values travel in one call, so changing one field means passing the
        // others again.
        CoreWrapper.setStackingNotificationOption(useStacking, useTitleForStacking, title, text, bigTitle, bigSummary);
    }

    public static boolean isUseStacking()
    {
        return CoreWrapper.getUseStacking();
    }

    public static boolean isUseTitleForStacking()
    {
        return CoreWrapper.getUseTitleforStacking();
    }

    public static String getStackingContentTitle()
    {
        return CoreWrapper.getStackingContentTitle();
    }

    public static String getStackingContentText()
    {
        return CoreWrapper.getStackingContentText();
    }

    public static String getStackingBigContentTitle()
    {
        return CoreWrapper.getStackingBigContentTitle();
    }

    public static String getStackingBigContentSummaryText()
    {
        return CoreWrapper.getStackingBigContentSummaryText();
    }

    // --- Channel ---

    public static void applyNotificationChannel(final String channelId, final String name,
                                                final int importance, final boolean vibrate)
    {
        // The arguments go to CoreWrapper unchanged. The vibrate flag is a boolean here, while
        // getNotificationChannelVibrate reads it back as an int.
        CoreWrapper.setNotificationChannel(channelId, name, importance, vibrate);
    }

    public static String getNotificationChannelName()
    {
        return CoreWrapper.getNotificationChannelName();
    }

    public static String getNotificationChannelDescription()
    {
        return CoreWrapper.getNotificationChannelDescription();
    }

    public static int getNotificationChannelLight()
    {
        return CoreWrapper.getNotificationChannelLight();
    }

    public static int getNotificationChannelVibrate()
    {
        return CoreWrapper.getNotificationChannelVibrate();
    }

    // --- Reserved push ---

    public static void scheduleReservedPush(final String title, final String message, final int eventId, final long triggerTimeMs, final int pushStyle)
    {
        // Store errors are printed and dropped. A caller such as ClientPushBridge, which sets the
        // alarm first, can therefore be left with an alarm and no record.
        try {
            com.igaworks.v2.core.push.PushEventStore.getInstance(null).insertEvent(title, message, eventId, triggerTimeMs, pushStyle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONArray getReservedPushes()
    {
        // Returns an empty array instead of null on failure, so callers can loop over the result
        // without a null check.
        try {
            return com.igaworks.v2.core.push.PushEventStore.getInstance(null).getAllEvents();
        }
        catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static JSONArray getReservedPushesByEvent(final int eventId)
    {
        try {
            // Queries by the given event id and, like getReservedPushes, falls back to an empty
            // array on error.
            return com.igaworks.v2.core.push.PushEventStore.getInstance(null).getEvents(eventId);
        }
        catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static void updateReservedPush(final int eventId, final boolean isRegistered)
    {
        // There is no try here, so store exceptions reach the caller, unlike for insert and the
        // queries.
        com.igaworks.v2.core.push.PushEventStore.getInstance(null).updateEvent(eventId, isRegistered);
    }

    public static long deleteReservedPush(final int eventId)
    {
        // Returns the store's result, which cancelReservedPush reads as a failed delete when it is
        // -1. Exceptions propagate.
        return com.igaworks.v2.core.push.PushEventStore.getInstance(null).deleteEvent(eventId);
    }

    public static void cancelAllReservedPushes()
    {
        // Looks up records through getReservedPushesByEvent(1) and marks each one unregistered by
        // its id field. It does not cancel alarms or delete records. A record whose id can't be
        // read is printed and skipped, and the loop goes on.
        JSONArray array = getReservedPushesByEvent(1);
        for (int i = 0; i < array.length(); i ++) {
            try {
                updateReservedPush((int) array.getJSONObject(i).get("id"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
