package com.igaworks.v2.core.api;

import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.AbxLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryUploader {

    ResultCallback listener;

    /**
     * Delays are in waitUnit steps and are indexed by attempt number, so this array's length (12)
     * also caps the attempts.
     */
    private static final int[] retryDelays = new int[]{
        1, 1, 5, 8, 34, 55, 13, 21, 89, 144, 233, 1597
    };

    /**
     * Milliseconds per delay step. The default turns step 1 into 10 s and the last step, 1597,
     * into 15,970,000 ms.
     */
    private int waitUnit = 10000;
    private int maxRetryCount = retryDelays.length;//default maxRetryCount

    public interface ResultCallback {
        public void onSuccess(String responseString);

        public void onFailure();
    }

    public RetryUploader(ResultCallback callback) {
        this.listener = callback;
    }

    private void waitBeforeRetry(int count) {
        sleepForAttempt(count);
    }

    /**
     * The product is int math, so waitUnit must stay at or below 1,344,734 for 1597 * waitUnit to
     * fit. An interrupt is kept on the thread, and no further attempt starts.
     */
    private void sleepForAttempt(int count) {
        try {
            Thread.sleep(retryDelays[count] * waitUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public RetryUploader setWaitUnit(int waitIntervalUnit) {
        waitUnit = waitIntervalUnit;
        return this;
    }

    /**
     * Values outside 1..12 are logged and ignored, keeping the previous count.
     */
    public RetryUploader setMaxRetryCount(int maxRetryTime) {
        if (maxRetryTime > retryDelays.length || maxRetryTime < 1) {
            Log.d("Adbrix_QA", "Invalid maxRetryTime");
        } else {
            this.maxRetryCount = maxRetryTime;
        }
        return this;
    }

    public void sendWithRetry(HttpConnection httpConnection) {
        for (int retry = 0; retry < retryDelays.length; retry++) {
            // An attempt runs while retry <= maxRetryCount, so a count of 3 allows attempts 0 to
            // 3. The loop bound still limits it to 12. An interrupted thread stops retrying.
            if (retry > maxRetryCount || Thread.currentThread().isInterrupted()) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            // The auth time header is derived from common.request_datetime, so each retry stamps
            // the current time before sending.
            if (retry > 0) {
                JSONObject jsonBody = httpConnection.getBody();
                if (jsonBody != null) {
                    try {
                        if (jsonBody.has("common")) {
                            JSONObject commonObj = jsonBody.getJSONObject("common");
                            if (commonObj != null && commonObj.has("request_datetime")) {
                                commonObj.put("request_datetime", AdBrixUtils.formatIsoTimestamp(System.currentTimeMillis()));
                                jsonBody.put("common", commonObj);
                                httpConnection.setBody(jsonBody);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            HttpResponses.Response response = httpConnection.execute();
            int responseCode = response.httpCode;
            // Any 2xx counts as success, even though execute only reads a body for 200.
            if (200 <= responseCode && responseCode < 300) {
                // success
                if (listener != null) {
                    listener.onSuccess(response.responseBody);
                }
                return;
            } else if (responseCode == 404 || (500 <= responseCode && responseCode < 600)) {
                // retry
                AbxController.getInstance().sdkState = AbxController.SdkState.ERROR;
                // Retries on 404 and 500 to 599. The wait also runs after the final attempt,
                // before onFailure.
                waitBeforeRetry(retry);
            } else {
                // Every other code, including -1 from a failed execute, ends the retries and is
                // reported as a failure. A 400 also halts the SDK globally.
                if (responseCode == 400) {
                    // appkey error
                    // stop all
                    AbxController.paused = true;
                    AbxController.allStopped = true;
                    AbxController.getInstance().sdkState = AbxController.SdkState.ERROR;
                    AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Warning!! :: Appkey is not valid.", Log.INFO);
                }
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA",
                        "Broken connection to AdBrixRm. Skip retry uploading events", Log.VERBOSE, true);
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
        }

        // Reached only when all 12 attempts were used without a 2xx.
        if (listener != null) {
            listener.onFailure();
        }
    }
}
