// Stand-in for the Google Maps SDK's Polyline: a line on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final List<LatLng> mPoints;

    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mPoints = options.points;
    }

    public List<LatLng> getPoints() {
        // The options' own list, unlike the SDK's snapshot copy.
        return mPoints;
    }

    public void remove() {
        mMap.remove(this);
    }
}
