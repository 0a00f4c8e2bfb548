/*
 * Stand-in for the Google Maps OnMapReadyCallback, written from the app's own use.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
