/*
 * Records the outcome of the erasure request sent by ForgetMeTask as two numeric flags in the
 * AbxDatabase instance, reached through ServerApi.getDatabase with the task's context.
 */
package com.igaworks.v2.core.api;

class ForgetMeCallback implements RetryUploader.ResultCallback {

    final ForgetMeTask task;

    ForgetMeCallback(ForgetMeTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseString) {
        // Success sets both the forget-me flag and its server-sync flag to 1.
        ServerApi.getDatabase(task.context, null).put("GdprForgetMe", 1L);
        ServerApi.getDatabase(task.context, null).put("GdprForgetMeSererSync", 1L);
    }

    @Override
    public void onFailure() {
        // Failure writes only the sync flag, as 0, and leaves GdprForgetMe as it was.
        ServerApi.getDatabase(task.context, null).put("GdprForgetMeSererSync", 0L);
    }
}
