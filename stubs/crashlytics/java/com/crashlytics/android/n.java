/*
 * Stand-in for a class of the Crashlytics SDK (not available here): holds the name O passes on.
 */
package com.crashlytics.android;

/**
 * Holds the name that O hands to F.
 */
final class n {
	static final String a = "crashlytics";
}
