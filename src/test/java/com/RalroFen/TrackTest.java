/*
 * Drives the track feature from a car row's track button through the period dialog to the polyline
 * drawn on the map. It covers a picked period with its start and finish markers and the clear
 * button, and the alerts for a reversed or too long period. It also covers an empty period,
 * cancelling, logging in again after the server expires tokens, both from the map and from the
 * service, and a lost connection. Several cases set SetTrackPeriodDialog's static from and to
 * fields directly instead of using the pickers.
 */
package com.RalroFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.RalroFen.dialogs.SetTrackPeriodDialog;
import com.RalroFen.dialogs.TimeDatePickerDialog;
import com.RalroFen.entities.DeviceCar;
import com.RalroFen.entities.User;
import com.RalroFen.managers.AuthorizationManager;
import com.RalroFen.managers.DeviceManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

public class TrackTest extends AppTestBase {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86 400 000; the L makes it a long, so sums
     * such as 7 * DAY stay long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Presses the track button of the car's row and returns the period dialog it opens. */
    private static DialogFragment openPeriodDialog(MainActivity activity, long carId) {
        ListView list = deviceList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Presses the track button of each row whose car has this guid; if none matches,
            // nothing opens and the wait below times out after 15 seconds.
            if (((DeviceCar) list.getAdapter().getItem(i)).guid == carId) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.device_cell_track_button).performClick();
            }
        }
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Track") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Track");
        // The fragment is tagged "Track", which is how later checks tell whether the dialog is
        // still open.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void press(DialogFragment dialog, int button) {
        // Looks the button up in the dialog's own view tree, not the activity's.
        dialog.getDialog().findViewById(button).performClick();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aPickedPeriodDrawsTheTrackAndClearRemovesIt() {
        MainActivity activity = openMain();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        DialogFragment dialog = openPeriodDialog(activity, 104);

        // From: the date picker set to two days ago; To stays now.
        press(dialog, R.id.set_track_period_dialog_date_button1);
        // The date button opens a TimeDatePickerDialog, taken here as the latest dialog shown.
        TimeDatePickerDialog picker = (TimeDatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) picker.findViewById(R.id.datetime_dialog_datepicker))
                .updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.datetime_dialog_btnOk).performClick();
        // The from field starts with day.month.year, with day and month padded to two digits;
        // Calendar months count from 0, hence the + 1.
        assertTrue(SetTrackPeriodDialog.fromDateEdit.getText().toString().startsWith(
                String.format("%02d.%02d.%d", from.get(Calendar.DAY_OF_MONTH), from.get(Calendar.MONTH) + 1, from.get(Calendar.YEAR))));

        press(dialog, R.id.set_track_period_dialog_ok_button);
        GoogleMap map = map(activity);
        // The track arrives with a server answer, so the looper runs until one polyline is on the
        // map.
        waitFor(() -> map.getPolylines().size() == 1);

        // A valid period dismisses the dialog and hides the car list.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Track"));
        assertEquals(View.GONE, deviceList(activity).getVisibility());
        // The car's two points within the two days, oldest first.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(48.90, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        Marker start = null;
        Marker finish = null;
        for (Marker marker : map.getMarkers()) {
            // Start and finish markers are told apart from car markers by their icon resource.
            if (marker.getIcon().getResourceId() == R.drawable.start) {
                start = marker;
            } else if (marker.getIcon().getResourceId() == R.drawable.finish) {
                finish = marker;
            }
        }
        assertEquals(48.90, start.getPosition().latitude, 1e-9);
        assertEquals(48.95, finish.getPosition().latitude, 1e-9);
        // The camera centres on the track: (48.90 + 48.95) / 2 = 48.925.
        assertEquals((48.90 + 48.95) / 2, map.getCameraPosition().target.latitude, 1e-9);
        // The start marker belongs to no car; a tap on it must not break the info window.
        map.click(start);
        assertTrue(start.isInfoWindowShown());
        View clear = activity.findViewById(R.id.imageButton_clear_track);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals(0, map.getPolylines().size());
        // Clearing removes the polyline and the start and finish markers, leaving the four car
        // markers.
        assertEquals(4, map.getMarkers().size());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void aReversedOrTooLongPeriodShowsAnAlertAndStays() {
        MainActivity activity = openMain();
        DialogFragment dialog = openPeriodDialog(activity, 101);
        Date now = new Date();

        // Here to lies one minute before from.
        SetTrackPeriodDialog.from = now;
        SetTrackPeriodDialog.to = new Date(now.getTime() - 60000);
        press(dialog, R.id.set_track_period_dialog_ok_button);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Each invalid period shows an alert with its own message, while the period dialog stays
        // open behind it.
        assertEquals(string(R.string.alert_dialog_attention_text_date), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        // One hour over seven days is too long.
        SetTrackPeriodDialog.from = new Date(now.getTime() - 7 * DAY - 60 * 60 * 1000);
        SetTrackPeriodDialog.to = now;
        press(dialog, R.id.set_track_period_dialog_ok_button);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.alert_dialog_attention_text_track), shadowOf(alert).getMessage().toString());

        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void anEmptyPeriodShowsTheTrackError() {
        MainActivity activity = openMain();
        DialogFragment dialog = openPeriodDialog(activity, 101);
        // A period from six to five days ago, for which the test expects no points: the
        // error_track_message toast and no polyline.
        SetTrackPeriodDialog.from = new Date(System.currentTimeMillis() - 6 * DAY);
        SetTrackPeriodDialog.to = new Date(System.currentTimeMillis() - 5 * DAY);
        press(dialog, R.id.set_track_period_dialog_ok_button);

        waitFor(() -> string(R.string.error_track_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, map(activity).getPolylines().size());
    }

    @Test
    public void cancelClosesThePeriodDialog() {
        MainActivity activity = openMain();
        DialogFragment dialog = openPeriodDialog(activity, 101);
        press(dialog, R.id.set_track_period_dialog_cancel_button);
        // Cancel removes the dialog fragment and asks for no track.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Track") == null);
        assertEquals(0, map(activity).getPolylines().size());
    }

    @Test
    public void anExpiredTokenMakesTheMapLogInAgainAndRetryTheTrack() {
        MainActivity activity = openMain();
        String oldToken = AuthorizationManager.getCurrentUser().token;
        // After expireTokens the old token no longer works, so the next request has to log in
        // again.
        server.expireTokens();

        // loadTrack takes its bounds as "/Date(milliseconds)/" strings, here the last day for car
        // 102.
        mapFragment(activity).loadTrack(102, "/Date(" + (System.currentTimeMillis() - DAY) + ")/",
                "/Date(" + System.currentTimeMillis() + ")/");

        waitFor(() -> map(activity).getPolylines().size() == 1);
        assertEquals(2, map(activity).getPolylines().get(0).getPoints().size());
        User user = AuthorizationManager.getCurrentUser();
        // A new token was stored, while the password stayed unchanged.
        assertTrue(!oldToken.equals(user.token));
        assertEquals("demo123", user.password);
    }

    @Test
    public void anExpiredTokenMakesTheServiceLogInAgainAndFetchTheCars() {
        MainActivity activity = openMain();
        clearCars();
        assertEquals(0, deviceList(activity).getAdapter().getCount());
        server.expireTokens();

        // Runs the service's refresh by hand with the list empty, so only this refresh can bring
        // back the four cars.
        service.get().getNewPosition();

        waitFor(() -> deviceList(activity).getAdapter().getCount() == 4);
        assertNotNull(DeviceManager.getDevice(104));
    }

    @Test
    public void noConnectionShowsTheConnectionError() {
        MainActivity activity = openMain();
        server.stop();

        // With the server stopped the request cannot connect; "/Date(0)/" puts the start at the
        // epoch, and the connection_error toast is the expected outcome.
        mapFragment(activity).loadTrack(101, "/Date(0)/", "/Date(" + System.currentTimeMillis() + ")/");

        waitFor(() -> string(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
