/*
 * Implements ApiService by queuing each network request as a Runnable on AbxController's HTTP
 * thread. Each runnable builds a JSON body, sends it through RetryUploader and reacts in a
 * ResultCallback. The forget-me and app-config work lives in ForgetMeTask and AppConfigTask, while
 * the deferred-deeplink request is an anonymous runnable here. Forget-me and deferred-deeplink
 * requests are sent only when AdBrixUtils.canConnectBackend allows it; app-config is queued
 * unconditionally, and package scanning only logs.
 */
package com.igaworks.v2.core.api;

import android.content.Context;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AbxDatabase;
import com.igaworks.v2.core.EventPayloadBuilder;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi extends AbxDatabase implements ApiService {

    /**
     * Callback type for package-scan results; scanAppPackages does not invoke it.
     */
    public interface ScanListener {
        void onScanResult(String jsonScanResults);
    }
    /**
     * Receives the app-config response string from AppConfigCallback, and is invoked only on
     * success.
     */
    public interface ConfigListener {
        void onConfigReceived(String appConfig);
    }

    public static final String REQUEST_PAYLOAD_TEMPLATE = "{\"common\":{\"request_datetime\":\"2019-01-14T07:04:05.426Z\",\"identity\":{\"adid\":\"9f54f5bd-b019-430c-be32-00a76d53f79d\",\"idfv\":\"9f54f5bd-b019-430c-be32-00a76d53f79d\",\"ad_id_opt_out\":false,\"user_hash\":null,\"device_id\":null},\"device_info\":{\"os\":\"8.0.0\",\"model\":\"SM-G955N\",\"vendor\":\"samsung\",\"resolution\":\"1080x2094\",\"is_portrait\":true,\"platform\":\"and\",\"network\":\"mobile\",\"carrier\":\"LG U+\",\"language\":\"ko\",\"country\":\"KR\"},\"package_name\":\"com.igaworks\",\"appkey\":\"APP_KEY_PLACEHOLDER\",\"api_version\":\"1\",\"sdk_version\":\"1.0.2.6\",\"installer\":\"\",\"app_version\":\"1.0\",\"build_id\":\"R16NW\",\"last_firstopen_id\":\"1547448413129:acb4819b-06cc-4e50-b7c1-aa049cd5c9f5\",\"last_deeplink_id\":null},\"evts\":[{\"prev_id\":\"1547448783372:6b2417a6-4d83-4883-9b48-4aef902d560f\",\"event_datetime\":\"2019-01-14T07:04:05.280Z\",\"group\":\"abx\",\"event_name\":\"start_session\",\"param\":null,\"session_interval\":721967,\"session_length\":0,\"log_id\":\"1547449445280:b71f0da7-3595-4b3d-97d5-3787a533d788\",\"session_id\":\"1547449445210:954c6a98-ee11-4737-90fe-b94843e07dc7\",\"session_type\":0,\"location\":null,\"user_snapshot_id\":null,\"user_properties\":{}}]}";
    public static final String PROXY_SETTINGS = "{\"proxy_protocol\":\"HTTP\",\"auth_protocol\":\"HTTP\",\"auth_ip\":\"127.0.0.1\",\"period\":\"180000\",\"auth_port\":\"5000\",\"region\":\"\",\"account\":\"service\",\"user_name\":\"swift\",\"password\":\"PASSWORD_PLACEHOLDER\"}";

    // lets the task classes of this package reach the database instance
    static AbxDatabase getDatabase(Context context, String name) {
        // This helper is static so that ForgetMeCallback can write its flags without holding a
        // ServerApi.
        return AbxDatabase.getInstance(context, name);
    }

    @Override
    public void requestForgetMe(final Context context,  boolean toForget) {
        // When the backend check fails, nothing is queued and no database flag is written.
        if(AdBrixUtils.canConnectBackend(context)){

            // The task keeps this context for ForgetMeCallback's database writes; the HTTP request
            // itself uses the controller's context.
            AbxController.getInstance().runOnHttpThread(new ForgetMeTask(this, context));

        }
    }

    @Override
    public void requestDeferredDeeplink(final Context context) {
        if(AdBrixUtils.canConnectBackend(context)){

            // A missing app key ends the call silently, before handleDeferredDeeplink is reached,
            // because the URL is built from it.
            if (AbxController.appKey == null) return;

            Runnable deferredDeeplink = new Runnable() {
                @Override
                public void run() {
                    try {
                        RetryUploader retryUploader = new RetryUploader(new RetryUploader.ResultCallback() {

                            @Override
                            public void onSuccess(String responseString) {
                                Log.i("Adbrix_QA", "API getDeferredDeeplink connectSuccess !! " + responseString);
                                // The response is stored on the controller before the handler
                                // call, so the value is in place even if handleDeferredDeeplink
                                // throws.
                                AbxController.getInstance().referrerCode = responseString;

                                AbxController.getInstance().handleDeferredDeeplink(responseString);
                            }

                            @Override
                            public void onFailure() {
                                Log.w("Adbrix_QA", "API getDeferredDeeplink connectFail !! ");

                                // On failure the handler receives the string "null", not a Java
                                // null, so the handler runs on both outcomes.
                                AbxController.getInstance().handleDeferredDeeplink("null");
                            }
                        });

                        JSONObject deferredJsonRequestBodyObj = new JSONObject();
                        deferredJsonRequestBodyObj.put("platform", "and");
                        // Unlike ForgetMeTask, this puts the ID directly. org.json removes a key
                        // whose put value is null, so without an advertising ID the body carries
                        // only platform.
                        deferredJsonRequestBodyObj.put("device_id", AbxController.getInstance().deviceInfo.getAdvertisingId());

                        // The app key is appended as the last path segment of deferredDeeplinkUrl,
                        // and the body is POSTed with the package's usual retry settings.
                        retryUploader.setWaitUnit(15000).setMaxRetryCount(3)
                                .sendWithRetry(new HttpConnection(AbxController.getInstance().getContext(), HttpConnection.METHOD_POST, EventPayloadBuilder.deferredDeeplinkUrl+"/"+AbxController.appKey, deferredJsonRequestBodyObj, Constants.requestTimeoutMillis, false)
                        );
                    } catch (Exception e) {

                        // An exception raised before sendWithRetry leaves handleDeferredDeeplink
                        // uncalled, since neither callback runs.
                        try {
                            Log.e("Adbrix_QA", "API Error: " + e.getMessage());
                        } catch (Exception logError) {
                            // the SDK logger is only used when Log.e itself fails
                            AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA" , "Deferred Deeplink Request Error: " + logError.getMessage(), Log.WARN, true);
                        }

                    }
                }
            };

            // The runnable is handed to the controller's HTTP thread, so requestDeferredDeeplink
            // itself does no network work.
            AbxController.getInstance().runOnHttpThread(deferredDeeplink);
        }
    }

    @Override
    public void scanAppPackages(Context context, JSONArray appPackageJSON, ScanListener myAppScanCallbackListener) {

        // Only logs at INFO level. The package list and listener are ignored, so callers get no
        // scan result.
        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "AbxApplicationScan: Deprecated!!! ", Log.INFO, true);

    }


    @Override
    public void requestAppConfig(final ConfigListener myAppConfigCallbackListener) {

        // Unlike the other two requests, this one is queued without the canConnectBackend check or
        // an app-key check.
        AbxController.getInstance().runOnHttpThread(new AppConfigTask(this, myAppConfigCallbackListener));

    }

}
