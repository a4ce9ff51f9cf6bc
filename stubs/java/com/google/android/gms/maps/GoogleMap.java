// Stand-in for the Google Maps SDK's GoogleMap: keeps the markers, lines, camera and map type it is
// told, shows the info window in the map's frame, and passes on the clicks of the host.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    FrameLayout mFrame;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private int mMapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private Marker mInfoMarker;
    private View mInfoWindow;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        mPolylines.add(line);
        return line;
    }

    /** What is on the map now. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    public void animateCamera(CameraUpdate update) {
        // Applied at once, and a bounds move only recentres at the current zoom; the SDK animates
        // and zooms to fit.
        mCamera = update.position != null ? update.position
                : new CameraPosition(update.bounds.getCenter(), mCamera.zoom);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Ignored here; the SDK shows the device location, which needs location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** The map is ready as soon as the current main-thread work is done. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    /** A tap on the map, as the renderer reports it: the info window closes. */
    public void click(LatLng point) {
        showInfoWindow(null);
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    /** A tap on a marker, as the renderer reports it. */
    public void click(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            // Only the info window opens here; the SDK also centres the camera on the marker.
            showInfoWindow(marker);
        }
    }

    public Marker getInfoWindowMarker() {
        return mInfoMarker;
    }

    public void showInfoWindow(Marker marker) {
        if (mInfoWindow != null && mFrame != null) {
            mFrame.removeView(mInfoWindow);
        }
        mInfoMarker = marker;
        mInfoWindow = null;
        if (marker != null && mInfoWindowAdapter != null) {
            mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindow == null) {
                mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
            }
            // No view means the SDK's default window, which this stand-in does not draw.
            if (mFrame != null && mInfoWindow != null) {
                mFrame.addView(mInfoWindow);
            }
        }
    }

    public void remove(Object shape) {
        if (shape == mInfoMarker) {
            showInfoWindow(null);
        }
        mMarkers.remove(shape);
        mPolylines.remove(shape);
    }
}
