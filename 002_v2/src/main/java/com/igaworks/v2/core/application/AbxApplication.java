/*
 * Application subclass that bootstraps the SDK at process start. Unless the controller's GDPR
 * check returns true, it initializes the SDK from manifest metadata when no app key is set yet,
 * then registers AbxActivityLifecycleCallbacks on API 14 and above.
 */
package com.igaworks.v2.core.application;

import android.app.Application;
import android.os.Build;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.crypto.AdBrixUtils;

/*
"application" in your app's AndroidManifest.xml 

<application 
	...
	android:name="com.igaworks.v2.core.application.AbxApplication"> 

</application>
 
 */

public class AbxApplication extends Application {

	@Override
	public void onCreate() { 
		super.onCreate();
		
		// When the check returns true, onCreate stops here, with no initialization and no
		// lifecycle callbacks.
		if (AbxController.getInstance().checkGdprWithContext(getApplicationContext())) {
			return;
		}
		
		// Initializes only when no app key is set yet, reading AdBrixRmAppKey and
		// AdBrixRmSecretKey from the manifest metadata.
		if (AdBrixUtils.isNullOrEmpty(AbxController.appKey)) {
			AbxActivityHelper.initializeSdk(this, AdBrixUtils.getManifestMetaData(this, "AdBrixRmAppKey"), AdBrixUtils.getManifestMetaData(this, "AdBrixRmSecretKey"));
		}
		
		// registerActivityLifecycleCallbacks exists only from API 14, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
		}
		
	}
	

}
