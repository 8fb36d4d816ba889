/*
 * Application subclass that, when the process starts, reads both keys from manifest meta-data,
 * initialises the SDK once through AbxActivityHelper, and registers activity lifecycle callbacks
 * on API 14 and above.
 */
package com.igaworks.v2.core.application;

import android.app.Application;
import android.os.Build;

import com.igaworks.v2.core.SdkUtils;

public class AbxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AbxActivityHelper.initializeSdk(this,
                SdkUtils.readMetaData(this, "AdBrixRmAppKey"),
                SdkUtils.readMetaData(this, "AdBrixRmSecretKey"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
        }
    }
}
