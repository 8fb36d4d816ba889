/*
 * Builds and posts Android notifications for remote pushes and for local big-text, big-picture and
 * inbox pushes. loadNotificationDefaults fills the shared static map notificationParams from
 * NotificationSettings and the package info: priority, visibility, brand color, app name, small
 * icon and large icon. createBuilder reads that map with int casts, so the defaults must be loaded
 * before any show method runs, or unboxing a missing entry throws. Each show method reads its
 * payload, picks a title, text and style, and builds a launch intent that carries the payload. It
 * then hands everything to postNotification, which wraps the intent in a PendingIntent and
 * notifies under the given id. The remote and big-picture paths run inside a background runnable
 * because they may download bitmaps.
 */
package com.igaworks.v2.core.push.notification;

import abx.push.NotificationSettings;
import abx.push.PushUtils;

import com.igaworks.v2.core.push.PushController;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.v2.core.AdBrixRm;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;
import io.adbrix.sdk.utils.CommonUtils;
import io.adbrix.sdk.utils.HttpConnectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper: every member is static and the constructor is private. Background runnables
 * and calling threads all read the same notificationParams map.
 */
public class PushNotificationSender {

    // event ID for local notification
    private static int notificationIdCounter = 8751;

    // default notification settings
    private static Map<String, Object> notificationParams = new HashMap<>();

    /**
     * Load Notification Setting Defaults
     */
    public static void loadNotificationDefaults(Context context) {
        // Copied as-is from NotificationSettings. createBuilder later unboxes them, and it skips
        // setColor when "argb" is -1.
        notificationParams.put("priority", NotificationSettings.getPriority());
        notificationParams.put("visibility", NotificationSettings.getVisibility());
        notificationParams.put("argb", NotificationSettings.getArgb());

        // Name of a drawable resource; it is resolved to an id below, and an empty or null name
        // goes straight to the app icon fallback.
        String smallIconName = NotificationSettings.getSmallIconName();
        String appName = null;
        int smallIconId = 0;
        ApplicationInfo applicationInfo = null;

        // Looks up the app's own package. On NameNotFoundException applicationInfo stays null, so
        // "appName" is never put and the small icon falls back to 0.
        PackageManager packageManager = context.getPackageManager();
        try { applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0); }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        /* Application name { */
        if (applicationInfo != null) {
            // labelRes is the string resource id of the manifest label, or 0 when the label is not
            // a resource.
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is not a string resource, so the package manager's
            // label is used instead: the non-localized label, or else a name of the app.
            appName =
                    (stringId == 0) ? packageManager.getApplicationLabel(applicationInfo).toString() : context.getString(stringId);
            // Every show method uses this entry as the title when its payload has no title of its
            // own.
            notificationParams.put("appName", appName);
        }
        /* } */

        /* Small Icon {
         *  1. get small icon from path : /res/drawable
         *  2. Check application icon
         * } */
        if (!CommonUtils.isNullOrEmpty(smallIconName))
            smallIconId = context.getResources().getIdentifier(
                    smallIconName,
                    "drawable",
                    context.getPackageName()
            );
        // getIdentifier returns 0 when no drawable of that name exists, so only a positive id
        // counts as a custom icon. Otherwise the app's own icon id is used, or 0 when the package
        // info could not be read.
        if (smallIconId > 0) AbxLog.d("A custom small icon is set", true);
        else {
            AbxLog.d("A default small icon is set", true);
            if (applicationInfo != null) smallIconId = applicationInfo.icon;
        }
        // Always stored, even when it is 0, so the int cast in createBuilder has a value to unbox
        // after this method has run.
        notificationParams.put("smallIcon", smallIconId);

