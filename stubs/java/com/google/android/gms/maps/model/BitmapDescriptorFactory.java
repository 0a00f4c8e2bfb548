/*
 * Stand-in for the Google Maps BitmapDescriptorFactory, written from the app's own calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** @param resourceId a drawable resource id */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
