/*
 * Sends one JSON body to a URL over HttpURLConnection and returns the status code, plus the
 * response text when the status is 200. The constructor fixes the method, URL, body and timeout.
 * Each call to execute opens a new connection and adds two auth headers derived from the body and
 * the static AbxController.secretKey. For POST it then writes the Base64 text of the body and
 * reads the reply. getAbxAuthTime writes AbxController.dynamicHashKey, a static field shared by
 * every instance, and getAbxAuthCs reads it. Any exception inside execute is logged, and the call
 * then returns the code read so far, which is -1 if none was read.
 */
package com.igaworks.v2.core.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.Base64Codec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
    /**
     * execute sets this and clears it to null in its finally block, so it holds a connection only
     * while a call runs. Calls on one instance from two threads would share it.
     */
    private HttpURLConnection connection;
    /**
     * Any method value other than METHOD_GET is sent as POST.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    private String TAG = "AbxUrlConnection";

    private Context context;
    private int method;
    private JSONObject body;
    private String url = "";
    private int timeoutMillis;
    private boolean encrypted;

    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory socketFactory;

    public HttpConnection() {

    }

    /**
     * The body can be replaced later through setBody, which lets a caller refresh it between
     * attempts on the same instance.
     */
    public HttpConnection(Context applicationContext, int method, String url, JSONObject body, int timeoutMillis, boolean isEncrypted) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.context = applicationContext;
        this.timeoutMillis = timeoutMillis;
        this.encrypted = isEncrypted;
    }

    public HttpConnection(Context applicationContext, int method, String url, JSONObject body, int timeoutMillis) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.context = applicationContext;
        this.timeoutMillis = timeoutMillis;
        this.encrypted = !AdBrixUtils.isNullOrEmpty(AbxController.secretKey);
    }

    private void configureKeepAlive() {

        // Build.VERSION.SDK is the API level as a string. Below FROYO, keep-alive is turned off
        // through a system property, which affects every later HttpURLConnection in the process,
        // not just this one.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private HostnameVerifier getHostnameVerifier() {
        if (hostnameVerifier == null) {
            // This is created once and cached. verify defers to the platform default verifier, so
            // it accepts exactly the hosts that the default accepts.
            hostnameVerifier = new HostnameVerifier() {

                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }
        return hostnameVerifier;
    }

    // Platform trust manager used to validate the server chain
    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No default X509TrustManager");
    }

    private SSLSocketFactory getSocketFactory() {

        if (socketFactory == null) {
            TrustManager[] trustCerts = new TrustManager[1];
            TrustManager tm = new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) {
                }

                // First runs the platform trust manager on the chain, then checks the leaf
                // certificate's validity dates against the current time. Any failure becomes a
                // single CertificateException with a fixed message.
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    try {
                        getDefaultTrustManager().checkServerTrusted(chain, authType);
                        chain[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
            };

            trustCerts[0] = tm;

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // If creating the TLS context fails, the error is logged and socketFactory stays
                // null, so this returns null and a later call tries again.
                sslContext.init(null, trustCerts, new SecureRandom());

                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                Log.e("Adbrix_QA", "JsonHttpsUrlConnection > SSL Error: " + e.getMessage());
            }
        }
        return socketFactory;
    }

    /**
     * Concatenates firstKey with a fixed 16-character suffix built from a char array. A null
     * firstKey is concatenated as the text "null".
     */
    private String appendSecret(String firstKey) {
        char hd[] = new char[]{'H', 'A', 'N', 'D', 'S', 'H', 'A', 'K', 'E', '_',
                'K', 'E', 'Y', '_', 'P', 'H'};

        String handshakeKey = String.valueOf(hd);
        return firstKey + handshakeKey;
    }

    /**
     * Returns the request time for the abx-auth-time header. It also overwrites
     * AbxController.dynamicHashKey, which getAbxAuthCs reads, so this must run first.
     */
    private String getAbxAuthTime(JSONObject jsonObject) {
        // Both formatters use GMT, and the Z in the pattern is a literal letter. So
        // request_datetime must be UTC text in exactly this pattern; anything else fails to parse
        // and falls back to the current time.
        SimpleDateFormat requestTimeFormat = AdBrixUtils.createGmtDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Log.d("Adbrix_QA", "getAbxAuthTime: sdfKST " + requestTimeFormat);
        SimpleDateFormat hourFormat = AdBrixUtils.createGmtDateFormat("HH");
        Log.d("Adbrix_QA", "getAbxAuthTime: myTime " + requestTimeFormat);
        Date now = null;

        try {
            if (jsonObject.has("common")) {
                // A "common" value that is not a JSONObject throws ClassCastException, and a null
                // jsonObject throws NullPointerException. Neither is caught here, so after the
                // finally block runs they reach execute's catch and the call returns -1.
                JSONObject commonObj = (JSONObject) jsonObject.get("common");

                if (commonObj != null && commonObj.has("request_datetime")) {
                    Object request_datetime = commonObj.get("request_datetime");
                    if (request_datetime instanceof String) {
                        String str = (String) request_datetime;
                        Log.d("Adbrix_QA", "getAbxAuthTime: requestDateTime " + str);
                        now = requestTimeFormat.parse(str);
                        Log.d("Adbrix_QA", "getAbxAuthTime: currentTime " + now);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Falls back to the current time when "common" or request_datetime is missing, is not
            // a String, or cannot be parsed, so a time is always set by the time result is
            // formatted.
            if (now == null) {
                now = new Date();
                Log.d("Adbrix_QA", "getAbxAuthTime: currentTime = new Date() " + now);
            }
        }

        // The header carries the time re-formatted from the parsed Date, not the original string.
        String result = requestTimeFormat.format(now);
        String currentHour = hourFormat.format(now);
        Log.d("Adbrix_QA", "getAbxAuthTime: result " + result);
        Log.d("Adbrix_QA", "getAbxAuthTime: currentHour " + currentHour);

        int hour = Integer.parseInt(currentHour);
        // The GMT hour is 0 to 23, so index is 0 to 31. For example, hour 0 gives 90168 % 32 = 24,
        // and hour 1 gives 90357 % 32 = 21.
        int index = (189 * hour + 90168) % 32;

        Log.d("Adbrix_QA", "getAbxAuthTime: index " + index);

        String firstKey = AbxController.secretKey;
        String combinedKey = appendSecret(firstKey);
        // substring throws StringIndexOutOfBoundsException when the combined key is shorter than
        // index, which execute turns into -1. The suffix adds 16 characters and index is at most
        // 31, so a secretKey of at least 15 characters works for every hour.
        String head = combinedKey.substring(0, index);
        String tail = combinedKey.substring(index, combinedKey.length());
        // Rotates the key left by index: "ABCDEFGH" with index 3 becomes "DEFGHABC". Because the
        // field is static, the last call to write it wins across concurrent executes.
        AbxController.dynamicHashKey = tail + head;

        Log.d("Adbrix_QA", "getAbxAuthTime: dynamicHashKey updated");

        return result;
    }

    /**
     * The Base64 text hashed here is built the same way as the text execute writes as the POST
     * body, so the checksum matches the payload. Any exception leaves the header as an empty
     * string.
     */
    private String getAbxAuthCs(JSONObject body) {
        String abxAuthCs = "";
        try {
            String message = AdBrixUtils.md5HexUpper(Base64Codec.encode(body.toString()));
            abxAuthCs = AdBrixUtils.encryptMessage(message, AbxController.dynamicHashKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abxAuthCs;
    }

    public static void enableTls12(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public HttpResponses.Response execute() {
        // The code stays -1 when no status is read, and the body text stays empty unless the
        // status is exactly 200.
        int responseCode = -1;
        String responseBodyString = "";

        BufferedReader in = null;
        OutputStream out = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            // The cast assumes an http or https URL. Other schemes throw ClassCastException, which
            // the catch below handles.
            connection = (HttpURLConnection) u.openConnection();

            if (method == METHOD_GET) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
            }

            if (AbxController.getInstance().qaServerActive) {
                AbxLogger.log(context, "Adbrix_QA", "QA서버로 전송합니다. url : " + url, Log.VERBOSE, true);
            }

            if (AbxController.getInstance().prettyJsonEnabled) {
                AbxLogger.logFormatted("Adbrix_QA", body, "HTTP POST > Param");
            } else {
                AbxLogger.log(context, "Adbrix_QA", TAG + ": HTTP POST > Param: : " + body, Log.VERBOSE, true);
            }

            // The same limit applies to connecting and to each read, and 0 means wait with no
            // limit.
            connection.setReadTimeout(timeoutMillis);
            connection.setConnectTimeout(timeoutMillis);

            if (url.startsWith("https") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                enableTls12(context);
            }

            if (METHOD_POST == method) {
                // User-Agent and Content-Type are set only for POST. GET requests still receive
                // both auth headers below.
                String userAgent = String.format("IGAWorks/%s (Android %s; U; %s Build/%s)", "1.1.2209",
                        AbxController.getInstance().deviceInfo.getOsVersion(),
                        AbxController.getInstance().deviceInfo.getModel(),
                        Build.ID + "");
                connection.setRequestProperty("User-Agent", userAgent);
                // The body is sent Base64-encoded, not as raw JSON.
                connection.setRequestProperty("Content-Type", "application/octet-stream; charset=utf-8");
            }

            // Redirects are not followed, so a 3xx comes back as its own code with empty text.
            connection.setInstanceFollowRedirects(false);

            configureKeepAlive();

            AbxLogger.log(context, "Adbrix_QA", "DSK will be applied", Log.VERBOSE, true);
            // A null body throws NullPointerException inside getAbxAuthTime, so execute needs a
            // body even for GET.
            connection.setRequestProperty("abx-auth-time", getAbxAuthTime(body));
            connection.setRequestProperty("abx-auth-cs", getAbxAuthCs(body));
            // These log lines run both methods a second time and rewrite the static key. When
            // request_datetime is absent, the current time is taken again, so an hour rollover in
            // between can give values that differ from the headers already set.
            Log.d("Adbrix_QA", "connect: getAbxAuthTime(jsonobj) " + getAbxAuthTime(body));
            Log.d("Adbrix_QA", "connect: getAbxAuthCs(jsonobj) " + getAbxAuthCs(body));

            //write Request parameter
            if (METHOD_POST == method) {
                // setDoOutput must be true before getOutputStream, or that call throws.
                this.connection.setDoInput(true);
                this.connection.setDoOutput(true);
                this.connection.setRequestProperty("Accept-Charset", "UTF-8");

                out = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(out, "UTF-8"));
                writer.write(Base64Codec.encode(body.toString()));

                writer.flush();
                // Closing the writer also closes out, so the later out.close in finally acts on a
                // stream that is already closed.
                writer.close();
            }

            // This sends the request if it has not been sent yet, and blocks until a status
            // arrives or the timeout ends.
            responseCode = connection.getResponseCode();

            // Only exactly 200 reads the body. Codes 201 to 299 return with empty text, and other
            // codes are only logged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                AbxLogger.log(context, "Adbrix_QA", TAG + ": HTTP POST >> responseCode: " + responseCode, Log.VERBOSE, true);
                // 성공 응답 결과를 읽어온다.
                AbxLogger.log(context, "Adbrix_QA", TAG + ": HTTP RESULT : SUCCESS", Log.VERBOSE, false);
                is = connection.getInputStream();
                in = new BufferedReader(new InputStreamReader(is));

                String resultLine = null;
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((resultLine = in.readLine()) != null) {
                    responseBodyString += resultLine;
                }
            } else {
                AbxLogger.log(context, "Adbrix_QA", TAG + ": HTTP POST >> responseCode: " + responseCode, Log.WARN, false);
            }

        } catch (Exception e) {
            // Only the message is logged. A response code read before the failure is kept in the
            // returned Response.
            AbxLogger.log(context, "Adbrix_QA", "Exception : " + e.getMessage(), Log.WARN, false);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }

            if (connection != null) {
                try {
                    if (out != null)
                        out.close();
                } catch (Exception e) {
                }

                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                }

                try {
                    // getErrorStream returns null when the server sent no error body, and any
                    // stream it returns is closed before disconnect.
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) errorStream.close();
                } catch (Exception e) {
                }

                connection.disconnect();
                // Cleared so the field never keeps a disconnected connection between calls.
                connection = null;
            }
        }

        // A Response is always returned, even after an exception, so callers check httpCode
        // instead of catching errors.
        return new HttpResponses.Response(responseCode, responseBodyString);
    }
}
