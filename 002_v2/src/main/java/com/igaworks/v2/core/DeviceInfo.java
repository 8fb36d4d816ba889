/*
 * Collects device and app attributes: advertising and device identifiers, OS and hardware strings,
 * country, language, time settings, battery, notification and location state. Public getters on
 * DeviceInfo go through a lazily created inner DeviceProfile. Its constructor queries everything
 * once and reports identifier events to AbxController, but every public getter except
 * isLimitAdTrackingEnabled queries the device again through an enum-keyed switch. Identifier
 * lookup falls back from the Google advertising id to a settings-stored id or a persisted
 * generated id, and last to the Android id, then tells the FirstRunTracker that initialisation is
 * done. Location support picks the newest last-known fix from enabled providers and separately
 * stores manually set coordinates.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.eventbus.event.DeviceIdEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {
	/**
	 * Integer codes reported for the automatic-time setting: unknown 0, auto 1, manual 2.
	 * getDeviceTimeType maps the raw system setting onto these codes.
	 */
	public enum AutoTimeMode {
        unknown(0)
        , auto(1)
        , manual(2)
        ;

        private int value;

        AutoTimeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Keys for DeviceProfile.getStringField. Each public string getter passes exactly one
     * constant, and the switch decides whether the value is recomputed or read from stored state.
     */
    public enum StringField {
        androidDeviceId
        , advertisingId
        , country
        , versionName
        , osName
        , osVersion
        , brand
        , manufacturer
        , model
        , carrier
        , language
        , uuid
    }

    /**
     * Keys for getBooleanField; only limitAdTrackingEnabled is answered from a stored field, the
     * rest query the device on each call.
     */
    public enum BooleanField {
        limitAdTrackingEnabled
        , gpsEnabled
        , osPushEnable
        , wifiOnly
        , batteryState
    }

    /**
     * Keys for getNumericField; all three values are recomputed on every read.
     */
    public enum NumericField {
        deviceTimeType
        , timeZoneOffset
        , batteryLevel
    }

    /**
     * Inner (non-static) class, so it reads the outer context and firstOpenData and calls
     * updateLimitAdTracking, getBestLocation and createGeocoder. It is created only through
     * getDeviceProfile.
     */
    private class DeviceProfile {

        private boolean isGooglePlayServicesAvailable() {
            try {
                // Reflection with a null receiver calls the static utility method without a
                // compile-time dependency on Play Services; if the library is absent this throws
                // instead of failing to link.
                Object resultCode = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil").getMethod("isGooglePlayServicesAvailable", Context.class).invoke(null, AbxController.getInstance().getContext());
                if(resultCode != null){
                    // 0 means the services are available
                    return ((int)resultCode == 0);
                }
            } catch(NoClassDefFoundError e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Google Play Services Util not found!",Log.INFO,true);
            } catch (ClassNotFoundException e) {
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "checkGPSEnabled::ClassNotFoundException : " + e.getMessage(),Log.INFO,true);
            } catch (NoSuchMethodException e) {
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "checkGPSEnabled::NoSuchMethodException : " + e.getMessage(),Log.INFO,true);
            } catch (InvocationTargetException e) {
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "checkGPSEnabled::InvocationTargetException : " + e.getMessage(),Log.INFO,true);
            } catch (IllegalAccessException e) {
                AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "checkGPSEnabled::IllegalAccessException : " + e.getMessage(),Log.INFO,true);
            } catch (Exception e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Error when checking for Google Play Services: " + e.getMessage(),Log.INFO,true);
            }
            // Reached on any caught failure or a null result, so a missing library reads as "not
            // available". The answer is stored in the gpsEnabled field.
            return false;
        }

        /**
         * Returns whether or not the device has telephony capabilities
         * @param context
         * @return returns "true" if not telephony capable
         */
        private boolean lacksTelephony(Context context) {
            // Reported as wifiOnly: true when the package manager declares no telephony feature.
            return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

        /**
         * Returns whether or not the user has enabled notifications for the app
         * @param context
         * @return returns "true" if notifications are enabled.
         */
        private boolean areNotificationsEnabled(Context context) {
            // Stays true below KitKat and when the reflective call returns null, so "enabled" is
            // the default answer.
            boolean isEnabled = true;
            try {
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // resolved by reflection
                    Class<?> compatClass = Class.forName("android.support.v4.app.NotificationManagerCompat");
                    Object compat = compatClass.getMethod("from", Context.class).invoke(null, AbxController.getInstance().getContext());

                    Boolean enabled = (Boolean)compat.getClass().getMethod("areNotificationsEnabled").invoke(compat);
                    if(enabled != null){
                    	isEnabled = enabled;
                    }
                }
            	
            	// Records the result in the controller on each query, including every osPushEnable
            	// read, and also below KitKat where the value is the default true.
            	AbxController.getInstance().setPushEnabledOs(isEnabled);
            } catch(Exception e) {
            	e.printStackTrace();
            	Log.e("Adbrix_QA","ERROR :: Can't get NotificationManagerCompat... please check that your project implement com.android.support-compat: library :: Msg : " + e.getMessage());
            	// A reflection failure jumps past setPushEnabledOs, so the controller keeps its
            	// earlier value while true is returned.
            	return isEnabled;
            }
            return isEnabled;
        }

        public boolean isCharging(Context context) {
            // Registering a null receiver for the sticky battery intent only returns the last
            // broadcast and registers nothing. AC, USB and wireless plugged states count as
            // charging; unplugged (0) gives false.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int pluggedState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            return pluggedState == BatteryManager.BATTERY_PLUGGED_AC
                    || pluggedState == BatteryManager.BATTERY_PLUGGED_USB
                    || pluggedState == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }

        public int getBatteryLevel(Context context) {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // Float division keeps the fraction. For example, level 45 and scale 100 give 0.45 ×
            // 100 = 45, where integer division would give 0.
            return (int)((level / (float)scale) * 100);
        }

        /**
         * Starts true and is overwritten by the Google or settings-based lookup. getBooleanField
         * returns this stored value rather than querying again.
         */
        private boolean limitAdTrackingEnabled = true;
        /**
         * Holds the last resolved id. fetchGoogleAdvertisingId returns this field even when its
         * reflection fails, so a failing later lookup yields the previously resolved value, which
         * the constructor may have set to a fallback id.
         */
        private String advertisingId;

        private String getVersionName() {
            try {
                return AbxController.getInstance().getContext().getPackageManager().getPackageInfo(AbxController.getInstance().getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                return null;
            }
        }

        private int getTimeZoneOffsetMinutes()  {

            try {
                String timezone;
                TimeZone tz = TimeZone.getDefault();
                // Uses the daylight or standard short name depending on whether daylight time
                // applies right now.
                timezone = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
                if(!AdBrixUtils.isNullOrEmpty(timezone)){
                    // Only nine-character names such as "GMT+09:00" are parsed. Any other form,
                    // such as a short letter abbreviation, yields 0, which is the same as UTC.
                    if(timezone.length() == 9){
                        try{
                            String[] timeArray = timezone.substring(4).split(":");
                            // For "GMT+09:00", substring(4) is "09:00", giving 9*60+0 = 540. The
                            // sign at index 3 is '+', so 540 is returned; "GMT-05:30" gives -330.
                            int offsetMinutes = (Integer.valueOf(timeArray[0]) * 60) + (Integer.valueOf(timeArray[1]));
                            char pm = timezone.charAt(3);

                            return pm == '+' ? offsetMinutes : -1 * offsetMinutes;
                        }catch (Exception ee){
                            Log.d("Adbrix_QA", "ERROR :: Failed to get time zone offset");
                            return 0;
                        }
                    }
                }

                return 0;
            }catch (AssertionError ee){
                Log.d("Adbrix_QA", "ERROR :: Assertion Error : Failed to get timezone offset :"+ee.getMessage());
                return 0;
            }catch (Exception e){
                Log.d("Adbrix_QA", "ERROR :: Failed to get timezone offset : "+e.getMessage());
                return 0;
            }
        }

        private int getDeviceTimeType() {
            int timeMode = -1;
            // AUTO_TIME is read from Global settings on API 17 and above and from System settings
            // before that. The default -1 marks a missing setting.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                timeMode = Settings.Global.getInt(AbxController.getInstance().getContext().getContentResolver(), Settings.Global.AUTO_TIME, -1);
            } else {
                timeMode = Settings.System.getInt(AbxController.getInstance().getContext().getContentResolver(), Settings.System.AUTO_TIME, -1);
            }

            // Raw 1 maps to 1 (auto), raw 0 maps to 2 (manual), and anything else, including the
            // -1 default, maps to 0 (unknown).
            if(timeMode == 1){
                return AutoTimeMode.auto.getValue();
            }else if(timeMode == 0){
                return AutoTimeMode.manual.getValue();
            }else{
                return AutoTimeMode.unknown.getValue();
            }
        }

        private String getOsName() {
            return "Android";
        }

        private String getOsVersion() {
            return android.os.Build.VERSION.RELEASE;
        }

        private String getBrand() {
            return android.os.Build.BRAND;
        }

        private String getManufacturer() {
            return Build.MANUFACTURER;
        }

        private String getModel() {
            return android.os.Build.MODEL;
        }

        private String getCarrierName() {
            try {
                // Any exception, such as a missing telephony service, gives null instead of a
                // carrier name.
                TelephonyManager manager = (TelephonyManager) AbxController.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                return manager.getNetworkOperatorName();
            } catch (Exception e) {
                return null;
            }
        }

        private String getCountry() {
            String country = null;
            // Tries geocoded location, then SIM network, then locale. Empty strings also fall
            // through, and the locale country itself may be an empty string.
            if (AdBrixUtils.isNullOrEmpty(country = getGeocodedCountry())) {
                if (AdBrixUtils.isNullOrEmpty(country = getSimCountry())) {
                    country = getLocaleCountry();
                }
            }

            return country;
        }

        private String getGeocodedCountry() {
            // Requires location listening and a last-known fix. Only one address is requested, and
            // the first non-null one supplies the country code.
            if (!isLocationListening()) {
                return null;
            }

            Location location = getBestLocation();
            if (location != null) {
                try {
                    Geocoder geocoder;
                    // Without a geocoder backend on the device this returns null, so the SIM and
                    // locale fallbacks are used.
                    if (Geocoder.isPresent()) {
                        geocoder = createGeocoder();
                    } else {
                        return null;
                    }

                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            if (address != null) {
                                return address.getCountryCode();
                            }
                        }
                    }
                } catch (IOException ex) {
                } catch (NullPointerException ex) {
                } catch (NoSuchMethodError ex) {
                } catch (IllegalArgumentException ex) {
                } catch (IllegalStateException ex) {
                }
            }

            return null;
        }

        private String getSimCountry() {
            try {
                TelephonyManager manager = (TelephonyManager) AbxController.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // A SIM that is not ready, or a CDMA phone type, returns null so that the locale
                // fallback is used.
                if (TelephonyManager.SIM_STATE_READY != manager.getSimState()) {
                    return null;
                }

                if (TelephonyManager.PHONE_TYPE_CDMA == manager.getPhoneType()) {
                    return null;
                }

                String country = manager.getNetworkCountryIso();
                if (country == null) {
                    return null;
                }

                // Upper-cased with Locale.US so the result does not depend on the default locale's
                // case rules; for example "kr" becomes "KR".
                return country.toUpperCase(Locale.US);
            } catch (Exception ex) {
                return null;
            }
        }

        private String getLocaleCountry() {
            return Locale.getDefault().getCountry();
        }

        /**
         * Builds a language tag from the first configured locale on API 24 and above, otherwise
         * from the default locale, then reshapes it by splitting on underscores.
         */
        private String getLanguage() {
        	String locale = null;
        	String lan = null;
        	
        	try{
        	    
        	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        	        // Guards each step against null and against an empty locale list. This uses
        	        // the outer context field, not the controller's context.
        	        if(context != null && context.getResources() != null && context.getResources().getConfiguration() != null && context.getResources().getConfiguration().getLocales() != null && context.getResources().getConfiguration().getLocales().size() > 0) {
                        locale = context.getResources().getConfiguration().getLocales().get(0).toString();

                        if (locale != null && !locale.equals("")) {
                            lan = locale;
                        }else {
                            lan = Locale.getDefault().toString();
                        }
        	        }else{
        	            lan = Locale.getDefault().toString();
        	        }
        	    }else{
        	        lan = Locale.getDefault().toString();
        	    }
        	}catch(Exception e){
        	    
        	    AbxLogger.log(context, "Adbrix_QA", "GetLanguage Error: " + e.getMessage(), Log.WARN, true);
        	    
        	    // The error path keeps only the language code, such as "en". It has no underscore,
        	    // so it is returned unchanged below.
        	    lan = Locale.getDefault().getLanguage();
        	}
        	
        	
        	// Examples: "en" is returned as-is, "ko_KR" has two parts and returns "KO", and
        	// "zh_TW_#Hant" has three parts and returns "ZH-HANT".
        	if(AdBrixUtils.isNullOrEmpty(lan)){
        		return "unknown";
        	}else{
	        	String[] langSplit = lan.split("_");
	
	        	if(langSplit.length < 2){
	        		return lan;
	        	}else{
	        		if(langSplit.length == 2){
	        			return langSplit[0].toUpperCase();
	        		}else{
	        		    
	        		    // Removes the '#' that marks the script part of the locale string before
	        		    // it is joined into the result.
	        		    langSplit[2] = langSplit[2].replaceAll("#", "");
	        		    
	        			return langSplit[0].toUpperCase() + "-" + langSplit[2].toUpperCase();
	        		}
	        	}
        	}
        }

        private String androidDeviceId;

        private String fetchAndroidId() {
            // Stores the id in the shared field and tracks a DeviceIdEvent on every call. As a
            // result, each advertising-id lookup emits an Android-id event.
            androidDeviceId = Settings.Secure.getString(AbxController.getInstance().getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            AbxController.getInstance().trackEvent(new DeviceIdEvent(DeviceIdEvent.DeviceIdType.ANDROID_ID, androidDeviceId, false));
            return androidDeviceId;
        }

        private String uuid;

        private String getOrCreateUuid() {
            String persistedUuid = null;
            // Generates an id only when nothing is stored under "uuid"; a stored empty string is
            // kept. No event is tracked for this value.
            if ((persistedUuid = AbxController.getInstance().getDatabase().getString("uuid")) == null) {
                persistedUuid = UUID.randomUUID().toString();
                AbxController.getInstance().getDatabase().putString("uuid", persistedUuid);
            }

            return persistedUuid;
        }

        private String getOrCreateAbxDeviceId(){
            String generatedDeviceId = null;
            // An empty stored value also counts as missing. The generated id gets a "uuid:" prefix
            // and is stored through AbxDatabase.getInstance rather than the controller's database.
            if(AdBrixUtils.isNullOrEmpty(generatedDeviceId = AbxDatabase.getInstance(context, null).getString("abx_generated_device_id"))){
                generatedDeviceId = "uuid:"+UUID.randomUUID().toString();
                AbxDatabase.getInstance(context, null).putString("abx_generated_device_id", generatedDeviceId);
            }

            // Tracked on every call, including when a persisted id is reused.
            AbxController.getInstance().trackEvent(new DeviceIdEvent(DeviceIdEvent.DeviceIdType.ABX_DEVICE_ID, generatedDeviceId, true));
            return generatedDeviceId;
        }

        private String fetchAdvertisingId(Context context) {
            String id = null;
            if(AdBrixUtils.isNullOrEmpty(id = fetchGoogleAdvertisingId(context))){
                // Because the generated id is never empty, the Android-id fallback below is
                // reached only when this manufacturer branch returns an empty settings value.
                if("Amazon".equals(getManufacturer())){
                    id = readAmazonAdvertisingId();
                } else {
                    id = getOrCreateAbxDeviceId();
                }
            }

            // Runs whichever source won above, so androidDeviceId is refreshed each time the
            // advertising id is resolved.
            androidDeviceId = fetchAndroidId();
            
            if(AdBrixUtils.isNullOrEmpty(id)){
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "----------------------------WARNING-----------------------------", Log.INFO, false);
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "WARNING :: Can't get device's google advertising id, You might be restricted within narrow limits. ", Log.INFO, false);
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "WARNING :: You can't use features including attribution, postback, etc ...", Log.INFO, false);
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "----------------------------WARNING-----------------------------", Log.INFO, false);
                id = androidDeviceId;
            }

            // Called on every path. After a successful Google lookup this is a second call,
            // because fetchGoogleAdvertisingId calls setInitDone too.
            firstOpenData.setInitDone();

            return id;
        }

        private String readAmazonAdvertisingId() {
            // The flag is true only when the secure setting "limit_ad_tracking" equals 1. Both
            // values go into the same shared fields the Google path uses, but
            // updateLimitAdTracking is not called here.
            limitAdTrackingEnabled = Settings.Secure.getInt(AbxController.getInstance().getContext().getContentResolver(), "limit_ad_tracking", 0) == 1;
            advertisingId = Settings.Secure.getString(AbxController.getInstance().getContext().getContentResolver(), "advertising_id");
            AbxController.getInstance().trackEvent(new DeviceIdEvent(DeviceIdEvent.DeviceIdType.FIRE_AID, advertisingId, limitAdTrackingEnabled));
            return advertisingId;
        }

        private String fetchGoogleAdvertisingId(Context context) {
            try {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Try to get GAID again!", Log.DEBUG, true);
                // getAdvertisingIdInfo is a blocking library call, so this path, and every
                // getAdvertisingId call, needs to run off the main thread. Failures arrive wrapped
                // in InvocationTargetException.
                Object adInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient").getMethod("getAdvertisingIdInfo", Context.class).invoke(null, AbxController.getInstance().getContext());
                Boolean limited = (Boolean)adInfo.getClass().getMethod("isLimitAdTrackingEnabled").invoke(adInfo);
                // A null flag counts as false, meaning tracking is not limited.
                limitAdTrackingEnabled = limited != null ? limited : false;

                // Compares the new flag with the persisted one before the id is read, so a change
                // is reported even if reading the id then fails.
                updateLimitAdTracking(limitAdTrackingEnabled);

                advertisingId = (String)adInfo.getClass().getMethod("getId").invoke(adInfo);

                //FirstOpen 데이터 생성이 완료되었음을 알림
                firstOpenData.setInitDone();

                // Tracked only when every reflective step succeeded. The third argument carries
                // the limit-ad-tracking flag.
                AbxController.getInstance().trackEvent(new DeviceIdEvent(DeviceIdEvent.DeviceIdType.GOOGLE_AID, advertisingId, limitAdTrackingEnabled));
            } catch (ClassNotFoundException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Google Play Services SDK not found! :" + e.getMessage(), Log.INFO, false);
            } catch (NoSuchMethodException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "NoSuchMethodException : " + e.getMessage(), Log.INFO, false);
            } catch (SecurityException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "SecurityException : " + e.getMessage(), Log.INFO, false);
            } catch (NullPointerException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "NullPointerException: " + e.getMessage(), Log.INFO, false);
            } catch (IllegalAccessException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "IllegalAccessException : " + e.getMessage(), Log.INFO, false);
            } catch (IllegalArgumentException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "IllegalArgumentException : " + e.getMessage(), Log.INFO, false);
            } catch (InvocationTargetException e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Google Play Services not available! : " + e.getMessage(), Log.INFO, false);
            } catch (Exception e) {
            	AbxLogger.log(AbxController.getInstance().getContext(), "Adbrix_QA", "Encountered an error connecting to Google Play Services! : " + e.getMessage(), Log.INFO, true);
            }

            // On any caught failure this still returns the field, which may hold an id from an
            // earlier lookup.
            return advertisingId;
        }

        private DeviceProfile() {
            // Resolves the advertising id first; this also sets androidDeviceId and calls
            // firstOpenData.setInitDone, so it depends on the outer constructor having stored
            // both. The remaining values are captured once here.
            advertisingId = fetchAdvertisingId(context);
            uuid = getOrCreateUuid();
            versionName = getVersionName();
            osName = getOsName();
            osVersion = getOsVersion();
            brand = getBrand();
            manufacturer = getManufacturer();
            model = getModel();
            carrier = getCarrierName();
            country = getCountry();
            language = getLanguage();
            gpsEnabled = isGooglePlayServicesAvailable();
            timeZoneOffset = getTimeZoneOffsetMinutes();
            deviceTimeType = getDeviceTimeType();
            pushEnabled = areNotificationsEnabled(context);
        }

        /**
         * Recomputes every value except androidDeviceId. The advertisingId case reruns the whole
         * fallback chain, with its reflection, events and setInitDone call.
         */
        private String getStringField(DeviceInfo.StringField deviceElement) {
            switch (deviceElement) {
                case androidDeviceId:
                    return androidDeviceId;
                case advertisingId:
                    return fetchAdvertisingId(context);
                case country:
                    return getCountry();
                case versionName:
                    return getVersionName();
                case osName:
                    return getOsName();
                case osVersion:
                    return getOsVersion();
                case brand:
                    return getBrand();
                case manufacturer:
                    return getManufacturer();
                case model:
                    return getModel();
                case carrier:
                    return getCarrierName();
                case language:
                    return getLanguage();
                case uuid:
                    return getOrCreateUuid();
                default:
                    return null;
            }
        }

        /**
         * gpsEnabled here means Play Services availability. osPushEnable also updates the
         * controller as a side effect.
         */
        private boolean getBooleanField(DeviceInfo.BooleanField deviceElement) {
            switch (deviceElement) {
                case limitAdTrackingEnabled:
                    return limitAdTrackingEnabled;
                case gpsEnabled:
                    return isGooglePlayServicesAvailable();
                case osPushEnable:
                    return areNotificationsEnabled(context);
                case wifiOnly:
                    return lacksTelephony(context);
                case batteryState:
                    return isCharging(context);
                default:
                    return false;
            }
        }

        /**
         * All three values are read fresh; unknown keys give 0.
         */
        private int getNumericField(DeviceInfo.NumericField deviceElement) {
            switch (deviceElement) {
                case timeZoneOffset:
                    return getTimeZoneOffsetMinutes();
                case deviceTimeType:
                    return getDeviceTimeType();
                case batteryLevel:
                    return getBatteryLevel(context);
                default:
                    return 0;
            }
        }

        private String versionName;
        private String osName;
        private String osVersion;
        private String brand;
        private String manufacturer;
        private String model;
        private String carrier;
        private String country;
        private String language;
        private boolean gpsEnabled;
        private int timeZoneOffset;
        private int deviceTimeType;
        private boolean pushEnabled;
    }

    /**
     * Manually supplied coordinates, 0,0 until set. get returns a new array each time, so callers
     * cannot change the stored values through it.
     */
    private class Coordinates {
        private double latitude = 0D;
        private double longitude = 0D;

        public void set(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double[] get() {
            return new double[] { latitude, longitude };
        }
    }

    /**
     * Only stores the dependencies. No device queries or events happen until init or the first
     * getter.
     */
    public DeviceInfo(FirstRunTracker firstRunTracker, Context context) {
        this.firstOpenData = firstRunTracker;
        this.context = context;
    }

    private Context context;
    private FirstRunTracker firstOpenData;
    /**
     * When false, getBestLocation returns null and country lookup skips geocoding.
     */
    private boolean locationListening = true;
    private Coordinates coordinates = new Coordinates();

    private DeviceProfile deviceProfile;
    /**
     * Created on first use, and that first call runs every query in the DeviceProfile constructor.
     */
    private DeviceProfile getDeviceProfile() {
        if (deviceProfile == null) {
            deviceProfile = new DeviceProfile();
        }

        return deviceProfile;
    }

    private void updateLimitAdTracking(boolean limitAdTracking) {
        String dbSavedLAT;
        // Saves the flag without an event when none is stored. For example, a stored "false" and a
        // new true differ, so "lat_changed" is tracked and "true" is saved; equal values do
        // nothing.
        if((dbSavedLAT = AbxController.getInstance().getDatabase().getString("lat_enabled")) != null){
            if(Boolean.valueOf(dbSavedLAT) != limitAdTracking){
                AbxController.getInstance().trackEvent(
                        new AbxEvent("lat_changed", null, System.currentTimeMillis(), AbxEvent.EventCategory.ABX_COMMON));
                saveLimitAdTracking(limitAdTracking);
            }
        }else{
            saveLimitAdTracking(limitAdTracking);
        }
    }

    private void saveLimitAdTracking(boolean limitAdTrackingEnabled){
        AbxController.getInstance().getDatabase().putString("lat_enabled", String.valueOf(limitAdTrackingEnabled));
    }

    ///
    /// Lifecycle
    ///

    public void init() {
        // Forces profile creation so the identifier queries and events happen now rather than on
        // the first getter call.
        getDeviceProfile();
    }

    ///
    /// Greedy Fetch Group
    ///

    /**
     * Returns the advertising id, falling back to a generated or Android id.
     * @return Returns the device's advertising id.
     */
    public String getAdvertisingId() {
        // Recomputes through the full fallback chain, so the result may be a settings id, a
        // generated "uuid:" id or the Android id rather than a Google id.
        return getDeviceProfile().getStringField(StringField.advertisingId);
    }

    public String getUuid() {
        return getDeviceProfile().getStringField(StringField.uuid);
    }

    public String getVersionName() {
        return getDeviceProfile().getStringField(StringField.versionName);
    }

    public String getOsName() {
        return getDeviceProfile().getStringField(StringField.osName);
    }

    public String getOsVersion() {
        return getDeviceProfile().getStringField(StringField.osVersion);
    }

    public String getBrand() {
        return getDeviceProfile().getStringField(StringField.brand);
    }

    public String getManufacturer() {
        return getDeviceProfile().getStringField(StringField.manufacturer);
    }

    public String getModel() {
        return getDeviceProfile().getStringField(StringField.model);
    }

    public String getCarrier() {
        return getDeviceProfile().getStringField(StringField.carrier);
    }

    public String getCountry() {
        return getDeviceProfile().getStringField(StringField.country);
    }

    public String getLanguage() {
        return getDeviceProfile().getStringField(StringField.language);
    }

    public String getGoogleAdvertisingId() {
    	// Uses the same path as getAdvertisingId, so it can also return a fallback id.
    	return getDeviceProfile().getStringField(StringField.advertisingId);
    }
    
    public boolean isLimitAdTrackingEnabled(){
    	// Returns the flag from the most recent advertising-id lookup without querying again.
    	return getDeviceProfile().getBooleanField(BooleanField.limitAdTrackingEnabled);
    }
    
    public boolean isGpsEnabled(){
    	return getDeviceProfile().getBooleanField(BooleanField.gpsEnabled);
    }

    public boolean isOsPushEnabled() {
        return getDeviceProfile().getBooleanField(BooleanField.osPushEnable);
    }

    public boolean isWifiOnly() {
        return getDeviceProfile().getBooleanField(BooleanField.wifiOnly);
    }

    public boolean isBatteryState() {
        return getDeviceProfile().getBooleanField(BooleanField.batteryState);
    }

    public int getTimeZoneOffset(){
        return getDeviceProfile().getNumericField(NumericField.timeZoneOffset);
    }
    
    public int getDeviceTimeType() {
        return getDeviceProfile().getNumericField(NumericField.deviceTimeType);
    }
    
    public int getBatteryLevel() {
        return getDeviceProfile().getNumericField(NumericField.batteryLevel);
    }

    ///
    /// Lazy Fetch Group
    ///

    /**
     * Returns the last recorded location of the device.
     * @return Returns the device location
     */
    public Location getBestLocation() {
        // Returns null when listening is off, the service is missing, or provider access is
        // denied.
        if (!isLocationListening()) {
            return null;
        }

        LocationManager manager = (LocationManager) AbxController.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }

        List<String> providers = null;
        try {
            // Only enabled providers are returned. A SecurityException from a missing permission
            // leaves the list null.
            providers = manager.getProviders(true);
        } catch (SecurityException e) {}

        if (providers == null) {
            return null;
        }

        List<Location> locations = new ArrayList<Location>();
        for (String provider : providers) {
            Location location = null;
            try {
                // A provider that rejects the request or lacks permission is skipped, and the
                // others are still checked.
                location = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException e) {
            } catch (SecurityException e) {
            }

            if (location != null) {
                locations.add(location);
            }
        }

        // Picks the newest fix: with GPS at time 1000 and network at 2000, the network fix wins.
        // When there are no fixes, the result is null.
        long bestTime = -1L;
        Location bestLocation = null;
        for (Location location : locations) {
            if (location.getTime() > bestTime) {
                bestTime = location.getTime();
                bestLocation = location;
            }
        }

        return bestLocation;
    }

    public boolean isLocationListening() {
        return locationListening;
    }

    public void setLocationListening(boolean locationListening) {
        this.locationListening = locationListening;
    }

    public void setLocation(double latitude, double longitude) {
        // Recreates the holder if it is null, so setLocation and getLocation never dereference
        // null.
        if (coordinates == null) {
            coordinates = new Coordinates();
        }

        coordinates.set(latitude, longitude);
    }

    public double[] getLocation() {
        if (coordinates == null) {
            coordinates = new Coordinates();
        }

        return coordinates.get();
    }

    protected Geocoder createGeocoder() {
        // English locale, so address fields such as the country code come back in English. Being
        // protected, it can be overridden.
        return new Geocoder(AbxController.getInstance().getContext(), Locale.ENGLISH);
    }
}
