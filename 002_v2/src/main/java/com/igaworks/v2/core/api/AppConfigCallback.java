/*
 * Receives the outcome of the app-config download started by AppConfigTask and forwards a
 * successful response body to that task's ConfigListener.
 */
package com.igaworks.v2.core.api;

import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.crypto.AbxLogger;

class AppConfigCallback implements RetryUploader.ResultCallback {

    final AppConfigTask task;

    AppConfigCallback(AppConfigTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseString) {
        // The raw response string is passed on unparsed, and the listener is left to interpret it.
        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "App-Config : connectSuccess ! : " + responseString, Log.VERBOSE, true);
        task.configListener.onConfigReceived(responseString);
    }

    @Override
    public void onFailure() {
        // Failure is only logged. The ConfigListener is not called, so a caller waiting on
        // onConfigReceived gets no signal that the download gave up.
        AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "AppSyncConfig Failed : Can not get S3 config.json file....  ", Log.VERBOSE, true);
    }
}
