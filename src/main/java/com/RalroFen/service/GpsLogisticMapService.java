/*
 * Polls the server for all cars every DELAY seconds on a worker thread and refreshes the device
 * list and map markers when the answer arrives. onStartCommand keeps the intent's extras, starts
 * the thread once and requests a sticky restart. onDestroy clears isRunning and interrupts the
 * thread to end the loop. Results return through the RequestListener callbacks, where a finished
 * login triggers a fresh car request.
 */
package com.RalroFen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.RalroFen.MainActivity;
import com.RalroFen.R;
import com.RalroFen.connection.RequestFactory;
import com.RalroFen.connection.SuperManager;
import com.RalroFen.entities.User;
import com.RalroFen.fragments.GoogleMapFragment;
import com.RalroFen.managers.AuthorizationManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

public class GpsLogisticMapService extends Service implements RequestManager.RequestListener {

    /**
     * This is created lazily on the first poll so it receives serviceBundle, which onStartCommand
     * sets before starting the thread.
     */
    private SuperManager sManager = null;

    private ServiceThread mythread;
    /**
     * The service callbacks and the worker thread share this flag, hence volatile. It both guards
     * the single start of mythread and keeps its loop alive.
     */
    public volatile boolean isRunning = false;
    private Bundle serviceBundle;
    static final long DELAY = 10; // seconds

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("debug", "service oncreate");
        super.onCreate();
        mythread = new ServiceThread();
    }

    @Override
    public void onDestroy() {
        Log.d("debug", "service ondestroy");
        stopSelf();
        // Clearing the flag before interrupting ends the loop even when the interrupt arrives
        // during getNewPosition rather than during sleep.
        isRunning = false;
        if (!isRunning)
            mythread.interrupt();
        super.onDestroy();
    }

    @Override
    public synchronized void onStart(Intent intent, int startId) {
        Log.d("debug", "service onstart");
        super.onStart(intent, startId);
        if (!isRunning) {
            isRunning = true;
            mythread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags,
                              int startId) {
        Log.d("debug", "service onstartcommand");
        // A sticky restart by the system delivers no intent.
        serviceBundle = intent != null ? intent.getExtras() : null;
        // A Thread can be started only once, so the flag stops repeated start commands from
        // calling start again while the loop runs.
        if (!isRunning) {
            isRunning = true;
            mythread.start();
        }
        return START_STICKY;
    }

    public void getNewPosition() {
        Log.d("debug", "getnewposition");
        if (sManager == null)
            sManager = new SuperManager(this, serviceBundle);

        Request request = RequestFactory.getAllCars();
        sManager.mRequestManager.execute(request, this);
    }

    class ServiceThread extends Thread {
        public void run() {
            while (isRunning) {
                try {
                    getNewPosition();
                    // DELAY of 10 becomes 10000 ms between polls, and an interrupt here ends the
                    // loop by clearing isRunning.
                    Thread.sleep(TimeUnit.SECONDS.toMillis(DELAY));
                } catch (InterruptedException e) {
                    isRunning = false;
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case RequestFactory.REQUEST_TYPE_LOGIN:
                Request request1 = RequestFactory.getAllCars();
                sManager.mRequestManager.execute(request1, this);
                break;
            case RequestFactory.REQUEST_TYPE_ALL_CARS:
                // The UI refresh is skipped once the service has stopped, so late results do not
                // touch the activity.
                if (isRunning) {
                    MainActivity.reloadDeviceList();
                    GoogleMapFragment f = (GoogleMapFragment) MainActivity.supportFragmentManager.findFragmentById(R.id.container);
                    f.getActivity().invalidateOptionsMenu();
                    f.addAllMarkers();
                }
                break;
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        // A 400 reply to any non-login request is answered by requesting user info again with the
        // stored login and password. Any exception, such as having no stored user, is ignored.
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
            if (request.getRequestType() != RequestFactory.REQUEST_TYPE_LOGIN) {
                try {
                    User user = AuthorizationManager.getCurrentUser();
                    Request requestUserInfo = RequestFactory.getUserInfo(user.login, user.password);
                    sManager.mRequestManager.execute(requestUserInfo, this);
                } catch (Exception ex) {

                }
            }
        // Status -1 shows the connection-error toast on the map fragment's activity, and any
        // exception while finding the fragment is swallowed.
        if (statusCode == -1) {
            try {
                GoogleMapFragment fragment = (GoogleMapFragment) MainActivity.supportFragmentManager.findFragmentById(R.id.container);
                Toast.makeText(fragment.getActivity(), R.string.connection_error,
                        Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onRequestDataError(Request request) {

    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {

    }

}
