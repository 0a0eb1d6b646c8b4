package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * Runs an initialization step of Crashlytics and releases the latch when done.
 */
final class B extends i {
	private CountDownLatch c;
	private Context a;
	private float b;
	private Crashlytics d;

	B(Crashlytics crashlytics, Context context, float delay, CountDownLatch initLatch) {
		this.d = crashlytics;
		this.a = context;
		this.b = delay;
		this.c = initLatch;
	}

	@Override
	public final void a() {
		// The finally block counts the latch down even when initialization throws, so a thread
		// waiting on it is never left blocked.
		try {
			Crashlytics.access$2700(this.d, this.a, this.b);
			this.d.h.e();
		} catch (Exception e) {
			ba.b("Problem encountered during Crashlytics initialization.", e);
			return;
		} finally {
			this.c.countDown();
		}
	}
}
