/*
 * Collects screen, app-version and OS facts into public static fields that any code can read once
 * initDeviceInfo has run with an Activity. Until that call, every field keeps the default shown
 * here. The method reads display metrics first, then package info, then Build values, and then
 * sorts the device into one of the four DEVICE_ constants by its shorter screen side. It logs
 * everything at the end.
 */
package com.draderen.library.data;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.draderen.library.utils.DLog;

/**
 * Datos relativos al dispositivo 
 */
public class DeviceInfo {
	
	/**
	 * Values 0 to 3 double as indexes into the name array built in initDeviceInfo, so their order
	 * must stay in step with it.
	 */
	public static final int DEVICE_PHONE = 0;
	public static final int DEVICE_TABLET_7 = 1;
	public static final int DEVICE_TABLET_10 = 2;
	public static final int DEVICE_PHONE_RETINA = 3;
	
	
	/**
	 * Indexed by Build.VERSION.SDK_INT, so entry 16 is "4.1"; levels with an empty entry, or past
	 * the end of the table, get "" as their name.
	 */
	public static final String[] ANDROID_VERSION_NAME = {  "0", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.4", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "", "", "", "", "", "", "", "" };

	public static boolean screenVariablesInitialized = false;
    public static float screenDensity = 1;
    public static int screenDensityDpi = DisplayMetrics.DENSITY_DEFAULT;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int androidOSVersionNumber = 0;
    public static String androidOSVersionName = null;
    public static String androidDeviceModel = null;
    public static int appVersionNumber = 0;
    public static String appVersionName = null;
    public static int deviceType = DEVICE_PHONE;
    
	
	/**
	 * Inicializa los datos del dispositivo.
	 * @param activity La Activity actual.
	 */
    public static void initDeviceInfo(Activity activity) {
        //
        // Get the screen density and size
        //
        final DisplayMetrics latestDisplayMetrics = new DisplayMetrics();
        // getMetrics fills the passed object in place; the four fields below are copied out of it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(latestDisplayMetrics);
        screenWidth = latestDisplayMetrics.widthPixels;
        screenHeight = latestDisplayMetrics.heightPixels;
        screenDensity = latestDisplayMetrics.density;
        screenDensityDpi = latestDisplayMetrics.densityDpi;
       
        //
        // Retrieve the application version
        //
        try {
            // If this lookup throws, the exception is swallowed and both version fields keep their
            // previous values, 0 and null on a first call.
            final PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersionNumber = pinfo.versionCode;
            appVersionName = pinfo.versionName;
        } catch (Throwable e) {
        }

        //
        // Retrieve the device info
        //
        androidOSVersionNumber = Build.VERSION.SDK_INT;
        // Versiones no incluidas en la tabla quedan sin nombre
        androidOSVersionName = Build.VERSION.SDK_INT < ANDROID_VERSION_NAME.length
                ? ANDROID_VERSION_NAME[Build.VERSION.SDK_INT] : "";
        androidDeviceModel = Build.MODEL;

        //
        // Classify the device by its smallest screen side
        //
        final int minScreenWindow = Math.min(screenWidth, screenHeight);
        final int maxScreenWindow = Math.max(screenWidth, screenHeight);
        // Example: 1280x800 at density 2.0 gives a shorter side of 800 and becomes
        // DEVICE_PHONE_RETINA; the same size at density 1.0 becomes DEVICE_TABLET_10.
        if (minScreenWindow >= 720) {
        	if (screenDensity > 1.5) {
        		deviceType = DEVICE_PHONE_RETINA;
        	}
        	else {
        		deviceType = DEVICE_TABLET_10;
        	}
        }
        else if (minScreenWindow >= 600) {
        	deviceType = DEVICE_TABLET_7;
        	// For a shorter side of 600 to 719, the measured density is overwritten with 1.5, so
        	// screenDensity and the logged value no longer match the display.
        	screenDensity = 1.5f;
        }
        else {
        	deviceType = DEVICE_PHONE;
        }

        //
        // Log all deviceInfo
        //
        DLog.i("#############################");
        DLog.i("######   DEVICE INFO   ######");
        DLog.i("#############################");
        DLog.i("screenWidth = " + screenWidth);
        DLog.i("screenHeight = " + screenHeight);
        DLog.i("screenDensity = " + screenDensity);
        DLog.i("screenDensityDpi = " + screenDensityDpi);
        DLog.i("appVersionName = " + appVersionName);
        DLog.i("appVersionNumber = " + appVersionNumber);
        DLog.i("androidOSVersionNumber = " + androidOSVersionNumber);
        DLog.i("androidOSVersionName = " + androidOSVersionName);
        DLog.i("androidDeviceModel = " + androidDeviceModel);
	    // Listed in the same order as the DEVICE_ constants, so deviceType picks its own name.
	    final String[] DEVICE_NAME = {"DEVICE_PHONE", "DEVICE_TABLET_7", "DEVICE_TABLET_10", "DEVICE_PHONE_RETINA"};
        DLog.i("deviceType = " + DEVICE_NAME[deviceType]);
    }

 }
