/*
 * Stand-in for a type of the Crashlytics SDK (not available here): implemented by u.
 */
package com.crashlytics.android;

/**
 * Gives an answer for a report.
 */
interface E {
	Object a(aT report);
}
