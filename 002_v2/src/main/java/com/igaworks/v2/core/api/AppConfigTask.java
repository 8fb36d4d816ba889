/*
 * Runs on the controller's HTTP thread to fetch the app's configuration. It builds a GET request
 * to a URL formatted with the app key and hands it to a RetryUploader, whose AppConfigCallback
 * relays the result to the ConfigListener. Any exception while building or sending is logged and
 * swallowed, so run() does not throw to the thread that runs it.
 */
package com.igaworks.v2.core.api;

import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.EventPayloadBuilder;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.Constants;

import org.json.JSONObject;

class AppConfigTask implements Runnable {

    final ServerApi serverApi;
    final ServerApi.ConfigListener configListener;

    AppConfigTask(ServerApi serverApi, ServerApi.ConfigListener configListener) {
        this.serverApi = serverApi;
        this.configListener = configListener;
    }

    @Override
    public void run() {

        // If getting the controller context or logging throws here, the task returns before any
        // request is made.
        try {
            Log.d("Adbrix_QA", "Trying to get application settings..");
            AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "requestAppConfig API called!", Log.VERBOSE, true);
        } catch (Exception e) {
            return;
        }
        try {
            // The callback holds this task so it can reach configListener when the response
            // arrives.
            RetryUploader retryUploader = new RetryUploader(new AppConfigCallback(this));

            // The body is empty because the request is a GET, so all input goes in the URL.
            JSONObject jsonObject = new JSONObject();

            // Each attempt uses Constants.requestTimeoutMillis. RetryUploader decides what the
            // wait unit of 15000 and the limit of 3 retries mean.
            retryUploader.setWaitUnit(15000).setMaxRetryCount(3)
                    .sendWithRetry(new HttpConnection(AbxController.getInstance().getContext(), HttpConnection.METHOD_GET, String.format(EventPayloadBuilder.activeSdkConfigUrl, AbxController.appKey), jsonObject, Constants.requestTimeoutMillis, false));


        } catch (Exception e) {
            try {
                Log.e("Adbrix_QA", "API Error: " + e.getMessage());
            } catch (Exception logError) {
                // a failing Log.e is ignored
            }
        }


    }
}
