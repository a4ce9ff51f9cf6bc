/*
 * Prints what the app shows after a login with the credentials given as system properties, which
 * default to empty. A rejected login prints the latest toast and ends. Otherwise every car row's
 * name, plate, nickname and status, and every map marker's title, snippet and position, go to
 * standard output.
 */
package com.RalroFen;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric against the tracking-server stand-in:
 * mvn -q test -Dtest=Launch -Dlogin=demo -Dpassword=demo123
 */
public class Launch extends AppTestBase {

    @Test
    public void run() {
        LoginActivity login = login(System.getProperty("login", ""), System.getProperty("password", ""));
        // Only onRequestFinished finishes the login screen, so isFinishing tells a successful
        // login from a rejected one.
        if (!login.isFinishing()) {
            System.out.println("Login screen: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        MainActivity activity = openMain(login);
        ListView list = deviceList(activity);
        System.out.println("Cars:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The parked status holds a line break, which is turned into a space so each car stays
            // on one line.
            System.out.println("  " + text(row, R.id.device_cell_name) + " | " + text(row, R.id.device_cell_number)
                    + " | " + text(row, R.id.device_cell_nickname) + " | "
                    + text(row, R.id.device_cell_status).replace('\n', ' '));
        }
        System.out.println("Markers:");
        for (Marker marker : map(activity).getMarkers()) {
            System.out.println("  " + marker.getTitle() + " | " + marker.getSnippet() + " | " + marker.getPosition());
        }
    }
}
