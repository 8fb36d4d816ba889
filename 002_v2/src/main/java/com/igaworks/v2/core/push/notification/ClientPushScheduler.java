/*
 * Schedules client-side notifications through AlarmManager and cancels them. Each schedule call
 * packs the style name, the alwaysIsShown flag and the serialized properties into a
 * CLIENT_PUSH_RECEIVE broadcast aimed at AbxPushReceiver. The alarm wakes the device at now plus
 * the requested seconds, and the entry is recorded in PushSettings. The properties' event id
 * doubles as the PendingIntent request code, so cancelPush must be given that same id to find the
 * alarm and the stored row.
 */
package com.igaworks.v2.core.push.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.PushSettings;
import com.igaworks.v2.core.crypto.AbxLogger;

public class ClientPushScheduler {
    /**
     * Converts the properties' second count into the milliseconds that AlarmManager expects.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    /**
     * 클라이언트 큰 텍스트 형 푸시 알림을 지정된 시간에 등록할 수 있습니다.
     */
    public static void scheduleBigTextPush(Context context, AdBrixRm.BigTextPushProperties properties, boolean alwaysIsShown) {
        if (AbxController.getInstance().pushEnabled == false) {
            Log.w("Adbrix_QA", "Push service is not available : push enable = " + AbxController.getInstance().pushEnabled);
            return;
        }

        // Only negative values are rejected. Zero passes and schedules the alarm at the current
        // time.
        if (properties.getSecond() < 0) {
            Log.e("Adbrix_QA", "Wrong input parameters! Second parmeter must be a positive integer.");
            return;
        }

        AbxLogger.log(context, "Adbrix_QA", "PushBridge :: Big Text Client Push ! ", Log.VERBOSE, true);
        // For example, 30 seconds gives 30000 ms, so the alarm fires at currentTimeMillis() +
        // 30000.
        long delayMillis = properties.getSecond() * MILLIS_PER_SECOND;

        long triggerAtMillis = System.currentTimeMillis() + delayMillis;

        Intent intent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
        intent.setClass(context, AbxPushReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("alwaysIsShown", alwaysIsShown);
        bundle.putString("style", "BIG_TEXT_STYLE");
        byte[] serializedProperties = PushUtils.serializeObject(properties);

        // If serialization returns null, the properties key is left out and the broadcast arrives
        // with only the style and the flag.
        if (serializedProperties != null) {
            bundle.putByteArray("bigTextPushProperties", serializedProperties);
        }

        intent.putExtras(bundle);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same event id, so
        // rescheduling an id keeps only the newest alarm, while different ids stay independent.
        PendingIntent sender = PendingIntent.getBroadcast(context, properties.getEventId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be delayed by batching, so setExact keeps the requested time;
        // older versions deliver set() at that time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }

        // 알림 등록 표시
        PushSettings.addNotification(properties.getBigContentTitle(), properties.getContentText(), properties.getEventId(), triggerAtMillis, 1);
    }

    /**
     * 클라이언트 큰 이미지 형 푸시 알림을 지정된 시간에 등록할 수 있습니다.
     */
    public static void scheduleBigPicturePush(Context context, AdBrixRm.BigPicturePushProperties properties, boolean alwaysIsShown) {
        if (AbxController.getInstance().pushEnabled == false) {
            Log.w("Adbrix_QA", "Push service is not available : push enable = " + AbxController.getInstance().pushEnabled);
            return;
        }

        if (properties.getSecond() < 0) {
            Log.e("Adbrix_QA", "Wrong input parameters! Second parmeter must be a positive integer.");
            return;
        }

        AbxLogger.log(context, "Adbrix_QA", "PushBridge :: Big Picture Client Push ! ", Log.VERBOSE, true);
        long delayMillis = properties.getSecond() * MILLIS_PER_SECOND;

        long triggerAtMillis = System.currentTimeMillis() + delayMillis;

        // The bundle matches the big-text path except for the style name and the
        // "bigPicturePushProperties" key.
        Bundle bundle = new Bundle();
        bundle.putBoolean("alwaysIsShown", alwaysIsShown);
        bundle.putString("style", "BIG_PICTURE_STYLE");
        byte[] serializedProperties = PushUtils.serializeObject(properties);

        if (serializedProperties != null) {
            bundle.putByteArray("bigPicturePushProperties", serializedProperties);
        }

        Intent intent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
        intent.setClass(context, AbxPushReceiver.class);

        intent.putExtras(bundle);

        PendingIntent sender = PendingIntent.getBroadcast(context, properties.getEventId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }

        // 알림 등록 표시
        PushSettings.addNotification(properties.getBigContentTitle(), properties.getContentText(), properties.getEventId(), triggerAtMillis, 1);
    }

    /**
     * 등록되어있는 클라이언트 푸시 알림을 취소할 수 있습니다.
     */
    public static void cancelPush(Context context, int evtId) {
        try {
            Log.d("Adbrix_QA", "Cancel reserved push :: event Id = " + evtId);
            Intent intent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
            intent.setClass(context, AbxPushReceiver.class);

            // An intent with the same action, target class and request code matches the scheduled
            // one, because extras are ignored when pending intents are matched. CANCEL_CURRENT
            // also cancels the existing pending intent before am.cancel removes its alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, evtId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);

            // Push Evt table에서 해당 Row 삭제
            long result = PushSettings.deleteNotification(evtId);
            // A result of -1 from PushSettings is treated as a failed delete, which is only
            // logged; the alarm has already been cancelled by then.
            if (result == -1) {
                AbxLogger.log(context, "Adbrix_QA", "Failed to delete record form push evt table", Log.WARN, true);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller gets no sign that cancelling
            // failed.
            e.printStackTrace();
        }
    }

}
