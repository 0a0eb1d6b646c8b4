/*
 * Stand-in for Google Play services (not available here): the device is taken to have Play
 * services, so the check always succeeds.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for Play services on the device.
 */
public final class GooglePlayServicesUtil {

    /**
     * Always SUCCESS: the device is taken to have Play services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Any code other than SUCCESS can be shown to the user in the error dialog.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        // Play services accepts only some failure codes; any non-SUCCESS code counts here.
        return errorCode != ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog that tells the user Play services are not available; the request code is
     * not used.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services no está disponible (código " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
