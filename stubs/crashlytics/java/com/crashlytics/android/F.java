/*
 * Stand-in for a class of the Crashlytics SDK (not available here): it only logs what it is
 * handed.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the calls of O, X and Z.
 */
final class F {
	/**
	 * Flag that Z checks before passing an exception on; it is never set here.
	 */
	final AtomicBoolean m = new AtomicBoolean(false);

	/**
	 * Logs the name handed back by access$2800.
	 */
	void a(String name) {
		Log.d(Crashlytics.TAG, "Nothing to do for " + name);
	}

	/**
	 * Logs the throwable together with its thread and date.
	 */
	static void access$2600(F crashlytics, Date date, Thread thread, Throwable throwable) {
		Log.e(Crashlytics.TAG, "Exception in thread " + thread.getName() + " at " + date, throwable);
	}

	/**
	 * Hands the name straight back.
	 */
	static String access$2800(F crashlytics, String name) {
		return name;
	}

	/**
	 * Logs the throwable together with its thread and date.
	 */
	static void access$3000(F crashlytics, Date date, Thread thread, Throwable throwable) {
		Log.e(Crashlytics.TAG, "Exception in thread " + thread.getName() + " at " + date, throwable);
	}
}
