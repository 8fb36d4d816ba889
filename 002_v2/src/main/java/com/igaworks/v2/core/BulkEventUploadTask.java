/*
 * Runs on the HTTP thread with one bulk payload and the highest event id in it. Unless GDPR
 * forget-me is set, it POSTs the payload to the bulk URL built from appKey. The request goes
 * through RetryUploader with a 15 s wait unit and at most 5 retries, and the result goes to
 * BulkUploadCallback. Exceptions are only logged.
 */
package com.igaworks.v2.core;

import android.util.Log;

import org.json.JSONObject;

import com.igaworks.v2.core.api.HttpConnection;
import com.igaworks.v2.core.api.RetryUploader;
import com.igaworks.v2.core.crypto.Constants;

final class BulkEventUploadTask implements Runnable {
    final long maxEventId;
    final JSONObject payload;
    final AbxController controller;

    BulkEventUploadTask(AbxController controller, long maxEventId, JSONObject payload) {
        this.controller = controller;
        this.maxEventId = maxEventId;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            RetryUploader retryUploader = new RetryUploader(new BulkUploadCallback(this));
            if (!this.controller.isGdprForgetMe()) {
                retryUploader.setWaitUnit(15000).setMaxRetryCount(5).sendWithRetry(new HttpConnection(AbxController.getInstance().getContext(), HttpConnection.METHOD_POST, String.format(EventPayloadBuilder.bulkEventUrl, AbxController.appKey), this.payload, Constants.requestTimeoutMillis));
            }
        } catch (Exception e) {
            Log.e("Adbrix_QA", "Bulk Events Upload Error: " + e.getMessage());
        }

    }
}
