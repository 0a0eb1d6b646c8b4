/*
 * Stand-in for a class of the Crashlytics SDK (not available here): the positive button of the
 * dialog built by x.
 */
package com.crashlytics.android;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
final class A implements DialogInterface.OnClickListener {
	A(x dialog) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
