// Stand-in for the Google Maps SDK's SupportMapFragment: a plain frame that holds the stand-in
// map's info window; nothing is rendered.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.mFrame = new FrameLayout(getActivity());
        return mMap.mFrame;
    }

    /**
     * Never null here; the SDK's getMap gives null until the map's view is ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
