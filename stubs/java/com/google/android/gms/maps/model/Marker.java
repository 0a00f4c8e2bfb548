/*
 * Stand-in for the Google Maps Marker: a marker added to a GoogleMap, keeping the title and snippet
 * of its options.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private static int sCount;

    private final String mId;
    private final String mTitle;
    private final String mSnippet;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        mId = "m" + sCount++;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    /**
     * Unique among the markers made in this process.
     */
    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
