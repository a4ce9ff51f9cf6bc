/*
 * Checks the main screen after a login and the first car refresh: the car list rows, the map
 * markers, a service restarted without its intent, the info window, the scale button, picking a
 * car in the drawer and the map type menu. Rows are found by plate and markers keyed by their
 * snippet, which holds the plate, so the checks do not depend on list order.
 */
package com.RalroFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.RalroFen.service.GpsLogisticMapService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class MainScreenTest extends AppTestBase {

    /** The row of the car with the given plate. */
    private static View row(ListView list, String plate) {
        // getView with a null convertView builds a new row for each position; a plate with no row
        // fails with its name rather than a null pointer.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (plate.equals(text(row, R.id.device_cell_number))) {
                return row;
            }
        }
        throw new AssertionError("no row for " + plate);
    }

    private static int statusColour(View row) {
        // Assumes the status background is a plain ColorDrawable and returns its ARGB colour.
        return ((ColorDrawable) row.findViewById(R.id.device_cell_status).getBackground()).getColor();
    }

    private static Map<String, Marker> markers(GoogleMap map) {
        // Keyed by snippet; two markers with the same snippet would leave only the last one.
        Map<String, Marker> markers = new HashMap<String, Marker>();
        for (Marker marker : map.getMarkers()) {
            markers.put(marker.getSnippet(), marker);
        }
        return markers;
    }

    @Test
    public void carListShowsEachCarWithItsState() {
        ListView list = deviceList(openMain());

        View moving = row(list, "1AB 2345");
        assertEquals("Mercedes (2012)", text(moving, R.id.device_cell_name));
        assertEquals("Big truck", text(moving, R.id.device_cell_nickname));
        // 30 × 1.852 = 55.556, formatted with %.1f as "55.6" in a locale using a point, so the row
        // reads "55.6 km/h".
        assertEquals(String.format("%.1f", 30 * 1.852) + " km/h", text(moving, R.id.device_cell_status));
        // Moving is green 0xFF009900, stopped and parked are both yellow 0xFFFFFF33, and out of
        // zone is red 0xFFFF0000.
        assertEquals(0xFF009900, statusColour(moving));

        View stopped = row(list, "2CD 6789");
        assertEquals("Stopped", text(stopped, R.id.device_cell_status));
        assertEquals(0xFFFFFF33, statusColour(stopped));

        View parked = row(list, "3EF 1111");
        // Only the prefix is fixed; the parked time follows the line break.
        assertTrue(text(parked, R.id.device_cell_status).startsWith("Parked since\n"));
        assertEquals(0xFFFFFF33, statusColour(parked));

        View outOfZone = row(list, "4GH 2222");
        assertEquals("Out of zone", text(outOfZone, R.id.device_cell_status));
        assertEquals(0xFFFF0000, statusColour(outOfZone));
    }

    @Test
    public void markersStandAtTheCarsColouredByState() {
        MainActivity activity = openMain();
        Map<String, Marker> markers = markers(map(activity));

        Marker moving = markers.get("1AB 2345");
        assertEquals("Mercedes (2012)", moving.getTitle());
        assertEquals(50.08, moving.getPosition().latitude, 1e-9);
        assertEquals(14.45, moving.getPosition().longitude, 1e-9);
        assertEquals(90, moving.getRotation(), 0);
        assertEquals(R.drawable.marker_green, moving.getIcon().getResourceId());
        assertEquals(R.drawable.marker_yellow, markers.get("2CD 6789").getIcon().getResourceId());
        assertEquals(R.drawable.marker_yellow, markers.get("3EF 1111").getIcon().getResourceId());
        assertEquals(R.drawable.marker_red, markers.get("4GH 2222").getIcon().getResourceId());

        // A second refresh moves and recolours the same markers rather than adding new ones.
        mapFragment(activity).addAllMarkers();
        // Still four markers, and the Marker objects collected before the refresh report the new
        // icons, so the refresh updated them in place.
        assertEquals(4, map(activity).getMarkers().size());
        assertEquals(R.drawable.marker_yellow, markers.get("2CD 6789").getIcon().getResourceId());
        assertEquals(R.drawable.marker_red, markers.get("4GH 2222").getIcon().getResourceId());

        // Turning the screen keeps the fragment, which puts the markers on the new screen's map.
        mainController.recreate();
        // Read from the new activity's map, since mainController.get() now returns the recreated
        // activity.
        assertEquals(4, map(mainController.get()).getMarkers().size());
    }

    @Test
    public void aServiceRestartedWithoutItsIntentRefreshesTheCars() {
        MainActivity activity = openMain();
        // The service is destroyed and the list emptied first, so only a refresh by the restarted
        // service can bring the count back to four.
        service.destroy();
        clearCars();

        // The system restarts a sticky service with no intent.
        service = Robolectric.buildService(GpsLogisticMapService.class).create();
        // onStartCommand is called by hand because create() alone delivers no start; the null
        // intent is the case under check.
        service.get().onStartCommand(null, 0, 2);
        waitFor(() -> deviceList(activity).getAdapter().getCount() == 4);
    }

    @Test
    public void markerClickOpensTheInfoWindowAndMapClickDropsIt() {
        MainActivity activity = openMain();
        GoogleMap map = map(activity);
        Marker parked = markers(map).get("3EF 1111");

        map.click(parked);
        assertTrue(parked.isInfoWindowShown());
        // getRootView climbs from one info window view to the window that holds them all.
        View window = activity.findViewById(R.id.custom_info_window_model).getRootView();
        assertEquals("Skoda (2013)", text(window, R.id.custom_info_window_model));
        assertEquals("3EF 1111", text(window, R.id.custom_info_window_name));
        assertEquals("Boss", text(window, R.id.custom_info_window_nick));
        // A parked car shows its park section and hides the speed section.
        assertEquals(View.VISIBLE, window.findViewById(R.id.custom_info_window_park_layout).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.custom_info_window_speed_layout).getVisibility());

        map.click(new LatLng(0, 0));
        // Redrawing after the map click must not bring the dropped info window back.
        mapFragment(activity).addAllMarkers();
        assertNull(map.getInfoWindowMarker());
    }

    @Test
    public void scaleButtonFitsTheCameraToAllMarkers() {
        MainActivity activity = openMain();
        GoogleMap map = map(activity);
        activity.findViewById(R.id.imageButton_scale).performClick();
        // The markers run from 48.95,14.45 to 50.21,17.90.
        assertEquals((48.95 + 50.21) / 2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((14.45 + 17.90) / 2, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void pickingACarInTheListShowsItOnTheMapAndClosesTheDrawer() {
        MainActivity activity = openMain();
        ListView list = deviceList(activity);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, list.getVisibility());

        int position = 0;
        // Steps through the adapter's cars until the plate matches; without a match getItem runs
        // past the end and the test fails.
        while (!"2CD 6789".equals(((com.RalroFen.entities.DeviceCar) list.getAdapter().getItem(position)).spz)) {
            position++;
        }
        list.performItemClick(null, position, position + 1);

        GoogleMap map = map(activity);
        assertEquals(49.20, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16.61, map.getCameraPosition().target.longitude, 1e-9);
        // The chosen car is centred at 49.20, 16.61 at zoom 15, and its info window is open.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertTrue(markers(map).get("2CD 6789").isInfoWindowShown());
        // GONE shows that closeDrawers ran after the car was picked.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void optionsMenuSwitchesTheMapType() {
        MainActivity activity = openMain();
        GoogleMap map = map(activity);
        shadowOf(activity).clickMenuItem(R.id.action_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.action_hybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.action_normal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(activity.isFinishing());
    }
}
