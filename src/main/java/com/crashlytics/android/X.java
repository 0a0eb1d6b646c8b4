package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

/*
 * Passes the date, thread and throwable on to F when called.
 */
final class X implements Callable {
	private Date a;
	private Thread b;
	private Throwable c;
	private F d;

	X(F crashlytics, Date date, Thread thread, Throwable throwable) {
		this.d = crashlytics;
		this.a = date;
		this.b = thread;
		this.c = throwable;
	}

	@Override
	public final Object call() throws Exception {
		// Returns null because the Callable carries no result; the value of the call is only its
		// side effect on F.
		F.access$2600(this.d, this.a, this.b, this.c);
		return null;
	}
}
