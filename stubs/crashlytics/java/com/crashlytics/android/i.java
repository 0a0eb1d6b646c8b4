/*
 * Stand-in for a class of the Crashlytics SDK (not available here): the base of B.
 */
package com.crashlytics.android;

/**
 * A step that runs through a().
 */
abstract class i {
	public abstract void a();
}
