package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

/**
 * Defers to the activity only when the context is an Activity and m() holds; otherwise yields true.
 */
final class u implements E {

	private Context context;
	private Crashlytics crashlytics;

	u(Crashlytics crashlytics, Context context) {
		this.crashlytics = crashlytics;
		this.context = context;
	}

	@Override
	public final Object a(aT report) {
		// Only an Activity can host the dialog path, and m() must also hold; any other context
		// yields true without asking.
		if (this.context instanceof Activity && this.crashlytics.m()) {
			// The Activity cast is guarded by the instanceof check just above.
			return Crashlytics.access$2800(this.crashlytics, (Activity) this.context, report.c);
		}
		return Boolean.valueOf(true);
	}
}
