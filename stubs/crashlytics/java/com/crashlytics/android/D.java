/*
 * Stand-in for a class of the Crashlytics SDK (not available here): the options x holds.
 */
package com.crashlytics.android;

/**
 * Dialog options; x only keeps a reference, so there are no members.
 */
final class D {
}
