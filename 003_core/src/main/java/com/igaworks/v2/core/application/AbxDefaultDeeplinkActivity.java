/*
 * Reports each deeplink intent to AdBrixRm when the activity is created and when a new intent
 * arrives. On every resume it reads this activity's meta-data, starts the target with or without
 * the incoming data URI, and then finishes itself. Reporting happens before the redirect, and
 * onNewIntent replaces the stored intent first, so both steps see the latest URI.
 */
package com.igaworks.v2.core.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixRm;

import com.igaworks.v2.core.crypto.AbxLogger;

/**
 * Default deeplink activity: reports the deeplink, then forwards to the activity named
 * in its "AbxRedirectActivity" meta-data, or to the app's launch activity if that fails.
 */
public class AbxDefaultDeeplinkActivity extends Activity {


    /**
     * Stays empty unless the AbxRedirectActivity meta-data is present, and keeps the last value
     * read for this instance.
     */
    String redirectActivity = "";
    /**
     * Static, so the value is shared across instances. If the IntentForward key is absent, the
     * value left by an earlier resume carries over; the default is true.
     */
    static boolean intentForward = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdBrixRm.deeplinkEvent(this);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in redirectToTarget would still return the intent that
        // first created the activity, and the old URI would be forwarded.
        setIntent(intent);
        AdBrixRm.deeplinkEvent(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redirects and finishes on every resume, so the activity never stays on screen.
        redirectToTarget(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void redirectToTarget(Activity activity){
        try {
            ActivityInfo componentInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            if (componentInfo != null) {
                final Bundle bundle = componentInfo.metaData;
                if(bundle!= null && bundle.containsKey("AbxRedirectActivity")){
                    redirectActivity = String.valueOf(componentInfo.metaData.get("AbxRedirectActivity"));
                }

                if(bundle!= null && bundle.containsKey("IntentForward")){
                    // getBoolean falls back to true when the stored value is not a boolean.
                    intentForward = componentInfo.metaData.getBoolean("IntentForward", true);
                }
            }
            AbxLogger.log(this, "Adbrix_QA", "RedirectActivity: " + redirectActivity + " . IntentForward: " + intentForward, AbxLogger.logLevelDebug, true);

            try {
                // Forwarding copies only the data URI; the incoming intent's action and extras are
                // not carried over.
                if(intentForward){

                    // deeplinkEvent has already stripped the abx parameters from the intent data.
                    Uri adbrixUri = activity.getIntent().getData();

                    Intent intent = new Intent();
                    intent.setData(adbrixUri);
                    // setClassName(Context, String) resolves the class name inside this app's own
                    // package.
                    intent.setClassName(this, redirectActivity);
                    activity.startActivity(intent);
                    AbxLogger.log(this, "Adbrix_QA", "AbxDefaultDeeplinkActivity Deeplink: " + ( intent != null && intent.getData() != null ? intent.getData().toString() : "null" ), AbxLogger.logLevelDebug, true);

                }else{
                    Intent intent = new Intent();
                    intent.setClassName(this, redirectActivity);
                    activity.startActivity(intent);
                }
            }catch (Exception e){
                AbxLogger.log(this, "Adbrix_QA", "Can not redirect to "+ redirectActivity + ". Launch default activity", AbxLogger.logLevelDebug, true);
                AbxLogger.log(this, "Adbrix_QA", "AbxDefaultDeeplinkActivity: " + e.getMessage(), AbxLogger.logLevelDebug, true);
                // The fallback uses the app's launch intent. SINGLE_TOP together with CLEAR_TOP
                // brings an existing launch activity to the front instead of stacking a new copy.
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivity(launchIntent);
            }
        } catch (Exception e) {
            AbxLogger.log(this, "Adbrix_QA", "AbxDefaultDeeplinkActivity Error: "+e.getMessage(), AbxLogger.logLevelDebug, true);
        }

        // Runs after every outcome, errors included, so this activity always removes itself.
        finish();
    }
}
