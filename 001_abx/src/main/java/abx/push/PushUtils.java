/*
 * Static helpers used by the push code. They load bitmaps from app resources, turn a Bundle into
 * JSON, scale sizes against a 720x1280 portrait reference screen, convert objects to and from Java
 * serialization bytes, and check Android versions. getTargetSdkVersion feeds both
 * getPendingIntentFlags and setAlarm, which ClientPushBridge uses together to create and schedule
 * its broadcast alarms. Several helpers catch their own exceptions and return null, false, 0 or a
 * partial result instead of throwing.
 */
package abx.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import io.adbrix.sdk.component.AbxLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push utility methods.
 * Provides resource loading, bitmap helpers, serialization,
 * and other push-related utilities.
 */
public class PushUtils
{
    /**
     * Reference portrait screen size; the scaling helpers divide the real portrait width or height
     * by these.
     */
    private static final float BASE_WIDTH = 720f;
    private static final float BASE_HEIGHT = 1280f;
    public static int initWaitCount = 1;

    private PushUtils() {}

    /**
     * Resolves name as a drawable in the app's own package and decodes it. A null context, a null
     * or empty name, an unknown resource or any exception gives null.
     */
    public static Bitmap loadDrawableBitmap(Context context, String name)
    {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        if (context == null) return null;
        try {
            if (name == null || name.equals("")) {
                return null;
            }
            if (name.contains(".")) {
                String originalName = name;
                // Cuts at the last dot, since resource lookups take names without extensions;
                // icon.png becomes icon and a.b.png becomes a.b.
                name = name.substring(0, name.lastIndexOf("."));
                AbxLog.d("getImageResource file name: " + originalName + " --> " + name, true);
            }
            int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resourceId <= 0) {
                return null;
            }
            inputStream = context.getResources().openRawResource(resourceId);
            // decodeStream returns null when the data is not an image, and that null is what the
            // method returns.
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception ex) {
            return null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Copies each non-null bundle value into a JSON object. The deep_link_json string is parsed
     * into a nested object; if parsing fails, the error is logged and that key is left out. A
     * JSONException from put stops the loop, and the keys added so far are returned.
     */
    public static JSONObject bundleToJson(Bundle bundle)
    {
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = bundle.keySet();

        try {
            for (String key : keys) {
                final Object object = bundle.get(key);
                if (object != null && key.equals("deep_link_json")) {
                    try {
                        jsonObject.put(key, new JSONObject((String) object));
                    } catch (Exception e) {
                        AbxLog.d("ERROR:: Invaild deeplink Json", true);
                    }
                    continue;
                }
                if (object != null) {
                    jsonObject.put(key, bundle.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Decodes a raw resource by id. An id of zero or below only logs a warning and gives null; a
     * lookup or decode error is logged and also gives null.
     */
    public static Bitmap loadRawBitmap(Context context, int resourceId)
    {
        if (resourceId > 0)
        {
            try
            {
                InputStream inputStream = context.getResources().openRawResource(resourceId);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ioException)
                    {
                        AbxLog.e("get image resource fail: ", ioException, true);
                    }
                }
                return bitmap;
            }
            catch (Exception exception)
            {
                AbxLog.e("Exception : Can't get a image.. id = " + resourceId, exception, true);
                return null;
            }
        }
        AbxLog.w("ERROR : Can't get a image.. id = " + resourceId, true);
        return null;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html)
    {
        // FROM_HTML_MODE_LEGACY on N and later keeps the parsing of the single-argument call used
        // below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Scales value by the ratio of the portrait width to 720. Because hRatio is set to wRatio
     * whenever they differ, useWidth does not change the result. The scaled size is at least 1.5
     * and is then truncated. On a 1080x1920 portrait screen wRatio is 1.5, so 10 gives 15, while 0
     * is clamped to 1.5 and returns 1.
     */
    public static int dpToPixels(Context context, int value, boolean useWidth)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Landscape swaps width and height so the ratios always compare against the portrait
        // reference.
        boolean isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape)
        {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }

        float wRatio = screenWidth / BASE_WIDTH;
        float hRatio =  screenHeight / BASE_HEIGHT;

        // Differing ratios fall back to the width ratio
        if (hRatio != wRatio) {
            hRatio = wRatio;
        }

        float ratio;
        if(useWidth) {
            ratio = value * wRatio;
        } else {
            ratio = value * hRatio;
        }
        if (ratio < 1.5f) ratio = 1.5f;
        // With COMPLEX_UNIT_PX, applyDimension returns the value as is, so this step only
        // truncates the float to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ratio,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Same portrait-based scaling as dpToPixels, but with no 1.5 floor, and the height branch uses
     * the height ratio.
     */
    public static int scaleForScreen(Context context, int value, boolean useWidth)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        boolean isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape)
        {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }

        if(useWidth) {
            // value * screenWidth is integer math before the float division. For example,
            // 100 * 1080 / 720 gives 150. The result is truncated toward zero.
            return (int) (value * screenWidth / BASE_WIDTH);
        } else {
            // For example, 100 on a 1920-high portrait screen gives 100 * 1920 / 1280 = 150.
            return (int) (value * screenHeight / BASE_HEIGHT);
        }
    }

    /**
     * Reads one object from Java serialization bytes. A missing class or stream error is printed
     * and null is returned, so null can mean either a failure or a stored null.
     */
    public static Object deserialize(byte[] bytes){
        ObjectInput in = null;
        Object obj = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            obj = in.readObject();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if(in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Returns the serialized bytes, or null when writing fails, such as for an object that isn't
     * Serializable.
     */
    public static byte[] serialize(Object object)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // Pushes the stream's buffered data into bos; without it, toByteArray could miss the
            // tail of the object.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * True only when the key exists and its value isn't JSONObject.NULL; a missing key or a JSON
     * null gives false.
     */
    public static boolean hasNonNullValue(JSONObject jsonObject, String key){
        boolean containsAndValueNotNull = false;
        try{
            if(!jsonObject.has(key))
                return false;
            containsAndValueNotNull = JSONObject.NULL != jsonObject.get(key);
        }catch(JSONException exception){
            exception.printStackTrace();
        }
        return containsAndValueNotNull;
    }

    /**
     * From Android O a builder needs a channel id, and this fixed id is used; a notification
     * posted to a channel that has not been created is not shown. Older versions use the
     * constructor without a channel.
     */
    @SuppressWarnings("deprecation")
    public static Notification.Builder createNotificationBuilder(Context context){
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "com.igaworks.v2.core.pushservice");
        }else{
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    /**
     * Apps targeting S or later must state PendingIntent mutability, so FLAG_IMMUTABLE is added
     * there. FLAG_UPDATE_CURRENT is always set, so an existing matching PendingIntent takes the
     * new extras instead of keeping the old ones.
     */
    public static int getPendingIntentFlags(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = getTargetSdkVersion(context);
            if(targetSdkVersion >= Build.VERSION_CODES.S) {
                return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }else{
                return PendingIntent.FLAG_UPDATE_CURRENT;
            }
        }else{
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Returns the app's targetSdkVersion, or 0 if the package can't be found, which the S checks
     * in the callers treat as an older target.
     */
    public static int getTargetSdkVersion(Context context){
        int targetSdkVersion = 0;
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        try {
            final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                targetSdkVersion = info.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * On M and later both branches call setAndAllowWhileIdle, which can fire during Doze but may
     * arrive later than asked. KitKat up to L uses setExact, and earlier versions use set.
     */
    public static void setAlarm(Context context, int alarmType, long triggerAtTime, PendingIntent operation) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(getTargetSdkVersion(context) >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(alarmType, triggerAtTime, operation);
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(alarmType, triggerAtTime, operation);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(alarmType, triggerAtTime, operation);
        } else {
            am.set(alarmType, triggerAtTime, operation);
        }
    }
}
