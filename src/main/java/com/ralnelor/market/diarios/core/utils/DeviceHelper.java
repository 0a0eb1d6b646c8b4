/*
 * Gathers device and app facts for the running Android app and performs a few device-level
 * actions. Lookups read system services, Build fields or the package manager of the given Context,
 * while the no-argument version methods use the application instance instead. getNetworkType maps
 * the active connection to a label with a speed range and a SLOW or FAST tag. isTestDevice
 * combines getDeviceId and isEmulator. The other methods show or hide the soft keyboard, check
 * Google Play services and open the app's store page.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralnelor.market.diarios.core.DiariosApplication;

@SuppressWarnings("deprecation")
public class DeviceHelper {

	/**
	 * Raw subtype codes compared with NetworkInfo.getSubtype() in getNetworkType, alongside
	 * TelephonyManager's own constants.
	 */
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;
	public static final int NETWORK_TYPE_IDEN = 11;

    public static final String MIME_TYPE_PDF = "application/pdf";
    /**
     * Request code passed to the Play services error dialog; the hosting activity gets it back in
     * onActivityResult when the dialog's resolution ends.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;

    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_TYPE_PDF);
        // True when at least one activity can view application/pdf content under a
        // default-category match.
        if (packageManager.queryIntentActivities(testIntent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        } else {
            return false;
        }
    }
	public static String getAppVersion(Context context) {
	    String version = null;
	    try {
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}
	
	public static String getDeviceId(Context context) {
		String deviceId = null;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is preferred; the telephony identifier is read only when the secure setting
        // returns null.
        if (androidId != null) {
            deviceId = androidId;
        } else {
            TelephonyManager tManager = (TelephonyManager) 
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tManager.getDeviceId();
        }
        return deviceId;
	}
	


	public static String getNetworkType(Context context) {
		String netType = null;
		ConnectivityManager connectivitymanager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivitymanager.getActiveNetworkInfo();

		// No active connection is reported with the same label as an unrecognized type.
		if (activeNetwork == null) {
			return "NETWORK_TYPE_UNKNOWN [?] [SLOW]";
		}

		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		} else if (activeNetwork.getType() == 
				ConnectivityManager.TYPE_MOBILE) {
			int networkType = activeNetwork.getSubtype();
			// Each label gives the subtype name, a nominal speed range and a SLOW or FAST tag; any
			// subtype not listed falls to the unknown label, which is tagged SLOW.
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				netType = "NETWORK_TYPE_1xRTT [50-100 kbps] [SLOW]";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netType = "NETWORK_TYPE_CDMA [14-64 kbps] [SLOW]";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netType = "NETWORK_TYPE_EDGE [50-100 kbps] [SLOW]";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				netType = "NETWORK_TYPE_EVDO_0 [400-1000 kbps] [FAST]";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				netType = "NETWORK_TYPE_EVDO_A [600-1400 kbps] [FAST]";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				netType = "NETWORK_TYPE_GPRS [100 kbps] [SLOW]";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netType = "NETWORK_TYPE_HSDPA [2-14 Mbps] [FAST]";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netType = "NETWORK_TYPE_HSPA [700-1700 kbps] [FAST]";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				netType = "NETWORK_TYPE_HSUPA [1-23 Mbps] [FAST]";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netType = "NETWORK_TYPE_UMTS [400-7000 kbps] [FAST]";
				break;
			case NETWORK_TYPE_EVDO_B:
				netType = "NETWORK_TYPE_EVDO_B [5 Mbps] [FAST]";
				break;
			case NETWORK_TYPE_EHRPD:
				netType = "NETWORK_TYPE_EHRPD [1-2 Mbps] [FAST]";
				break;
			case NETWORK_TYPE_HSPAP:
				netType = "NETWORK_TYPE_HSPAP [10-20 Mbps] [FAST]";
				break;
			case NETWORK_TYPE_IDEN:
				netType = "NETWORK_TYPE_IDEN [25 kbps] [SLOW]";
				break;
			case NETWORK_TYPE_LTE:
				netType = "NETWORK_TYPE_LTE [10+ Mbps] [FAST]";
				break;
			default:
				netType = "NETWORK_TYPE_UNKNOWN [?] [SLOW]";
				break;
			}
			return netType;
		}

		// Reached for active connections that are neither Wi-Fi nor mobile.
		return "NETWORK_TYPE_UNKNOWN [?] [SLOW]";
	}
	
    public static String getModel() {
    	// Gives text like "Brand - Model": the Build brand and model joined by a spaced hyphen.
    	return String.format("%s - %s", android.os.Build.BRAND, android.os.Build.MODEL); 
    }
    
    public static String getAndroidVersion() {
    	return android.os.Build.VERSION.RELEASE;
    }

	public static void hideKeyboard(Context context, IBinder windowToken) {
		// Any exception, such as from a null service, is printed and swallowed, so a failure here
		// does not reach the caller.
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(windowToken, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
		// hideKeyboard.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

    public static boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Returns true only on SUCCESS; a recoverable error shows the resolution dialog, an
        // unrecoverable one finishes the activity, and both return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	context.finish();
            }
			return false;
        }
        return true;
    }

    public static void openAppFromGooglePlaystore(Activity context) {
       String appPackageName = context.getPackageName();
        // The market: URI opens the store app; when no activity handles it, the web page is opened
        // instead, and a failure there propagates.
        try {
            //Browse PlayStore directly
            context.startActivity(new Intent(Intent.ACTION_VIEW, 
            		Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ex) {
            //Browse using browser app
        	context.startActivity(new Intent(Intent.ACTION_VIEW, 
        			Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

	public static String getAppVersion() {
		try {
	        Context context = DiariosApplication.getInstance().getApplicationContext();
	        PackageManager manager = context.getPackageManager();
	        PackageInfo pInfo = manager.getPackageInfo( context.getPackageName(), 0);
	        return pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    	// Unlike getAppVersion(Context), a missing package is rethrown as an unchecked
	    	// exception.
	    	throw new RuntimeException(e);
	    }
	}

    public static String getNumericAppVersion() {
        try {
            Context context = DiariosApplication.getInstance().getApplicationContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo( context.getPackageName(), 0);

            // Example: "1.4.12" splits into 1, 4 and 12 and formats as "010412"; fewer than three
            // numeric parts throws, and only NameNotFoundException is caught here.
            String[] tokens = pInfo.versionName.split("\\."); // version es separada por puntos

            return String.format("%02d%02d%02d",
                    Integer.parseInt(tokens[0]),
                    Integer.parseInt(tokens[1]),
                    Integer.parseInt(tokens[2]));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static boolean isEmulator() {
        // Either check alone marks the device as an emulator.
        return "google_sdk".equals( Build.PRODUCT ) || Build.FINGERPRINT.startsWith("generic");
    }

    public static boolean isTestDevice(Context context) {
        String deviceId = DeviceHelper.getDeviceId(context);
        // True for either of the two listed identifiers or on an emulator.
        return deviceId.equals("355483040655937") ||
                deviceId.equals("d77d37825c945ce6") ||
                DeviceHelper.isEmulator();
    }
}
