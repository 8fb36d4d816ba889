/*
 * Builds and posts a data-erasure request for the device's advertising ID. run() assembles a JSON
 * body with a random request ID, a UTC submission time, one subject identity and an extensions
 * object carrying the app key. It then sends the body through a RetryUploader, and
 * ForgetMeCallback stores the result in the database using the context held here. Exceptions are
 * caught and logged, so a failure before sending leaves the database flags untouched.
 */
package com.igaworks.v2.core.api;

import android.content.Context;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.EventPayloadBuilder;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class ForgetMeTask implements Runnable {

    final Context context;
    final ServerApi serverApi;

    ForgetMeTask(ServerApi serverApi, Context context) {
        this.serverApi = serverApi;
        this.context = context;
    }

    @Override
    public void run() {

        try {
            RetryUploader forgetMe = new RetryUploader(new ForgetMeCallback(this));

            JSONObject forgetJson = new JSONObject();
            // A new formatter is made on each run, which keeps SimpleDateFormat (not thread-safe)
            // out of shared state. The zone is set to GMT+0 so that the literal 'Z' suffix is
            // correct.
            SimpleDateFormat formatterGDPR = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatterGDPR.setTimeZone(TimeZone.getTimeZone("GMT+0"));

            String submitted_time = formatterGDPR.format(new Date());
            // Each run draws a new UUID, so two calls to requestForgetMe produce two distinct
            // request IDs.
            forgetJson.put("subject_request_id", UUID.randomUUID().toString());
            forgetJson.put("subject_request_type", "erasure");
            forgetJson.put("submitted_time", submitted_time);

            JSONArray subjectIdentities = new JSONArray();
            JSONObject identifier = new JSONObject();
            identifier.put("identity_type", "android_advertising_id");
            // The advertising ID passes through AdBrixUtils.nullToJsonNull before it is stored as
            // identity_value.
            identifier.put("identity_value", AdBrixUtils.nullToJsonNull(AbxController.getInstance().deviceInfo.getAdvertisingId()));
            identifier.put("identity_format", "raw");
            // subject_identities always holds exactly this one identity.
            subjectIdentities.put(identifier);
            forgetJson.put("api_version", "1.0");
            forgetJson.put("status_callback_urls", "");

            JSONObject extensions = new JSONObject();
            JSONObject adbrixGdprExtension = new JSONObject();
            adbrixGdprExtension.put("appkey", AbxController.appKey);
            adbrixGdprExtension.put("type", "remaster");
            // The app key travels inside the extensions object, not in the URL.
            extensions.put("gdpr.adbrix.io", adbrixGdprExtension);
            forgetJson.put("extensions", extensions);
            forgetJson.put("subject_identities", subjectIdentities);

            // The body is POSTed to EventPayloadBuilder.gdprRequestUrl with the same wait unit and
            // retry limit as the other requests in this package.
            forgetMe.setWaitUnit(15000).setMaxRetryCount(3)
                    .sendWithRetry(new HttpConnection(AbxController.getInstance().getContext(), HttpConnection.METHOD_POST, EventPayloadBuilder.gdprRequestUrl, forgetJson, Constants.requestTimeoutMillis, false));

        } catch (Exception e) {

            try {
                Log.e("Adbrix_QA", "API Error: " + e.getMessage());
            } catch (Exception logError) {
                // the SDK logger is only used when Log.e itself fails
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "GDPR Request Error: " + logError.getMessage(), Log.WARN, true);
            }

        }

    }
}
