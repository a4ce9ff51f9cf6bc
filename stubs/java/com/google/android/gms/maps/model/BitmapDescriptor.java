// Stand-in for the Google Maps SDK's BitmapDescriptor: the drawable resource of a marker's icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable the stand-in renderer would draw. */
    public int getResourceId() {
        return mResourceId;
    }
}
