/*
 * Handles the result of a bulk upload. On success it logs any non-empty response and posts
 * UploadSuccessTask to the log thread, so the deletion and the next upload run there. On failure
 * it only releases the uploading flag; the events stay stored, so a later uploadEvents sends them
 * again.
 */
package com.igaworks.v2.core;

import android.util.Log;

import com.igaworks.v2.core.api.RetryUploader;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;

final class BulkUploadCallback implements RetryUploader.ResultCallback {
    final BulkEventUploadTask task;

    BulkUploadCallback(BulkEventUploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseString) {
        if (!AdBrixUtils.isNullOrEmpty(responseString)) {
            AbxLogger.log(this.task.controller.appContext, "Adbrix_QA", "Bulk Events Upload Response: " + responseString, AbxLogger.logLevelDebug, true);
        }

        this.task.controller.logThread.post(new UploadSuccessTask(this));
    }

    @Override
    public void onFailure() {
        this.task.controller.uploading.set(false);
        Log.d("Adbrix_QA", "Upload Events: Fail to connect to AdBrixRm Server.");
    }
}
