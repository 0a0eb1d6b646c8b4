package com.crashlytics.android;

final class O implements Runnable {
	private F a;

	O(F crashlytics) {
		this.a = crashlytics;
	}

	@Override
	public final void run() {
		// Hands the result of the access call for n.a straight back to F's own a method.
		this.a.a(F.access$2800(this.a, n.a));
	}
}
