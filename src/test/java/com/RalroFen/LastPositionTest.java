/*
 * Logs in, then runs the last-position request straight through GpsLogisticMapManager and checks
 * what it stored: four cars and one position for each. The listener records which of its four
 * callbacks ran, so a failed request shows up as its own outcome string instead of a timeout.
 */
package com.RalroFen;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.RalroFen.connection.GpsLogisticMapManager;
import com.RalroFen.connection.RequestFactory;
import com.RalroFen.entities.Position;
import com.RalroFen.managers.DeviceManager;
import com.RalroFen.managers.PositionManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

public class LastPositionTest extends AppTestBase {

    @Test
    public void lastPositionsStoreEachCarAndItsNewestPosition() {
        login("demo", "demo123");
        // Written by whichever callback runs and read by the waitFor condition; null means no
        // answer has arrived yet.
        final AtomicReference<String> outcome = new AtomicReference<String>();
        GpsLogisticMapManager.from(RuntimeEnvironment.getApplication()).execute(RequestFactory.getLastPosition(),
                new RequestManager.RequestListener() {
                    public void onRequestFinished(Request request, Bundle resultData) {
                        outcome.set("finished");
                    }

                    public void onRequestConnectionError(Request request, int statusCode) {
                        outcome.set("status " + statusCode);
                    }

                    public void onRequestDataError(Request request) {
                        outcome.set("data error");
                    }

                    public void onRequestCustomError(Request request, Bundle resultData) {
                        outcome.set("custom error");
                    }
                });
        waitFor(() -> outcome.get() != null);

        // Checked before the stored data, so a failed request is reported by its outcome rather
        // than by a wrong count.
        assertEquals("finished", outcome.get());
        assertEquals(4, PositionManager.getAll().size());
        assertEquals(4, DeviceManager.getAll().size());
        Position stopped = PositionManager.getPositionByDevice(102);
        assertEquals(2002, stopped.guid);
        assertEquals(49.20, stopped.latitude, 1e-9);
        assertEquals(0, stopped.speed, 0);
        Position moving = PositionManager.getPositionByDevice(101);
        // 30 × 1.852 = 55.56: the stored speed is the km/h equivalent of 30 knots.
        assertEquals(30 * 1.852, moving.speed, 1e-9);
        assertEquals("Big truck", DeviceManager.getDevice(101).spzPr);
    }
}
