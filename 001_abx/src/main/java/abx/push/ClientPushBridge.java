/*
 * Schedules and cancels locally generated push notifications by setting wall-clock alarms that
 * broadcast to AbxPushReceiver. Each scheduling method checks that push is enabled and that the
 * delay is not negative. It then builds a broadcast intent whose extras carry the display flag, a
 * style name and the properties as JSON, and sets the alarm through PushUtils with the event id as
 * the request code. Last, it records the push in the reserved-push store through
 * NotificationSettings. Cancelling rebuilds a matching PendingIntent from the same action,
 * receiver and event id, cancels the alarm and deletes the stored record.
 */
package abx.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.push.PushController;
import com.igaworks.v2.core.push.notification.AbxPushReceiver;

import io.adbrix.sdk.component.AbxLog;

/**
 * PushBridge -> ClientPush 브릿지
 * PendingIntent + AlarmManager로 클라이언트 푸시 예약/취소.
 */
public class ClientPushBridge
{
    /**
     * Converts the seconds delay from the push properties into milliseconds for alarm times.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    private ClientPushBridge() {}

    public static void scheduleBigTextPush(Context appContext, AdBrixRm.BigTextPushProperties bigTextPushProperties, boolean alwaysIsShown)
    {
        if (!PushController.getInstance().isPushEnabled()) {
            AbxLog.w("Push service is not available : push enable = false", false);
            return;
        }

        // Negative delays are rejected, but zero passes, so the alarm is set for the current time
        // and fires right away.
        if (bigTextPushProperties.getSecond() < 0)
        {
            AbxLog.e("Wrong input parameters! Second parmeter must be a positive integer.", false);
            return;
        }

        AbxLog.d("PushBridge :: Big Text Client Push ! ", true);

        // Trigger time is wall-clock now plus the delay; for example, a delay of 30 seconds gives
        // now + 30000 ms.
        long triggerAtMillis = System.currentTimeMillis() + (bigTextPushProperties.getSecond() * MILLIS_PER_SECOND);

        Bundle bundle;
        // The action and receiver class here must match those in cancelReservedPush, or a later
        // cancel will not find this alarm.
        Intent intent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
        intent.setClass(appContext, AbxPushReceiver.class);
        bundle = new Bundle();
        bundle.putBoolean("alwaysIsShown", alwaysIsShown);
        bundle.putString("style", "BIG_TEXT_STYLE");

        String propertiesJson = bigTextPushProperties.toJSONObject().toString();

        if (propertiesJson != null)
        {
            // Big text properties go under bigPushProperties, while the picture path uses
            // bigPictureProperties, so the receiver can tell them apart by key as well as by the
            // style extra.
            bundle.putString("bigPushProperties", propertiesJson);
        }

        intent.putExtras(bundle);

        // RTC_WAKEUP uses wall-clock time to match currentTimeMillis. The
        // event id is the request code, so scheduling again with the same id and
        // FLAG_UPDATE_CURRENT replaces the earlier alarm and its extras.
        PushUtils.setAlarm(appContext, AlarmManager.RTC_WAKEUP, triggerAtMillis,
                PendingIntent.getBroadcast(appContext, bigTextPushProperties.getEventId(),
                        intent, PushUtils.getPendingIntentFlags(appContext)));

        // The store record is written after the alarm is set, with push style 1.
        // NotificationSettings swallows a failed insert, so an alarm can exist with no record.
        NotificationSettings.scheduleReservedPush(bigTextPushProperties.getBigContentTitle(), bigTextPushProperties.getContentText(),
                bigTextPushProperties.getEventId(), triggerAtMillis, 1);
    }

    /**
     * Same flow as scheduleBigTextPush, but with the picture style name and extras key. An earlier
     * alarm with the same event id is replaced.
     */
    public static void scheduleBigPicturePush(Context appContext, AdBrixRm.BigPicturePushProperties bigPicturePushProperties, boolean alwaysIsShown)
    {
        if (!PushController.getInstance().isPushEnabled()) {
            AbxLog.w("Push service is not available : push enable = false", false);
            return;
        }

        if (bigPicturePushProperties.getSecond() < 0)
        {
            AbxLog.e("Wrong input parameters! Second parmeter must be a positive integer.", false);
            return;
        }

        AbxLog.d("PushBridge :: Big Picture Client Push ! ", true);

        Bundle bundle;
        long triggerAtMillis = System.currentTimeMillis() + (bigPicturePushProperties.getSecond() * MILLIS_PER_SECOND);
        bundle = new Bundle();
        bundle.putBoolean("alwaysIsShown", alwaysIsShown);
        bundle.putString("style", "BIG_PICTURE_STYLE");

        String propertiesJson = bigPicturePushProperties.toJSONObject().toString();

        if (propertiesJson != null)
        {
            bundle.putString("bigPictureProperties", propertiesJson);
        }

        Intent intent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
        intent.setClass(appContext, AbxPushReceiver.class);
        intent.putExtras(bundle);

        PushUtils.setAlarm(appContext, AlarmManager.RTC_WAKEUP, triggerAtMillis,
                PendingIntent.getBroadcast(appContext, bigPicturePushProperties.getEventId(),
                        intent, PushUtils.getPendingIntentFlags(appContext)));

        NotificationSettings.scheduleReservedPush(bigPicturePushProperties.getBigContentTitle(), bigPicturePushProperties.getContentText(),
                bigPicturePushProperties.getEventId(), triggerAtMillis, 1);
    }

    /**
     * Cancels the alarm before deleting the store record. Any exception in either step is printed
     * and ignored, so the caller gets no failure signal.
     */
    public static void cancelReservedPush(Context appContext, int eventId)
    {
        try
        {
            AbxLog.d("Cancel reserved push :: event Id = " + eventId, false);

            Intent intent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
            intent.setClass(appContext, AbxPushReceiver.class);
            // PendingIntent matching ignores extras, so this intent without the push extras still
            // finds the alarm scheduled with the same action, component and event id.
            PendingIntent sender = PendingIntent.getBroadcast(appContext, eventId, intent, PushUtils.getPendingIntentFlags(appContext));

            final AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);

            // A result of -1 from the store is treated as a failed delete and is only logged.
            long result = NotificationSettings.deleteReservedPush(eventId);
            if (result == -1) {
                AbxLog.e("Failed to delete record form push evt table", true);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
