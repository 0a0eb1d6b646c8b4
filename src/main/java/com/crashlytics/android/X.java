/*
 * Holds the arguments for one later call of F.access$2600, so that call can go wherever a Callable
 * is accepted.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

/*
 * Passes the date, thread and throwable on to F when called.
 */
final class X implements Callable {
	private Date date;
	private Thread thread;
	private Throwable throwable;
	private F crashlytics;

	X(F crashlytics, Date date, Thread thread, Throwable throwable) {
		this.crashlytics = crashlytics;
		this.date = date;
		this.thread = thread;
		this.throwable = throwable;
	}

	@Override
	public final Object call() throws Exception {
		F.access$2600(this.crashlytics, this.date, this.thread, this.throwable);
		// Callable must return a value, and this call produces none.
		return null;
	}
}
