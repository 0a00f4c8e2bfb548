/*
 * Stand-in for Google Play Services' LocationRequest: a plain value built with the app's calls.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;
    private long mFastestInterval;
    private int mPriority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** @param millis wanted time between updates */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** @param millis shortest accepted time between updates */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
