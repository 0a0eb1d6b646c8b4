/*
 * When run, passes the result of F.access$2800 with n.a to a() on the same F instance.
 */
package com.crashlytics.android;

final class O implements Runnable {
	private F crashlytics;

	O(F crashlytics) {
		this.crashlytics = crashlytics;
	}

	@Override
	public final void run() {
		this.crashlytics.a(F.access$2800(this.crashlytics, n.a));
	}
}
