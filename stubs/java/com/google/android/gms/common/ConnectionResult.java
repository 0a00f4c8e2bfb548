/*
 * Stand-in for Google Play Services' ConnectionResult, written from the app's own use: only a
 * parameter type of OnConnectionFailedListener. The stand-in client never fails to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
