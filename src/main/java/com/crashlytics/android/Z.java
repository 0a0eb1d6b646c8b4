package com.crashlytics.android;

import java.util.Date;

/**
 * Passes the date, thread and throwable on to F unless its flag is already set.
 */
final class Z implements Runnable {

	private Date date;
	private Thread thread;
	private Throwable throwable;
	private F crashlytics;

	Z(F crashlytics, Date date, Thread thread, Throwable throwable) {
		this.crashlytics = crashlytics;
		this.date = date;
		this.thread = thread;
		this.throwable = throwable;
	}

	@Override
	public final void run() {
		// Skips the call once the flag in m is set, so nothing is passed on after that point.
		if (!this.crashlytics.m.get()) {
			F.access$3000(this.crashlytics, this.date, this.thread, this.throwable);
		}
	}
}
