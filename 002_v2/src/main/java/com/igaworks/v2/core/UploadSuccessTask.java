/*
 * Runs on the log thread after the server accepts a batch. It deletes stored events up to
 * maxEventId, skipping that step when the id is negative, releases the uploading flag, and calls
 * uploadEvents again while events remain. The flag must be released before that call, or
 * uploadEvents would see an upload in progress.
 */
package com.igaworks.v2.core;

import com.igaworks.v2.core.crypto.AbxLogger;

final class UploadSuccessTask implements Runnable {
    final BulkUploadCallback callback;

    UploadSuccessTask(BulkUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.task.maxEventId >= 0L) {
            this.callback.task.controller.database.deleteEventsUpTo(this.callback.task.maxEventId);
        }

        AbxLogger.log(this.callback.task.controller.appContext, "Adbrix_QA", "Upload success. Remove local events until maxEventId =  " + this.callback.task.maxEventId, AbxLogger.logLevelDebug, true);
        this.callback.task.controller.uploading.set(false);
        if (this.callback.task.controller.database.getPendingEventCount() > 0L) {
            this.callback.task.controller.uploadEvents();
        }

    }
}
