// Stand-in for the Google Maps SDK's CameraUpdate: a camera move, to bounds or to a position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final CameraPosition position;

    CameraUpdate(LatLngBounds bounds, CameraPosition position) {
        this.bounds = bounds;
        this.position = position;
    }
}
