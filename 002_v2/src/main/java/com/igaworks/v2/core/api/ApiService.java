/*
 * Declares the server requests the SDK core issues; ServerApi implements them, queuing the network
 * ones on the controller's HTTP thread.
 */
package com.igaworks.v2.core.api;

import android.content.Context;

import org.json.JSONArray;

public interface ApiService {

    void requestForgetMe(final Context context, boolean isRootDevice);

    void requestDeferredDeeplink(final Context context);

    void scanAppPackages(Context context, JSONArray packageNames, ServerApi.ScanListener myAppScanCallbackListener);

    void requestAppConfig(ServerApi.ConfigListener configCallbackListener);

}
