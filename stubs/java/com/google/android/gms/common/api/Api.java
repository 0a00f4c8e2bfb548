/*
 * Stand-in for Google Play Services' Api: names a service passed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
