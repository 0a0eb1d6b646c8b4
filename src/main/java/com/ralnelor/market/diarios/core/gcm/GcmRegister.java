/*
 * Obtains a GCM registration ID for the device, reports it to the app's backend and stores it with
 * the app version code. register first checks Play Services, then getRegistrationId reads the
 * stored ID through SPHelper and treats it as absent if it is empty or was saved under another
 * version code. Only then does registerInBackground run an AsyncTask that calls gcm.register and
 * ServiceManager.registerUser off the main thread. The ID is saved in onPostExecute only after
 * both calls succeed, so a failed attempt stores nothing and is retried on the next register call.
 */
package com.ralnelor.market.diarios.core.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public class GcmRegister {

    /**
     * Sender ID passed with each register request.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Set in register; the background task creates it as well if it is still null.
     */
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;

    /**
     * Does nothing when Play Services is unavailable, and starts no network work when a valid ID
     * for this version is already stored.
     */
    public void register(final Activity context){
        if (DeviceHelper.checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regid = getRegistrationId(context);

            if (regid == null || TextUtils.isEmpty(regid)) {
                registerInBackground(context);
            }
        }
    }

    /**
     * For example, an ID saved under versionCode 5 is ignored once the installed versionCode is 6,
     * which forces a new registration.
     */
    private String getRegistrationId(Context context) {
        String registrationId = SPHelper.getGcmRegistrationId();
        if (registrationId == null || TextUtils.isEmpty(registrationId)) {
            return null;
        }
        // A registration ID stored by a different app version is discarded.
        int registeredVersion = SPHelper.getAppVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return null;
        }
        return registrationId;
    }

    /**
     * Reads the versionCode of the installed package; the checked lookup exception is wrapped in a
     * RuntimeException, so callers need no handling.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * ID and current version code are saved together, so later calls to getRegistrationId compare
     * against the version that was active when the ID was stored.
     */
    private void storeRegistrationId(Context context, String regId) {
        SPHelper.setGcmRegistrationId(regId, getAppVersion(context));
    }

    private void registerInBackground(final Context context) {
        CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Boolean>() {
            // Carries the ID from doInBackground on the worker thread to onPostExecute on the main
            // thread.
            private String regId = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean registered = false;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // Blocking network call; failures surface as exceptions caught below.
                    regId = gcm.register(SENDER_ID);
                    // The backend call is made before success is recorded; if it throws, registered
                    // stays false and the ID is not stored, so the next launch registers again.
                    sendRegistrationIdToBackend(context, regId);
                    registered = true;
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException uhe) {
                    uhe.printStackTrace();
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                return registered;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // result is never null here because registered starts as false; the extra checks
                // keep an empty ID from being stored.
                if (result && regId != null && !TextUtils.isEmpty(regId)) {
                    storeRegistrationId(context, regId);
                }
            }
        });
    }

    /**
     * Any exception from registerUser goes up to doInBackground, which then leaves registered
     * false.
     */
    private void sendRegistrationIdToBackend(final Context context, String regId) throws Exception {
        ServiceManager sm = new ServiceManager(context);
        sm.registerUser(regId);
    }
}