        /* Large Icon { */
        if (NotificationSettings.getLargeIconName() != null) {
            // Loaded once here and reused by every notification. Only a non-null bitmap is stored,
            // so a missing "large_icon" entry tells callers to skip setLargeIcon.
            Bitmap largeIcon = PushUtils.loadDrawableBitmap(context, NotificationSettings.getLargeIconName());

            AbxLog.d("large icon name : " + NotificationSettings.getLargeIconName(), true);
            if (largeIcon != null) notificationParams.put("large_icon", largeIcon);
            else AbxLog.d("Custom large icon is set!", true);
        }
        /* } */
    }

    /**
     * Reads the remote payload as a JSON string under "abx:gf:fcm". It returns early when that key
     * is missing or the API level is below 16 (JELLY_BEAN). All parsing, image downloads and
     * posting then happen in a background runnable.
     */
    public static void showRemotePush(final Context context,final Bundle pushBundle) {
        final String remotePushData = pushBundle.getString("abx:gf:fcm");

        if (remotePushData == null) {
            AbxLog.e("ERROR::Can't send push : There is no information of PUSH notification.", true);
            return;
        }

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + currentapiVersion + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }

        // push notification handling is processed background-thread has no order
        CoreWrapper.runInBackGroundWithoutOrder(new Runnable() {
            @Override
            public void run() {
                // Default values: an empty string means "not given", because every later check
                // uses isNullOrEmpty. A missing revision number stays -1 and a missing
                // notification_id stays 0. Sound and vibration default to on.
                AbxLog.d("Remote Notification Arrived ! ", true);
                // prepare default variables
                String body ="";
                String title = "";
                String imgUrl ="";
                String largeIconUrl = "";
                String bigContentTitle = "";
                String bigText ="";
                String summaryText ="";

                String campaignId = "";
                String actionId ="";
                String cycleTime = "";

                int campaignRevisionNumber = -1;
                int notificationId = 0;

                boolean genVibe = true;
                boolean genSound = true;

                Bitmap largeIconBitmap;
                Bitmap bigPictureBitmap = null;
                JSONObject receivedData;
                JSONObject remotePushDataAsJsonObject;

                // The raw string is handed to insertPushData before it is parsed, so even a
                // payload that is not valid JSON is stored before the runnable returns in the
                // catch.
                try {
                    // store received push data
                    CoreWrapper.insertPushData(remotePushData);
                    remotePushDataAsJsonObject = new JSONObject(remotePushData);
                } catch (Exception e) {
                    AbxLog.e("ERROR::Can't create JSON Object from received data", false);
                    return;
                }

                // A JSONException in this block, for example a non-numeric notification_id passed
                // to getInt, jumps to the catch at the end and no notification is posted.
                try {
                    if (PushUtils.hasNonNullValue(remotePushDataAsJsonObject, "abx:gf:campaign_id"))
                        campaignId = remotePushDataAsJsonObject.getString("abx:gf:campaign_id");

                    if (PushUtils.hasNonNullValue(remotePushDataAsJsonObject, "abx:gf:step_id"))
                        actionId = remotePushDataAsJsonObject.getString("abx:gf:step_id");

                    if (PushUtils.hasNonNullValue(remotePushDataAsJsonObject, "abx:gf:campaign_revision_no"))
                        campaignRevisionNumber = remotePushDataAsJsonObject.getInt("abx:gf:campaign_revision_no");

                    if (PushUtils.hasNonNullValue(remotePushDataAsJsonObject, "abx:gf:cycle_time"))
                        cycleTime = remotePushDataAsJsonObject.getString("abx:gf:cycle_time");

                    if (PushUtils.hasNonNullValue(remotePushDataAsJsonObject, "notification_id"))
                        notificationId = remotePushDataAsJsonObject.getInt("notification_id");

                    // Deduplication is keyed only on notification_id. A payload without it is
                    // checked as id 0.
                    if (PushController.getInstance().isDuplicated(notificationId)) {
                        AbxLog.d("Duplicated notification.. return", false);
                        return;
                    }
                    // collected campaign data, not used further
                    receivedData = new JSONObject();
                    receivedData.put("abx:gf:campaign_id", campaignId)
                            .put("abx:gf:step_id", actionId)
                            .put("abx:gf:campaign_revision_no", campaignRevisionNumber)
                            .put("abx:gf:cycle_time",cycleTime);

                    /* skip notification while in foreground if gen_while_run is false { */
                    if(remotePushDataAsJsonObject.has("gen_while_run"))
                        if(PushUtils.hasNonNullValue(remotePushDataAsJsonObject,"gen_while_run"))
                            if(remotePushDataAsJsonObject.get("gen_while_run") instanceof Boolean)
                                if(!remotePushDataAsJsonObject.getBoolean("gen_while_run"))
                                    if(CoreWrapper.inForeground())
                                        return;
                    /* } */

                    /* Check Notification Message from push data { */
                    if (remotePushDataAsJsonObject.has("custom_alert"))
                        if(PushUtils.hasNonNullValue(remotePushDataAsJsonObject, "custom_alert"))
                            if(remotePushDataAsJsonObject.get("custom_alert") instanceof JSONObject){

                                // custom_alert maps language codes to message objects. Without
                                // custom_alert, title and body stay empty and the notification is
                                // still posted, titled with the app name.
                                JSONObject pushMessage = (JSONObject) remotePushDataAsJsonObject.get("custom_alert");
                                // The lookup tries the full code first and then its first two
                                // characters. For example, if getLanguage returned "en_US", it
                                // tries "en_US" and then "en".
                                String currentLanguage = CommonUtils.getLanguage(context);
                                //default sent language
                                AbxLog.d("Notification setting default language : " + currentLanguage, false);

                                // pick the message for the current language, else fall back to alert
                                JSONObject langPushMessage;
                                if(pushMessage.has(currentLanguage))
                                    langPushMessage = pushMessage.getJSONObject(currentLanguage);
                                else if (pushMessage.has(currentLanguage.substring(0, 2)))
                                    langPushMessage = pushMessage.getJSONObject(currentLanguage.substring(0, 2));
                                else{

                                    // When neither language key matches, the top-level "alert"
                                    // must exist and be a JSON object. Otherwise the runnable
                                    // returns and nothing is shown.
                                    if(remotePushDataAsJsonObject.has("alert") == false)
                                        return;

                                    Object object = remotePushDataAsJsonObject.get("alert");
                                    if( object == null)
                                        return;

                                    // A string or JSONObject.NULL under "alert" fails this
                                    // instanceof check and ends the run.
                                    if( !(object instanceof JSONObject ) )
                                        return;

                                    // prepare default notification message
                                    langPushMessage = (JSONObject)object;
                                }

                                // Each field is copied only when present, non-null and non-empty.
                                // Otherwise the "" default from above stays, and later branches
                                // treat it as absent.
                                if(langPushMessage.has("title")
                                        && PushUtils.hasNonNullValue(langPushMessage,"title"))
                                    if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("title")))
                                        title = langPushMessage.getString("title");
                                if(langPushMessage.has("body")
                                        && PushUtils.hasNonNullValue(langPushMessage,"body"))
                                    if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("body")))
                                        body = langPushMessage.getString("body");

                                if(langPushMessage.has("big_text_title")
                                        && PushUtils.hasNonNullValue(langPushMessage,"big_text_title"))
                                    if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("big_text_title")))
                                        bigContentTitle = langPushMessage.getString("big_text_title");

                                if(langPushMessage.has("big_text_body")
                                        && PushUtils.hasNonNullValue(langPushMessage,"big_text_body"))
                                    if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("big_text_body")))
                                        bigText = langPushMessage.getString("big_text_body");

                                if(langPushMessage.has("img")
                                        && PushUtils.hasNonNullValue(langPushMessage,"img"))
                                    if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("img")))
                                        imgUrl = langPushMessage.getString("img");

                                if(langPushMessage.has("summary_text")
                                        && PushUtils.hasNonNullValue(langPushMessage,"summary_text"))
                                    if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("summary_text")))
                                        summaryText = langPushMessage.getString("summary_text");

                                // large_icon holds a URL that is downloaded further down, not a
                                // resource name.
                                if(PushUtils.hasNonNullValue(langPushMessage, "large_icon"))
                                    if(langPushMessage.has("large_icon"))
                                        if(!CommonUtils.isNullOrEmpty(langPushMessage.getString("large_icon")))
                                            largeIconUrl = langPushMessage.getString("large_icon");
                            }


                    // Only real JSON booleans are honored. A string such as "false" leaves the
                    // default true in place.
                    Object genVibeValue;
                    if(remotePushDataAsJsonObject.has("gen_vibe"))
                        if((genVibeValue = remotePushDataAsJsonObject.get("gen_vibe")) instanceof Boolean)
                            genVibe = (Boolean) genVibeValue;

                    Object genSoundValue;
                    if(remotePushDataAsJsonObject.has("gen_sound"))
                        if((genSoundValue = remotePushDataAsJsonObject.get("gen_sound")) instanceof Boolean)
                            genSound = (Boolean) genSoundValue;

                    /* Title of Push notification { */
                    if(CommonUtils.isNullOrEmpty(title))
                        title = (String)notificationParams.get("appName");
                    /* } */

                    Notification.Builder nb = PushNotificationSender.buildNotification(context,title, body);

                    /* Large icon { */
                    if(!CommonUtils.isNullOrEmpty(largeIconUrl)){
                        // A payload large-icon URL takes precedence over the default bitmap.
                        // Because of the else-if, a failed download (null) leaves the notification
                        // with no large icon, even when a default exists.
                        largeIconBitmap = HttpConnectionUtils.getBitmapFromURL(largeIconUrl,0);
                        if(largeIconBitmap != null)
                            nb.setLargeIcon(largeIconBitmap);
                    }else if(PushNotificationSender.getNotificationParams().get("large_icon") != null)
                        nb.setLargeIcon((Bitmap)PushNotificationSender.getNotificationParams().get("large_icon"));
                    /* } */

                    /* Big picture {
                     *  big picture has priority over big text
                     * } */
                    if(!CommonUtils.isNullOrEmpty(imgUrl))
                        bigPictureBitmap = HttpConnectionUtils.getBitmapFromURL(imgUrl,0);

                    // The big picture wins over big text. If both img and big_text_body are given
                    // and the download succeeds, BigPictureStyle is used and bigText is dropped.
                    // If the download fails, the big text branch runs instead.
                    if(bigPictureBitmap != null) {
                        Notification.BigPictureStyle bps = new Notification.BigPictureStyle();

                        // The picture style falls back to the plain title. The big text branch
                        // below does not set a big title in that case, so the builder's own
                        // content title shows.
                        if(!CommonUtils.isNullOrEmpty(bigContentTitle))
                            bps.setBigContentTitle(bigContentTitle);
                        else
                            bps.setBigContentTitle(title);

                        if(!CommonUtils.isNullOrEmpty(summaryText))
                            bps.setSummaryText(summaryText);

                        bps.bigPicture(bigPictureBitmap);
                        nb.setStyle(bps);
                    } else if(!CommonUtils.isNullOrEmpty(bigText)) {
                        // Only the big text is rendered as HTML on this path. Title, body, big
                        // title and summary are passed as raw strings.
                        CharSequence message = PushUtils.fromHtml(bigText);
                        Notification.BigTextStyle big = new Notification.BigTextStyle();
                        big.bigText(message);

                        if(!CommonUtils.isNullOrEmpty(bigContentTitle))
                            big.setBigContentTitle(bigContentTitle);

                        if(!CommonUtils.isNullOrEmpty(summaryText))
                            big.setSummaryText(summaryText);

                        nb.setStyle(big);
                    }
                    /* } */

                    /* set Extras { */
                    Bundle bd = new Bundle();
                    // The whole raw payload rides along in the click intent, so the launched
                    // activity can read it under "remote_push_data".
                    bd.putString("remote_push_data",remotePushData);

                    Intent startNotificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the launch
                    // activity. NEW_TASK is added because the intent starts from a PendingIntent
                    // rather than from an activity.
                    startNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // This action marks a remote-push open. Local pushes use
                    // LOCAL_PUSH_OPEN_CLICKED and buttons use PUSH_BUTTON_CLICKED, so the
                    // receiving side can tell them apart.
                    startNotificationIntent.setAction("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED");
                    startNotificationIntent.putExtras(bd);
                    /* } */

                    PushNotificationSender.showNotification(
                            context,
                            notificationId,
                            startNotificationIntent,
                            nb,
                            genSound,
                            genVibe);

                } catch (JSONException e) {
                    // Any JSON failure after parsing ends the run with only a stack trace, and
                    // nothing is posted.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, since no download is needed. It shows the notification when
     * "alwaysIsShown" is true (the default when the key is absent) or when the app is not in the
     * foreground. With alwaysIsShown=false and the app in front, nothing happens.
     */
    public static void showBigTextPush(Context context, Bundle pushBundle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }

        if (pushBundle.getBoolean("alwaysIsShown", true)
                || !CoreWrapper.inForeground()) {
            // The properties arrive as a JSON string under "bigPushProperties". Without it there
            // is nothing to build.
            if (pushBundle.getString("bigPushProperties") == null) {
                AbxLog.d("ERROR :: Properties of notification = null", false);
                return;
            }

            String title, bigContentTitle, bigText, summaryText, contentText;
            int eventId;

            JSONObject pushExtra;
            AdBrixRm.BigTextPushProperties bigTextPushProperties;
            // When the string is not valid JSON, a default-constructed properties object is used
            // and the method carries on instead of returning.
            try  {
                pushExtra = new JSONObject(pushBundle.getString("bigPushProperties"));
                bigTextPushProperties = AdBrixRm.BigTextPushProperties.fromJSONObject(pushExtra);
            } catch (JSONException e) {
                e.printStackTrace();
                bigTextPushProperties = new AdBrixRm.BigTextPushProperties();
            }

            bigContentTitle = bigTextPushProperties.getBigContentTitle();
            bigText = bigTextPushProperties.getBigText();
            summaryText = bigTextPushProperties.getSummaryText();
            contentText = bigTextPushProperties.getContentText();
            title = bigTextPushProperties.getTitle();
            // eventId serves as both the notification id and the PendingIntent request code.
            // Posting a second push with the same eventId replaces the first notification.
            eventId = bigTextPushProperties.getEventId();

            if( CommonUtils.isNullOrEmpty(title) )
                title = (String)notificationParams.get("appName");

            // Uses createBuilder directly. The background paths use the public buildNotification
            // wrapper, which does the same thing.
            Notification.Builder nb = createBuilder(context, title, contentText);
            /* Large Icon { */
            Bitmap largeIcon = (Bitmap) notificationParams.get("large_icon");
            if (largeIcon != null)
                nb.setLargeIcon(largeIcon);
            /* } */

            /* Right string, summary text, big text {
             *
             * If bigContentTitle is null then set as title
             * } */
            Notification.BigTextStyle big = new Notification.BigTextStyle();
            // Unlike the remote path, the big text, big title and summary all go through fromHtml
            // here.
            if (!CommonUtils.isNullOrEmpty(bigText)) {
                CharSequence message = PushUtils.fromHtml(bigText);
                big.bigText(message);
            }
            // An empty big title falls back to the notification title, so the expanded view always
            // has a heading.
            if (!CommonUtils.isNullOrEmpty(bigContentTitle)) {
                big.setBigContentTitle(PushUtils.fromHtml(bigContentTitle));
            } else {
                big.setBigContentTitle(PushUtils.fromHtml(title));
            }
            if (!CommonUtils.isNullOrEmpty(summaryText))
                big.setSummaryText(PushUtils.fromHtml(summaryText));
            nb.setStyle(big);
            /* } */

            /* set Extras { */
            Bundle bd = new Bundle();
            // Only the original properties JSON string is forwarded, under the same key it arrived
            // with.
            bd.putString("bigPushProperties", pushBundle.getString("bigPushProperties"));
            /* } */

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Local pushes get NEW_TASK only, without the SINGLE_TOP and CLEAR_TOP flags that the
            // remote and inbox paths set.
            intent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
            intent.putExtras(bd);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Sound and vibration are always requested for local big-text pushes.
            postNotification(context, eventId, intent, nb, true, true);
        }
    }

    /**
     * The API check happens on the caller's thread. The foreground check and the possible banner
     * download run later, inside the background runnable, so foreground state is read at run time.
     */
    public static void showBigPicturePush(final Context context, final Bundle pushBundle){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
            CoreWrapper.runInBackGroundWithoutOrder(new Runnable() {

                @Override
                public void run() {

                    if (pushBundle.getBoolean("alwaysIsShown", true)
                        || !CoreWrapper.inForeground()) {
                        // Mirrors showBigTextPush, but reads its properties from
                        // "bigPictureProperties".
                        if (pushBundle.getString("bigPictureProperties") == null) {
                            AbxLog.d("ERROR :: Properties of notification = null", false);
                            return;
                        }

                        String bigContentTitle, summaryText, bigPictureUrl, contentText, title;
                        int eventId, resourceId;

                        JSONObject pushExtra;
                        Bitmap bigPictureBitmap;
                        AdBrixRm.BigPicturePushProperties bigPicturePushProperties;
                        try  {
                            pushExtra = new JSONObject(pushBundle.getString("bigPictureProperties"));
                            // On a parse failure, a default-constructed properties object is used
                            // and the notification is still built.
                            bigPicturePushProperties = AdBrixRm.BigPicturePushProperties.fromJSONObject(pushExtra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            bigPicturePushProperties = new AdBrixRm.BigPicturePushProperties();
                        }

                        contentText = bigPicturePushProperties.getContentText();
                        bigContentTitle = bigPicturePushProperties.getBigContentTitle();
                        summaryText = bigPicturePushProperties.getSummaryText();
                        bigPictureUrl = bigPicturePushProperties.getBigPictureUrl();
                        eventId = bigPicturePushProperties.getEventId();
                        resourceId = bigPicturePushProperties.getResourceId();
                        title = bigPicturePushProperties.getTitle();

                        if (CommonUtils.isNullOrEmpty(title))
                            title = (String)notificationParams.get("appName");

                        // Set banner image
                        bigPictureBitmap = null;
                        // A non-zero raw resource id wins over the URL. If both are set, the
                        // bitmap is loaded from the raw resource and nothing is downloaded.
                        if (resourceId != 0) {
                            bigPictureBitmap = PushUtils.loadRawBitmap(context, resourceId);
                        } else if (!bigPictureUrl.isEmpty()) {
                            bigPictureBitmap = HttpConnectionUtils.getBitmapFromURL(bigPictureUrl, 0);
                        }

                        Notification.Builder nb = PushNotificationSender.buildNotification(context, title, contentText);

                        /* Large Icon { */
                        Bitmap largeIcon = (Bitmap) PushNotificationSender.getNotificationParams().get("large_icon");
                        if (largeIcon != null)
                            nb.setLargeIcon(largeIcon);
                        /* } */

                        /* Big Content Title, summary text, big picture {
                         *
                         * If bigContentTitle is empty, title is used
                         * } */
                        Notification.BigPictureStyle bps = new Notification.BigPictureStyle();
                        // When neither source yields a bitmap, the picture style is still applied
                        // with only its titles and summary.
                        if(bigPictureBitmap != null)
                            bps.bigPicture(bigPictureBitmap);
                        if (!CommonUtils.isNullOrEmpty(bigContentTitle))
                            bps.setBigContentTitle(PushUtils.fromHtml(bigContentTitle));
                        else
                            bps.setBigContentTitle(PushUtils.fromHtml(title));
                        if(!CommonUtils.isNullOrEmpty(summaryText))
                            bps.setSummaryText(PushUtils.fromHtml(summaryText));
                        nb.setStyle(bps);
                        /* } */

                        /* set Extras if push opened { */
                        Bundle bd = new Bundle();
                        // The properties string is passed back unchanged so the opened activity
                        // can read the push it came from.
                        bd.putString("bigPictureProperties", pushBundle.getString("bigPictureProperties"));
                        /* } */

                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        intent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
                        intent.putExtras(bd);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Sound and vibration are always requested here, and the notification id
                        // comes from the properties' eventId.
                        PushNotificationSender.postNotification(context, eventId, intent, nb, true, true);
                    }
                }
            });
        } else {
            AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
        }
    }

    /**
     * Adds one action per element of buttons and returns the same builder, or null below API 16.
     * Each action fires a broadcast PendingIntent whose request code is the button's index, so
     * every index gets its own PendingIntent.
     */
    private static Notification.Builder addPushButtons(Context context, Notification.Builder notificationBuilder, JSONArray buttons){
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        if(apiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is "+apiVersion+". Should Be higher than "+Build.VERSION_CODES.JELLY_BEAN, true);
            return null;
        }
        PendingIntent buttonIntent;
        Intent buttonClickServiceIntent;

        // A JSONException inside one button skips only that button, through the catch and continue
        // below.
        for(int i = 0;i < buttons.length();i++) {
            try {
                String buttonImgUrl = "";
                String title = "";
                String buttonDeepLinkUrl = "";
                JSONObject buttonProperties = (JSONObject) buttons.get(i);

                // Each optional key is guarded by has(), because getString throws for a missing
                // key.
                if (buttonProperties.has("title"))
                    if (buttonProperties.getString("title") != null)
                        title = buttonProperties.getString("title");
                if (buttonProperties.has("buttonDeepLinkUrl")) {
                    if (buttonProperties.getString("buttonDeepLinkUrl") != null) {
                        buttonDeepLinkUrl = buttonProperties.getString("buttonDeepLinkUrl");
                    }
                }

                // By default the button targets the app's launch intent. A non-empty deep link
                // replaces it with an explicit intent to AbxPushReceiver that carries the link as
                // an extra.
                buttonClickServiceIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                if(!CommonUtils.isNullOrEmpty(buttonDeepLinkUrl)) {
                    buttonClickServiceIntent = new Intent(context, AbxPushReceiver.class);
                    Bundle extras = new Bundle();
                    extras.putString("buttonDeepLinkUrl", buttonDeepLinkUrl);
                    buttonClickServiceIntent.putExtras(extras);
                    AbxLog.d("Forwarding to specific URL using browser : " + Uri.parse(buttonDeepLinkUrl), false);
                }

                // The same action string is set whichever intent was chosen, so clicks can be told
                // apart from notification opens.
                if(buttonClickServiceIntent != null)
                    buttonClickServiceIntent.setAction("com.igaworks.v2.core.pushServiceImplement.PUSH_BUTTON_CLICKED");
                // The request code is the loop index. Button 0 and button 1 therefore get separate
                // PendingIntents and cannot overwrite each other's extras.
                buttonIntent = PendingIntent.getBroadcast(context,
                        i,
                        buttonClickServiceIntent,
                        PushUtils.getPendingIntentFlags(context));

                // "buttonImg" is read without a has() check, so a button without it throws here
                // and is skipped. Appending to "" simply yields the fetched string.
                buttonImgUrl += buttonProperties.getString("buttonImg");
                Bitmap btnIcon = HttpConnectionUtils.getBitmapFromURL(buttonImgUrl, 0);

                // The ImageView supplies an id. That id is the int the action receives as its icon
                // value, and the downloaded bitmap is set only on the view.
                ImageView btnView = new ImageView(context);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // generateViewId exists from API 17. Earlier versions draw a random id from 0
                    // to 9999.
                    btnView.setId(View.generateViewId());
                } else {
                    btnView.setId((int) (10000 * Math.random()));
                }
                btnView.setImageBitmap(btnIcon);

                // Notification.Action.Builder needs API 20 (KITKAT_WATCH). Older versions use the
                // three-argument addAction.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                    notificationBuilder.addAction(new Notification.Action.Builder(
                            btnView.getId(),
                            title,
                            buttonIntent
                    ).build());
                } else {
                    notificationBuilder.addAction(btnView.getId(),
                            title,
                            buttonIntent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
        }
        return notificationBuilder;
    }

    /**
     * Cancels all of the app's notifications, then posts one inbox-style summary of the reserved
     * pushes returned for event 1. Because of the cancel, the summary replaces whatever this app
     * was showing.
     */
    public static void showInboxPush(Context context){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is "+Build.VERSION.SDK_INT+". Should Be higher than "+Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A failure to cancel is only printed, and the summary is still posted.
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // May be null. The loop bound below treats null as zero entries.
        JSONArray preparedPushes = NotificationSettings.getReservedPushesByEvent(1);
        String firstLine ="";
        String contentTitle = NotificationSettings.getStackingContentTitle();
        String contentText = NotificationSettings.getStackingContentText();
        String bigContentTitle = NotificationSettings.getStackingBigContentTitle();
        String bigContentSummaryText = NotificationSettings.getStackingBigContentSummaryText();
        boolean useTitle = NotificationSettings.isUseTitleForStacking();
        Bitmap largeIcon = (Bitmap) notificationParams.get("large_icon");

        // The first line is the configured stacking title. Otherwise it is the map's "title"
        // entry, converted through fromHtml to plain text.
        if(CommonUtils.isNullOrEmpty(contentTitle))
            firstLine = PushUtils.fromHtml((String)notificationParams.get("title")).toString();
        else
            firstLine = contentTitle;

        // A null content text becomes "" before reaching the builder.
        if(CommonUtils.isNullOrEmpty(contentText))
            contentText = "";

        Notification.Builder builder = createBuilder(context, firstLine, contentText);

        /* Large icon { */
        if(largeIcon != null)
            builder.setLargeIcon(largeIcon);
        /* } */

        /* Inbox settings {
         * Adds lines from preparedPushes (title or content, by useTitle), stopping after index 5
         * Big content title : bigContentTitle, else firstLine, else stored title
         * } */
        Notification.InboxStyle inbox = new Notification.InboxStyle();

        // Big title order: the configured stacking big title, then firstLine, then the map's
        // "title" entry.
        if(!CommonUtils.isNullOrEmpty(bigContentTitle))
            inbox.setBigContentTitle(PushUtils.fromHtml(bigContentTitle));
        else if(!CommonUtils.isNullOrEmpty(firstLine))
            inbox.setBigContentTitle(PushUtils.fromHtml(firstLine));
        else
            inbox.setBigContentTitle(PushUtils.fromHtml((String)notificationParams.get("title")));

        try {
            // Each reserved entry must have "title" or "content", depending on useTitle. A missing
            // key throws and stops the loop, but the lines already added stay.
            for(int i = 0; i < (preparedPushes != null ? preparedPushes.length() : 0); i++) {
                if(useTitle)
                    inbox.addLine(PushUtils.fromHtml(preparedPushes.getJSONObject(i).getString("title")));
                else
                    inbox.addLine(PushUtils.fromHtml(preparedPushes.getJSONObject(i).getString("content")));

                if(i > 4) break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The summary text is used as-is, without fromHtml, unlike the other inbox strings.
        if(!CommonUtils.isNullOrEmpty(bigContentSummaryText))
            inbox.setSummaryText(bigContentSummaryText);

        builder.setStyle(inbox);
        /* } */

        notificationIdCounter++;
        // The counter was just incremented, so this post gets an id no earlier inbox post used.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(intent != null)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sound and vibration are always requested for the inbox summary.
        postNotification(context, notificationIdCounter, intent, builder,true,true);
    }

    /**
     * Creates a channel with a fixed id on Android 8.0 (API 26) and later, and does nothing below
     * that. Calling it again with the same id does not create a second channel.
     */
    public static void createNotificationChannel(Context context, String channelName, String channelDescription, int importance, boolean vibrateEnable) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            AbxLog.d("createNotificationChannel: not supported ",false);
            return;
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("com.igaworks.v2.core.pushservice", channelName, importance);
        notificationChannel.setDescription(channelDescription);

        // default notification sound
        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
        );

        // On API 26+, the channel's vibration and sound settings govern delivery, rather than the
        // defaults bits set in postNotification.
        notificationChannel.enableVibration(vibrateEnable);
        notificationChannel.setImportance(importance);
        notificationManager.createNotificationChannel(notificationChannel);
        AbxLog.d("Creating channel is finished!", true);
    }

    /**
     * Reads the small icon, color and priority from notificationParams with int casts, so
     * loadNotificationDefaults must have run first. It returns null below API 16.
     */
    private static Notification.Builder createBuilder(Context context ,String title, String contentText) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + currentapiVersion + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return null;
        }

        int smallIconId = (int) notificationParams.get("smallIcon");
        int argb = (int) notificationParams.get("argb");
        int priority = (int) notificationParams.get("priority");

        // PushUtils creates the builder instance. The common fields are then applied to every
        // notification this class posts.
        Notification.Builder nb = PushUtils.createNotificationBuilder(context);
        nb.setContentTitle(title)
                .setContentText(contentText)
                .setPriority(priority)
                .setSmallIcon(smallIconId);

        // Lock-screen visibility exists only from API 21 (LOLLIPOP), so older versions skip it.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setVisibility((int) notificationParams.get("visibility"));
        }

        // An argb of -1 skips setColor, leaving the system's default accent color.
        if (argb != -1) {
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // A failure here is only logged, and the builder is returned without a color.
                    nb.setColor(argb);
                    AbxLog.d("Use custom brand color. Color code: " + Integer.toHexString(argb),false);
                } catch (Exception e) {
                    AbxLog.e("Notification.Builder issue: ", e, false);
                }
            }
        }

        return nb;
    }

    /**
     * eventId is both the PendingIntent request code and the notification id. Posting twice with
     * one id replaces the earlier notification in the shade.
     */
    private static void postNotification(Context context, int eventId, Intent notificationIntent, Notification.Builder notificationBuilder, boolean genSound, boolean genVibe) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
            return;
        }

        PendingIntent intent = PendingIntent.getActivity(
                context,
                eventId,
                notificationIntent,
                PushUtils.getPendingIntentFlags(context));
        // Tapping the notification fires this PendingIntent, which starts the activity of the
        // given intent.
        notificationBuilder.setContentIntent(intent);

        Notification notification = notificationBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The default sound and vibration bits are set only when requested. Below API 26 they
        // decide the alert, and on API 26+ the channel settings apply instead.
        if(genSound)
            notification.defaults |= Notification.DEFAULT_SOUND;
        if(genVibe)
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The NotificationManager shows the built notification under eventId.
        notificationManager.notify(eventId, notification);
    }

    /**
     * Returns the live static map itself, so any change a caller makes is seen by every later
     * builder and show method.
     */
    public static Map getNotificationParams() {
        return notificationParams;
    }

    /**
     * Public entry to createBuilder for the background paths, with the same null return below API
     * 16.
     */
    public static Notification.Builder buildNotification(Context context, String title, String text) {
        return createBuilder(context, title, text);
    }

    /**
     * Public entry to postNotification. The remote path uses it with its own sound and vibration
     * flags.
     */
    public static void showNotification(Context context, int notificationId, Intent notificationIntent, Notification.Builder nb, boolean sound, boolean vibrate) {
        postNotification(context, notificationId, notificationIntent, nb, sound, vibrate);
    }

    /**
     * Private so the class cannot be instantiated; it is used only through its static methods.
     */
    private PushNotificationSender() {
    }

}
