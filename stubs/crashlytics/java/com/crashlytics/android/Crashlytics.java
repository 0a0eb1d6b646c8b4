/*
 * Stand-in for the Crashlytics SDK (not available here): exceptions are only written to the
 * Android log, nothing is collected or sent anywhere.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Entry point the app calls to log caught exceptions.
 */
public class Crashlytics {
	static final String TAG = "Crashlytics";

	/**
	 * Object whose e() B calls once initialization is done; the dialog texts serve here, as
	 * their e() has no side effect.
	 */
	final ak h = new ak();

	/**
	 * Writes the throwable to the Android log.
	 */
	public static void logException(Throwable throwable) {
		Log.e(TAG, "Logged exception", throwable);
	}

	/**
	 * Never asks the user before handling a report, so u takes its non-dialog path.
	 */
	boolean m() {
		return false;
	}

	/**
	 * Converts a dp value to pixels for the given density, rounded to the nearest pixel.
	 */
	static int access$2500(Crashlytics crashlytics, float density, int value) {
		return Math.round(density * value);
	}

	/**
	 * Has nothing to initialize; only logs the request.
	 */
	static void access$2700(Crashlytics crashlytics, Context context, float delay) {
		Log.d(TAG, "Initialization skipped: Crashlytics is not available");
	}

	/**
	 * Shows no dialog and answers true, as u does for a context that is not an Activity.
	 */
	static Object access$2800(Crashlytics crashlytics, Activity activity, ay settings) {
		return Boolean.valueOf(true);
	}
}
