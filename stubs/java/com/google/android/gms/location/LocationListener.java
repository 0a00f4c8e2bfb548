/*
 * Stand-in for Google Play Services' location LocationListener, written from the app's own use.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
