/*
 * Calls Crashlytics.access$2700 with the stored context and delay, then e() on the instance's h
 * field. An exception from either goes to ba.b with a message and is not rethrown.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * Runs an initialization step of Crashlytics and releases the latch when done.
 */
final class B extends i {
	private CountDownLatch initLatch;
	private Context context;
	private float delay;
	private Crashlytics crashlytics;

	B(Crashlytics crashlytics, Context context, float delay, CountDownLatch initLatch) {
		this.crashlytics = crashlytics;
		this.context = context;
		this.delay = delay;
		this.initLatch = initLatch;
	}

	@Override
	public final void a() {
		try {
			Crashlytics.access$2700(this.crashlytics, this.context, this.delay);
			this.crashlytics.h.e();
		} catch (Exception e) {
			ba.b("Problem encountered during Crashlytics initialization.", e);
			return;
		} finally {
			// This also runs after the catch's return, so the latch is counted down on success and
			// on failure alike.
			this.initLatch.countDown();
		}
	}
}
