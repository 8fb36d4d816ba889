package com.igaworks.v2.core.application;

import android.content.Context;

import com.igaworks.v2.core.AdBrixRm;

public class AbxActivityHelper {

    private static Boolean initialized = false;

    // do not instantiate this class. use as a static class.
    private AbxActivityHelper() {
        // empty
    }

    /**
     * Only the first call initializes. Later calls return without effect, even when they pass
     * different keys.
     */
    public static void initializeSdk(Context context, String appKey, String secretKey) {
        if (initialized) {
            return;
        }
        initialized = true;
        AdBrixRm.init(context, appKey, secretKey);
    }
}
