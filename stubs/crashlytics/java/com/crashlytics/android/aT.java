/*
 * Stand-in for a class of the Crashlytics SDK (not available here): the report u reads.
 */
package com.crashlytics.android;

/**
 * A report; c holds its dialog settings.
 */
final class aT {
	ay c;
}
