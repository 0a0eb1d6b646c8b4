package com.crashlytics.android;

import java.util.Date;

/**
 * Passes the date, thread and throwable on to F unless its flag is already set.
 */
final class Z implements Runnable {

	private Date a;
	private Thread b;
	private Throwable c;
	private F d;

	Z(F crashlytics, Date date, Thread thread, Throwable throwable) {
		this.d = crashlytics;
		this.a = date;
		this.b = thread;
		this.c = throwable;
	}

	@Override
	public final void run() {
		// Skips the call once the flag in m is set, so nothing is passed on after that point.
		if (!this.d.m.get()) {
			F.access$3000(this.d, this.a, this.b, this.c);
		}
	}
}
