/*
 * Handles the install-referrer broadcast from the Play Store. It joins every extra into one
 * referrer value and saves it to the controller's database and to the first-open info. It then
 * takes the abx_tid query parameter from the decoded referrer extra and saves it as the click key.
 * After marking the referrer as received, it passes the same intent to each receiver class named
 * in this receiver's own manifest meta-data. Every failure is caught inside the method, so no
 * exception leaves onReceive.
 */
package com.igaworks.v2.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.igaworks.v2.core.crypto.AbxLogger;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class AbxReceiver extends BroadcastReceiver {
    private final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> action : " + action, android.util.Log.VERBOSE);

            // Any other action returns at once. A null action throws here, and the outermost catch
            // absorbs that, so nothing is stored.
            if(!action.equals("com.android.vending.INSTALL_REFERRER")) {
                return;
            }

            Bundle bundle = intent.getExtras();
            String referrer = "";
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                if (keys != null) {
                    // Values are appended with no separator, in the key set's iteration order. A
                    // key whose value is not a String gives null from getString, and the
                    // concatenation writes that as the text null. A single extra
                    // referrer=utm_source=x gives just utm_source=x.
                    for (String key : keys) {
                        referrer += bundle.getString(key);
                    }
                }
            }
            AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> All param = " + referrer, android.util.Log.VERBOSE);

            // The joined value is saved, both persistently and on the in-memory first-open info,
            // before any decoding, so a later decode failure still leaves it recorded.
            AbxController.getInstance().getDatabase().putString("abx:referrer", referrer);
            AbxController.getInstance().getFirstOpenInfo().referrerUrl = referrer;

            if (bundle != null) {
                if (bundle.containsKey("referrer")) {
                    String referrerUrl = bundle.getString("referrer");
                    AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> referrer : " + referrerUrl, android.util.Log.VERBOSE);

                    try {
                        // Decoding runs once, and any %3D or %26 still left is then turned into =
                        // or &, which handles a doubly encoded referrer: abx_tid%253D42 decodes to
                        // abx_tid%3D42 and becomes abx_tid=42.
                        referrerUrl = URLDecoder.decode(referrerUrl, "utf-8");
                        if (referrerUrl.contains("%3D") || referrerUrl.contains("%26")) {
                            referrerUrl = referrerUrl.replace("%3D", "=").replace("%26", "&");
                        }
                        AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> decodedReferrer : " + referrerUrl, android.util.Log.VERBOSE);
                        // Prefixing a base URL and a question mark makes the referrer the query
                        // part, so its key-value pairs can be read with getQueryParameter.
                        Uri referrerUri = Uri.parse("http://referrer.ad-brix.com?" + referrerUrl);
                        String clickAdKey = null;
                        try {
                            clickAdKey = referrerUri.getQueryParameter("abx_tid");
                        } catch (Exception e) {
                            // an unreadable query stores no click key
                        }
                        // FirstRunTracker skips an empty click key, but this path writes the key
                        // even when it is null, which happens when abx_tid is absent or the query
                        // could not be read.
                        AbxController.getInstance().getDatabase().putString("abx:click_adkey", clickAdKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // If marking the referrer as received throws, the method returns here and nothing
                // is forwarded.
                AbxController.getInstance().getFirstOpenInfo().setReferrerReceived();
                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER start...", android.util.Log.VERBOSE, false);
            } catch(Exception e){
                e.printStackTrace();
                return;
            }

            // Forward the broadcast to the receivers listed in the meta-data of the receiver entry
            try {
                PackageManager pm = context.getPackageManager();
                // The component is looked up by its fixed class name, so the meta-data read is the
                // one declared on this receiver's own manifest entry.
                ComponentName component = new ComponentName(context, "com.igaworks.v2.core.AbxReceiver");
                ActivityInfo info = pm.getReceiverInfo(component, PackageManager.GET_META_DATA);

                if (info != null && info.metaData != null) {
                    Bundle metaData = info.metaData;
                    Set<String> keys = metaData.keySet();
                    if ( keys != null ) {
                        AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER count : " + keys.size(), android.util.Log.VERBOSE, false);
                        Iterator<String> iterator = keys.iterator();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                // Each meta-data value is taken as a fully qualified
                                // BroadcastReceiver class name. The class is created through its
                                // no-argument constructor and given the same context and intent.
                                // The meta-data keys themselves play no part.
                                String key = iterator.next();
                                String forwardClass = metaData.getString(key);
                                Class forwardType = Class.forName(forwardClass);
                                BroadcastReceiver receiver = (BroadcastReceiver) forwardType.newInstance();
                                receiver.onReceive(context, intent);
                                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER to " + forwardClass, android.util.Log.VERBOSE, false);
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A receiver entry that is not declared in the package's manifest ends up here as
                // NameNotFoundException, and nothing is forwarded.
                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> No receiver to forward", android.util.Log.DEBUG, false);
            } catch (InstantiationException e) {
                // These catches sit outside the loop, so one class that cannot be found, created
                // or accessed ends the forwarding, and receivers later in the iteration are not
                // called.
                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER error : " + e.toString(), android.util.Log.INFO, false);
            } catch (IllegalAccessException e) {
                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER error : " + e.toString(), android.util.Log.INFO, false);
            } catch (ClassNotFoundException e) {
                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER error : " + e.toString(), android.util.Log.INFO, false);
            } catch(Exception e) {
                AbxLogger.log(context, "Adbrix_QA", "AbxReceiver onReceive() >> Forward INSTALL_REFERRER error : " + e.toString(), android.util.Log.INFO, false);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
