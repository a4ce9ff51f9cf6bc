// Stand-in for the Google Maps SDK's Marker: a marker on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private LatLng mPosition;
    /**
     * Title and snippet cannot change here, while the SDK's Marker also has setTitle and
     * setSnippet.
     */
    private final String mTitle;
    private final String mSnippet;
    private BitmapDescriptor mIcon;
    private float mRotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mIcon = options.icon;
        mRotation = options.rotation;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    public void remove() {
        mMap.remove(this);
    }
}
