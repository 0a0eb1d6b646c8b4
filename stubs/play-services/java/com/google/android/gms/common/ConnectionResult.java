/*
 * Stand-in for Google Play services (not available here): the result code the app compares
 * against.
 */
package com.google.android.gms.common;

/**
 * Result codes of the Play services check.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
