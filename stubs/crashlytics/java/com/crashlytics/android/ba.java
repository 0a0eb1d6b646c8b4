/*
 * Stand-in for a class of the Crashlytics SDK (not available here): writes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Logging helper.
 */
final class ba {
	/**
	 * Logs the message and throwable as an error.
	 */
	static void b(String message, Throwable throwable) {
		Log.e(Crashlytics.TAG, message, throwable);
	}
}
