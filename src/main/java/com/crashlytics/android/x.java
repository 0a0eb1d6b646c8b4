/*
 * Builds an AlertDialog on the given activity, taking the title, message and button labels from
 * the content object and the button switches from the settings object, then shows it. The message
 * is a padded TextView inside a ScrollView, so long text can scroll. The neutral button is added
 * unconditionally, while the negative and positive buttons are added only when settings.d and
 * settings.f are true.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds and shows a dialog with a scrollable message and optional buttons.
 */
final class x implements Runnable {
	/**
	 * Fields a and b are package-visible, unlike the others; the listeners y, z and A are each
	 * constructed with this object.
	 */
	final D a;
	final Crashlytics b;
	private Activity activity;
	private ak content;
	private ay settings;

	x(Crashlytics crashlytics, Activity activity, D options, ak content,
			ay settings) {
		this.b = crashlytics;
		this.activity = activity;
		this.a = options;
		this.content = content;
		this.settings = settings;
	}

	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		y neutralListener = new y(this);
		float density = this.activity.getResources().getDisplayMetrics().density;
		// Crashlytics.access$2500 takes the screen density and a number; the same result is used
		// as the padding on all four sides of the message.
		int padding = Crashlytics.access$2500(this.b, density, 5);
		TextView message = new TextView(this.activity);
		// The mask 15 sets Linkify's web, email, phone and map bits (1+2+4+8), so any such text in
		// the message becomes a link.
		message.setAutoLinkMask(15);
		message.setText(this.content.b());
		message.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
		message.setPadding(padding, padding, padding, padding);
		message.setFocusable(false);
		ScrollView scroll = new ScrollView(this.activity);
		scroll.setPadding(Crashlytics.access$2500(this.b, density, 14),
				Crashlytics.access$2500(this.b, density, 2),
				Crashlytics.access$2500(this.b, density, 10),
				Crashlytics.access$2500(this.b, density, 12));
		scroll.addView(message);
		// Because setCancelable is false, the back key and outside taps do not close the dialog,
		// which leaves its buttons as the way out.
		builder.setView(scroll).setTitle(this.content.a()).setCancelable(false)
				.setNeutralButton(this.content.c(), neutralListener);
		if (this.settings.d) {
			z negativeListener = new z(this);
			builder.setNegativeButton(this.content.e(), negativeListener);
		}
		if (this.settings.f) {
			A positiveListener = new A(this);
			builder.setPositiveButton(this.content.d(), positiveListener);
		}
		builder.show();
	}
}
