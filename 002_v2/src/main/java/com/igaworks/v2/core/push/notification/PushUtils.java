/*
 * Static helpers for push notification code. They load drawables as Bitmaps by resource name or
 * id, fetch a Bitmap over HTTP, turn a Bundle into a JSONObject, render HTML text, scale pixel
 * sizes from a 720x1280 portrait design to the current screen, and round-trip objects through Java
 * serialization. The methods share no state and do not call each other. Most failures are logged
 * or printed and turned into null or false instead of being thrown.
 */
package com.igaworks.v2.core.push.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /**
     * Reference design size in portrait pixels; both scaling methods divide device dimensions by
     * these.
     */
    private static final float DESIGN_WIDTH = 720.0F;
    private static final float DESIGN_HEIGHT = 1280.0F;

    public static int initWaitCount = 1;

    public static Bitmap getImageResourceByName(Context context, String drawableId) {
        if (context == null) {
            return null;
        }
        if (drawableId == null || drawableId.equals("")) {
            return null;
        }
        try {
            int res;
            String resourceName;

            // Resource lookup takes names without a file extension. Only the last dot is cut, so
            // "icon.png" becomes "icon" and "a.b.png" becomes "a.b".
            if (drawableId.contains(".")) {
                resourceName = drawableId.substring(0, drawableId.lastIndexOf("."));
                Log.d("Adbrix_QA",
                        "getImageResource file name: " + drawableId + " --> "
                                + resourceName);
            } else {
                resourceName = drawableId;
            }

            res = context.getResources().getIdentifier(resourceName, "drawable",
                    context.getPackageName());

            // getIdentifier returns 0 when no drawable has that name, so a missing name returns
            // null before openRawResource could throw.
            if (res <= 0) {
                return null;
            }

            InputStream is = context.getResources().openRawResource(res);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bundle의 값들을 json으로 만들어준다. deep_link_json 값은 JSONObject로 변환한다.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject resultObj = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                // Only the deep_link_json value is parsed into a nested JSONObject. A non-String
                // value fails the cast and invalid JSON fails the parse; the inner catch handles
                // both, so only that key is dropped and the loop goes on. Null values are skipped
                // for every key.
                if (obj != null && key.equals("deep_link_json")) {
                    try {
                        JSONObject objFromServer = new JSONObject((String) obj);
                        resultObj.put(key, objFromServer);
                    } catch (Exception e) {
                        Log.d("Adbrix_QA", "ERROR:: Invaild deeplink Json");
                    }
                } else {
                    if (obj != null)
                        resultObj.put(key, bundle.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * 리소스의 id로 불러오기.
     */
    public static Bitmap getImageResourceById(Context context, int id) {

        // Ids of zero or below are rejected without touching resources. Other failures, including
        // a null context, are caught below and also return null.
        if (id <= 0) {
            Log.w("Adbrix_QA", "ERROR : Can't get a image.. id = " + id);
            return null;
        }

        Bitmap bitmap = null;
        InputStream is = null;

        try {
            is = context.getResources().openRawResource(id);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.e("Adbrix_QA",
                    "Exception : Can't get a image.. id = " + id + " msg : "
                            + e.getMessage());
            return null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e1) {
                    Log.e("Adbrix_QA",
                            "Exception : get image resource : " + e1.getMessage());
                }
        }

        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static Spanned parseHtml(String htmlText) {
        // The flag overload exists from API 24. FROM_HTML_MODE_LEGACY keeps the output of the
        // older one-argument call used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlText);
        }
    }

    /**
     * Returns null if the URL, the connection or the read fails, and also when the response body
     * cannot be decoded as an image.
     */
    public static Bitmap downloadBitmap(String inetPath) {
        Bitmap bitmap = null;
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(inetPath);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();

            in = urlConn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            // doOutput is never enabled, so getOutputStream is expected to throw ProtocolException
            // here. The empty catch absorbs it so the rest of the cleanup still runs.
            if (urlConn != null) {
                try {
                    out = urlConn.getOutputStream();
                    if (out != null)
                        out.close();
                } catch (Exception e) {
                }
                try {
                    // getErrorStream is null unless the server sent an error body. Closing it
                    // before disconnect releases that body.
                    InputStream errorStream = urlConn.getErrorStream();
                    if (errorStream != null)
                        errorStream.close();
                } catch (Exception e) {
                }
                urlConn.disconnect();
            }
        }
        return bitmap;
    }


    /**
     * 디자인 시안(720x1280) 대비 가로 비율로 스케일한 픽셀 값을 반환한다. 최소값은 1.5.
     */
    public static int getScaledPixelsClamped(Context context, int width, boolean isX) {

        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;

        float designScaleX;
        float designScaleY;

        float scale;

        // In landscape the dimensions are swapped to match the portrait design. A 1920x1080
        // landscape screen is treated as 1080 wide and 1920 tall.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            deviceHeight = context.getResources().getDisplayMetrics().widthPixels;
        }


        designScaleX = (float) deviceWidth / DESIGN_WIDTH;
        designScaleY = (float) deviceHeight / DESIGN_HEIGHT;

        // Both branches leave scale equal to designScaleX. When the two scales differ X is picked,
        // and when they are equal Y has the same value.
        if (designScaleX != designScaleY) {
            scale = designScaleX;

        } else {
            scale = designScaleY;
        }

        float scaledWidth;
        if (isX) {
            // Example on a 1080-wide portrait screen: designScaleX is 1080/720 = 1.5, so a width
            // of 40 becomes 60.
            scaledWidth = width * designScaleX;
        } else {
            scaledWidth = width * scale;
        }

        // The floor keeps tiny or zero sizes visible. A width of 0 is raised to 1.5 and then
        // truncated to 1, so the result is never below 1.
        if (scaledWidth < 1.5f) {
            scaledWidth = 1.5f;
        }

        // COMPLEX_UNIT_PX returns the value unchanged, so this step only truncates the float to an
        // int.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, scaledWidth, context.getResources()
                        .getDisplayMetrics());
    }

    /**
     * 디자인 시안의 픽셀 크기 대비하여 현 디바이스에서의 실 크기를 반환한다.
     */
    public static int getScaledPixels(Context context, int width, boolean isX) {
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;


        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            deviceHeight = context.getResources().getDisplayMetrics().widthPixels;
        }

        int newWidth;
        // width times the device size is an int product, then divided as a float. Example: 100 on
        // a 1080-wide screen gives 108000 / 720 = 150. There is no minimum here, so 1 on a
        // 480-wide screen truncates to 0. A product beyond the int range wraps before the
        // division.
        if (isX)
            newWidth = (int) ((width * deviceWidth) / DESIGN_WIDTH);
        else
            newWidth = (int) ((width * deviceHeight) / DESIGN_HEIGHT);
        return newWidth;
    }


    public static Object deserializeObject(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                data);
        ObjectInput input = null;
        try {
            input = new ObjectInputStream(byteArrayInputStream);
            // The finally block below still runs after this return, so the stream is closed either
            // way.
            return input.readObject();
        } catch (ClassNotFoundException exception) {
            // Data with no valid serialization header fails as an IOException; an unknown class
            // fails here. Both cases end in the null return.
            exception.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static byte[] serializeObject(Object object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(bos);
            // An object that is not Serializable throws NotSerializableException, an IOException,
            // so the method returns null.
            objectOutputStream.writeObject(object);
            // ObjectOutputStream buffers block data. Without this flush, toByteArray could miss
            // the trailing bytes.
            objectOutputStream.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * key가 null 값 인지에 대한 체크 (JSONObject.NULL 포함)
     *
     * @return 값이 null일 경우 false !
     */
    protected static boolean hasValidValue(JSONObject objFromServer, String key) {
        try {
            // A missing key makes get throw, which is reported as false. An explicit JSON null is
            // stored as JSONObject.NULL, and the second test rejects it.
            return objFromServer.get(key) != null && JSONObject.NULL != objFromServer.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

}
