/*
 * Stand-in for the Google Maps MapFragment (the platform android.app.Fragment kind): shows a plain
 * View and hands over its GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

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
}
