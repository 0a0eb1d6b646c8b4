/*
 * Stand-in for a class of the Crashlytics SDK (not available here): the settings x reads.
 */
package com.crashlytics.android;

/**
 * Dialog settings: d adds the negative button, f the positive one.
 */
final class ay {
	boolean d;
	boolean f;
}
