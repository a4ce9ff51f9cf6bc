/*
 * Shows the map fragment in the container and, in a drawer, a list of the cars read from
 * DeviceManager, then starts GpsLogisticMapService. The fragment manager, drawer, car list and
 * adapter sit in static fields, so reloadDeviceList and other classes can reach them. Each
 * onCreate replaces these fields, and reloadDeviceList works only after onCreate has filled them.
 * Picking a car centres the map fragment on it and closes the drawer; the home button opens the
 * drawer.
 */
package com.RalroFen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.RalroFen.adapters.DeviceCellAdapter;
import com.RalroFen.entities.DeviceCar;
import com.RalroFen.fragments.GoogleMapFragment;
import com.RalroFen.managers.DeviceManager;
import com.RalroFen.service.GpsLogisticMapService;

import java.util.List;

/**
 * The map in the container and the car list in the drawer; starts the service that refreshes the
 * cars.
 */
public class MainActivity extends FragmentActivity {

    public static FragmentManager supportFragmentManager;
    public static DrawerLayout mDrawerLayout;
    /**
     * The adapter is built on this same list object, so refilling it in place in reloadDeviceList
     * is what the list view shows after notifyDataSetChanged.
     */
    private static List<DeviceCar> sDevices;
    private static DeviceCellAdapter sAdapter;
    private ListView mDeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        supportFragmentManager = getSupportFragmentManager();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A recreated activity gets its fragment back from the saved state, so a map fragment is
        // added only when the container is empty; otherwise the screen would hold two.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, new GoogleMapFragment()).commit();
        }

        sDevices = DeviceManager.getAll();
        sAdapter = new DeviceCellAdapter(this, sDevices);
        mDeviceList = (ListView) findViewById(R.id.device_list);
        mDeviceList.setAdapter(sAdapter);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoogleMapFragment mapFragment = (GoogleMapFragment) supportFragmentManager.findFragmentById(R.id.container);
                // The row position indexes sDevices directly, which matches the adapter because
                // both share one list.
                mapFragment.showMarkerInfo(sDevices.get(position));
                mDrawerLayout.closeDrawers();
            }
        });
        // Makes the home icon send android.R.id.home, which onOptionsItemSelected turns into
        // opening the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        startService(new Intent(this, GpsLogisticMapService.class));
    }

    public static void reloadDeviceList() {
        sDevices.clear();
        sDevices.addAll(DeviceManager.getAll());
        sAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(mDeviceList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
