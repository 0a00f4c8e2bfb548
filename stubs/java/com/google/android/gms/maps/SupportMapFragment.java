/*
 * Stand-in for the Google Maps SupportMapFragment (the support-library Fragment kind): shows a
 * plain View and hands over its GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * The same map for the life of this fragment, never null.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Calls back at once with this fragment's map: here the map is always ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }
}
