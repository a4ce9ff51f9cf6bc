package com.RalroFen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.RalroFen.entities.DeviceCar;
import com.RalroFen.fragments.GoogleMapFragment;
import com.RalroFen.managers.DeviceManager;
import com.RalroFen.service.GpsLogisticMapService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/**
 * Runs the app as Android would against the tracking-server stand-in: the launcher, then what it
 * asks to start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected TrackingServer server;
    protected ServiceController<GpsLogisticMapService> service;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        // The device's clock shows the real time, as a phone's does.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        server = new TrackingServer();
        // Set for each test, because every test gets a fresh server with its own URL.
        System.setProperty("gps.backend.url", server.getUrl());
    }

    @After
    public void stopAll() {
        // Null when the test never opened the main screen.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** Types the login and password on the launcher, presses the button and waits for the answer. */
    protected LoginActivity login(String login, String password) {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_login)).setText(login);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Returns on success (finish) or an error toast; a custom error gives neither, so the wait
        // fails after 15 seconds.
        waitFor(() -> activity.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** Logs in as the sample user, opens MainActivity and the service it starts, and waits for the cars. */
    protected MainActivity openMain() {
        return openMain(login("demo", "demo123"));
    }

    /** Opens what the login screen started, MainActivity and then its service, and waits for the first refresh. */
    protected MainActivity openMain(LoginActivity login) {
        // Consumes the started intent; if the login failed there is none and MainActivity cannot
        // be built from it.
        Intent main = shadowOf(login).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        final MainActivity activity = mainController.get();
        Intent started = shadowOf(activity).getNextStartedService();
        // Robolectric does not run a started service by itself, so it is built here from the
        // intent MainActivity sent, with flags 0 and start id 1.
        service = Robolectric.buildService(GpsLogisticMapService.class, started).create().startCommand(0, 1);
        // Fails by timeout if the server returns no cars.
        waitFor(() -> deviceList(activity).getAdapter().getCount() > 0);
        return activity;
    }

    /** Deletes the stored cars and empties the list, so that only a new refresh fills it. */
    protected static void clearCars() {
        for (DeviceCar car : DeviceManager.getAll()) {
            car.delete();
        }
        // Needs a MainActivity created first, because reloadDeviceList uses its static list and
        // adapter.
        MainActivity.reloadDeviceList();
    }

    protected static ListView deviceList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.device_list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static GoogleMap map(MainActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    protected static GoogleMapFragment mapFragment(MainActivity activity) {
        return (GoogleMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so a condition that never holds fails with the latest
        // toast instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            // Runs whatever answers have been posted to the main looper; the sleep gives the
            // request threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
