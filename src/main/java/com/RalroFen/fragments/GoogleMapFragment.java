/*
 * Shows every stored vehicle device as a map marker, coloured by how long ago it last moved and
 * how fast it was going, and draws a requested track as a blue line. onCreateView and onResume
 * call initializeMap, which gets the map from the activity's SupportMapFragment, installs the
 * info-window adapter and listeners, and calls addAllMarkers. addAllMarkers creates or updates one
 * marker per DeviceManager row, keyed by guid in markersMap. loadTrack sends a track request
 * through SuperManager, and onRequestFinished then calls drawTrack, which reads the stored Track
 * rows for that device and deletes all stored Track rows afterwards. A 400 response triggers a
 * re-login, after which the failed request in currentRequest is sent again.
 */
package com.RalroFen.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RalroFen.R;
import com.RalroFen.connection.RequestFactory;
import com.RalroFen.connection.SuperManager;
import com.RalroFen.entities.DeviceCar;
import com.RalroFen.entities.Track;
import com.RalroFen.entities.User;
import com.RalroFen.managers.AuthorizationManager;
import com.RalroFen.managers.DeviceManager;
import com.RalroFen.managers.TrackManager;
import com.RalroFen.utils.Utilities;
import com.activeandroid.ActiveAndroid;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapFragment extends Fragment implements RequestManager.RequestListener {

	/**
	 * Null until initializeMap obtains it; most methods below dereference it, so they rely on
	 * initializeMap having succeeded.
	 */
	GoogleMap googleMap;
	/**
	 * Device guid to its car marker. addAllMarkers creates it on first use, and the info-window
	 * adapter resolves devices through its keys.
	 */
	HashMap<Long, Marker> markersMap;
	private SuperManager sManager = null;
	/**
	 * Guid of the device whose track is drawn, or 0 when none is; showMarkerInfo compares against
	 * it to decide whether to clear the track.
	 */
	private long _deviceId = 0;
	ArrayList<MarkerOptions> markersOptions;
	/**
	 * polylineTrack, startTrack and endTrack are assigned together by drawTrack; each removal path
	 * checks only polylineTrack and then removes all three.
	 */
	Polyline polylineTrack;
	/**
	 * selectedMarker is the car marker whose info window addAllMarkers reopens after a refresh; a
	 * map click sets it back to null.
	 */
	Marker startTrack, endTrack, selectedMarker = null;
	ProgressBar status;
	ImageButton scaleBtn, clearTrackBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		// Lets onCreateOptionsMenu add the map-type menu.
		setHasOptionsMenu(true);
		// Keeps this instance and its listener across configuration changes.
		setRetainInstance(true);
		scaleBtn = (ImageButton) rootView.findViewById(R.id.imageButton_scale);
		scaleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scaleByMarkers();
			}
		});
		status = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		clearTrackBtn = (ImageButton) rootView
				.findViewById(R.id.imageButton_clear_track);
		clearTrackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (polylineTrack != null) {
					polylineTrack.remove();
					startTrack.remove();
					endTrack.remove();
				}
				clearTrackBtn.setVisibility(View.GONE);

				// With 0 no device owns a track, so the next showMarkerInfo treats any device as a
				// different one.
				_deviceId = 0;
			}
		});
		// The new view holds a new map, so the map and its markers are set up on it again.
		googleMap = null;
		markersMap = null;
		selectedMarker = null;
		// initializeMap runs here and again in onResume; on the second call googleMap is already
		// set, so only the markers and listeners are refreshed.
		initializeMap();
		if (googleMap != null)
			googleMap.setMyLocationEnabled(true);
		return rootView;
	}

	/**
	 * Fits the camera to the box around every car marker, with 50 pixels of padding. An empty
	 * markersMap makes LatLngBounds.Builder.build throw IllegalStateException, and a null one
	 * throws in the loop; both are caught, and the camera stays where it is.
	 */
	public void scaleByMarkers() {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Map.Entry<Long, Marker> e : markersMap.entrySet()) {
				Marker value = e.getValue();
				builder.include(value.getPosition());
			}

			LatLngBounds bounds = builder.build();
			int padding = 50;

			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
					padding);
			googleMap.animateCamera(cu);
		} catch (Exception ex) {

		}
	}

	/**
	 * Deletes every stored Track row, for all devices, in one transaction. Marking it successful
	 * before endTransaction makes the deletes commit, and clearCache drops ActiveAndroid's cached
	 * model instances.
	 */
	private void deleteTrackPositions() {
		ActiveAndroid.beginTransaction();
		List<Track> trackList = TrackManager.getAll();

		for (Track track : trackList) {
			track.delete();
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		ActiveAndroid.clearCache();
	}

	/**
	 * Synchronized so that two refreshes cannot both create a marker for the same guid. A device
	 * already in markersMap has its marker moved, rotated and recoloured in place; any other
	 * device gets a new marker.
	 */
	public synchronized void addAllMarkers() {

		if (markersMap == null) {
			markersMap = new HashMap<Long, Marker>();
		}

		// sdf is pinned to UTC while sdf2 uses the default zone; the pair is used only to derive
		// offset below.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date currentDate = new Date();

		List<DeviceCar> deviceCars = DeviceManager.getAll();
		for (DeviceCar device : deviceCars) {
			Date lastMove = Utilities.returnDateFromJson(device.lastMove);

			String s1 = sdf.format(lastMove);
			String s2 = sdf2.format(lastMove);

			// offset between local time and UTC
			long offset = 0;
			try {
				// offset is the local zone's difference from UTC at lastMove. The same instant is
				// formatted once in UTC (s1) and once in the default zone (s2), and both strings
				// are parsed back as UTC. Example: a zone of UTC+2 gives offset = 7,200,000 ms. The
				// format drops seconds, so the result is whole minutes.
				offset = sdf.parse(s2).getTime() - sdf.parse(s1).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Minutes since the last move, measured against local wall-clock time. Example: with
			// offset = +2h, now 12:00 UTC and a lastMove of 11:55 UTC give (5 min + 120 min) = 125. A
			// lastMove in the future gives a negative value, which takes the green branch.
			int diffInMinute = (int) ((currentDate.getTime() + offset - lastMove
					.getTime()) / (1000 * 60));

			Marker mMarker = markersMap.get(device.guid);
			// Colour rules: a marker is yellow if under 10 minutes have passed and the speed is 0.
			// After more than 10 minutes it is red if lastSpeed is over 10, else yellow. Otherwise
			// it is green. Examples: 3 min at 0 gives yellow, 3 min at 40 gives green, 25 min at
			// 40 gives red, and 25 min at 5 gives yellow.
			if (mMarker != null) {
				mMarker.setPosition(new LatLng(device.lat, device.lng));
				mMarker.setRotation(device.course);

				// At exactly 10 minutes the last else applies, so the marker is green.
				if (diffInMinute < 10 && device.lastSpeed == 0) {
					mMarker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_yellow));
				} else if (diffInMinute > 10) {
					if (device.lastSpeed > 10) {
						mMarker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_red));
					} else {
						mMarker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_yellow));
					}
				} else {
					mMarker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_green));
				}
			} else {				
				MarkerOptions marker = new MarkerOptions().position(new LatLng(
						device.lat, device.lng));
				// The title becomes e.g. "mark (year)". The snippet holds spz, which the
				// info-window adapter uses to find the device again.
				marker.title(device.carMark + " (" + device.carYear + ")");
				marker.snippet(device.spz);

				// Same colour rules as the update branch above, applied to the options before the
				// marker exists.
				if (diffInMinute < 10 && device.lastSpeed == 0) {
					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_yellow));
				} else if (diffInMinute > 10) {
					if (device.lastSpeed > 10) {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_red));
					} else {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_yellow));
					}
				} else {
					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_green));
				}
				marker.rotation(device.course);

				mMarker = googleMap.addMarker(marker);
				// Stored by guid so the next refresh updates this marker instead of adding a
				// second one.
				markersMap.put(device.guid, mMarker);

			}
		}
		// Calling showInfoWindow again re-runs the adapter, so the open window shows the refreshed
		// device data.
		if (selectedMarker != null) {
			selectedMarker.showInfoWindow();
		}

	}

	/**
	 * getInfoWindow returns null, so the map keeps its default window frame and asks
	 * getInfoContents for the inside.
	 */
	public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private LayoutInflater inflater = null;

		public CustomInfoWindowAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getInfoContents(Marker marker) {
			DeviceCar car = null;
			for (Map.Entry<Long, Marker> e : markersMap.entrySet()) {
				Marker value = e.getValue();
				DeviceCar deviceCar = DeviceManager.getDevice(e.getKey());
				// A device is matched by snippet (spz), compared without regard to case. If two
				// devices share an spz, the first one found in map iteration order wins.
				if (value.getSnippet().equalsIgnoreCase(marker.getSnippet())) {
					car = deviceCar;
					break;
				}
			}
			// A track's start and finish markers belong to no car: they get the default window.
			if (car == null)
				return null;

			// Inflated without a parent because the map renders the returned view itself.
			View v = inflater.inflate(R.layout.custom_info_window, null);

			TextView model = (TextView) v
					.findViewById(R.id.custom_info_window_model);
			model.setText(marker.getTitle());

			TextView name = (TextView) v
					.findViewById(R.id.custom_info_window_name);
			name.setText(marker.getSnippet());

			TextView nick = (TextView) v
					.findViewById(R.id.custom_info_window_nick);
			nick.setText(car.spzPr);

			LinearLayout speedLayout = (LinearLayout) v
					.findViewById(R.id.custom_info_window_speed_layout);
			LinearLayout parkLayout = (LinearLayout) v
					.findViewById(R.id.custom_info_window_park_layout);

			TextView park = (TextView) v
					.findViewById(R.id.custom_info_window_park);
			park.setText(Utilities.getDateFromJson(car.lastMove));

			TextView speed = (TextView) v
					.findViewById(R.id.custom_info_window_speed);
			// One decimal place followed by the unit string, e.g. 42.5 plus the kmh resource;
			// String.format uses the default locale for the decimal mark.
			speed.setText(String.format("%.1f", car.lastSpeed) + getString(R.string.kmh));

			// Same offset and minutes calculation as in addAllMarkers, so the window agrees with
			// the marker colour.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			Date currentDate = new Date();

			Log.d("debug", "device speed: " + car.lastSpeed);
			Log.d("debug", "device: " + car.spz);

			Date lastMove = Utilities.returnDateFromJson(car.lastMove);

			String s1 = sdf.format(lastMove);
			String s2 = sdf2.format(lastMove);

			long offset = 0;
			try {
				offset = sdf.parse(s2).getTime() - sdf.parse(s1).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int diffInMinute = (int) ((currentDate.getTime() + offset - lastMove
					.getTime()) / (1000 * 60));

			// After more than 10 minutes with lastSpeed over 10, both rows are hidden. After more
			// than 10 minutes at 10 or less, only the park row shows. Within 10 minutes, only the
			// speed row shows. Example: 30 minutes at speed 0 shows the park row.
			if (diffInMinute > 10) {
				if (car.lastSpeed > 10) {
					speedLayout.setVisibility(View.GONE);
					parkLayout.setVisibility(View.GONE);
				} else {
					speedLayout.setVisibility(View.GONE);
					parkLayout.setVisibility(View.VISIBLE);
					// Replaces the text set from getDateFromJson with lastMove written by the UTC
					// formatter as dd.MM.yyyy HH:mm.
					park.setText(sdf.format(lastMove));
				}
			} else {
				speedLayout.setVisibility(View.VISIBLE);
				parkLayout.setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}

	/**
	 * Clears a drawn track only when it belongs to another device. It then opens the device's
	 * marker window, remembers it as selected, and animates to zoom 15 centred on the device's
	 * stored coordinates.
	 */
	public void showMarkerInfo(DeviceCar deviceCar) {

		if (_deviceId != deviceCar.guid) {
			if (polylineTrack != null) {
				polylineTrack.remove();
				startTrack.remove();
				endTrack.remove();
			}
			clearTrackBtn.setVisibility(View.GONE);
		}

		Marker mMarker = markersMap.get(deviceCar.guid);
		if (mMarker != null) {
			mMarker.showInfoWindow();
			selectedMarker = mMarker;
		}

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(deviceCar.lat, deviceCar.lng)).zoom(15)
				.build();

		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

	}

	/**
	 * Needs a SupportMapFragment with id map in the activity. If getMap gives null, nothing else
	 * is set up here, and the next onResume tries again.
	 */
	private void initializeMap() {

		// The map and adapter are set up once per view. Later calls from onResume only refresh the
		// markers and re-register the listeners.
		if (googleMap == null) {
			SupportMapFragment tempFragment = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map));
			googleMap = tempFragment.getMap();

			// Setting custom info window adapter
			if (googleMap != null)
				googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(
					getActivity()));
		}

		if (googleMap != null) {
			addAllMarkers();

			// Clearing the selection stops addAllMarkers from reopening a window that the user
			// closed by tapping the map.
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latlng) {
					selectedMarker = null;
				}
			});

			// Scaling waits for onMapLoaded because newLatLngBounds needs the map to have been
			// laid out.
			googleMap
					.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							scaleByMarkers();
						}
					});
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					marker.showInfoWindow();
					selectedMarker = marker;
					// Returning true consumes the click, so the map's default behaviour of moving
					// the camera is skipped; the window is opened here and the marker is tracked
					// as selected.
					return true;
				}
			});

		}

	}

	/**
	 * Shows the progress bar, creates SuperManager on first use from the activity and fragment
	 * arguments, and sends the track request with this fragment as listener. The result reaches
	 * onRequestFinished, which draws the track. The date strings pass through unchanged.
	 */
	public void loadTrack(long guid, String datefrom, String dateto) {

		status.setVisibility(View.VISIBLE);

		if (sManager == null) {
			sManager = new SuperManager(getActivity(), getArguments());
		}

		Request updateRequest = RequestFactory.getTrack(guid, datefrom, dateto);
		sManager.mRequestManager.execute(updateRequest, this);

	}

	/**
	 * Draws a track from the Track rows stored for guid, then deletes all stored Track rows, so
	 * the same data cannot be drawn twice. With no rows it only shows an error toast. The progress
	 * bar is hidden in both cases.
	 */
	private void drawTrack(long guid) {
		_deviceId = guid;
		if (polylineTrack != null) {
			polylineTrack.remove();
			startTrack.remove();
			endTrack.remove();
		}
		int i = 0;

		// The rows are read twice, once here for the count and once in the loop.
		int n = TrackManager.getAllTrackByDevice(guid).size();

		if (n != 0) {
			clearTrackBtn.setVisibility(View.VISIBLE);
			PolylineOptions options = new PolylineOptions().width(5)
					.color(Color.BLUE).geodesic(true);

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (Track track : TrackManager.getAllTrackByDevice(guid)) {
				LatLng point = new LatLng(track.latitude, track.longitude);
				builder.include(point);

				options.add(point);
				// The first point gets the start marker. i is incremented before the finish test,
				// so for n = 3 it takes the values 1, 2 and 3, and the third point gets the finish
				// marker. With one point, both markers sit on the same spot.
				if (i == 0) {
					MarkerOptions marker = new MarkerOptions().position(point);

					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.start));
					startTrack = googleMap.addMarker(marker);
				}
				i++;

				if (i == n) {
					MarkerOptions marker = new MarkerOptions().position(point);

					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.finish));
					endTrack = googleMap.addMarker(marker);
				}

			}
			// Runs after the loop has read every point, and removes the rows of every device, not
			// only guid.
			deleteTrackPositions();
			// Width 5 pixels, blue, geodesic, so each segment follows the earth's curve.
			polylineTrack = googleMap.addPolyline(options);

			LatLngBounds bounds = builder.build();
			int padding = 50;

			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
					padding);
			googleMap.animateCamera(cu);

		} else {
			Toast.makeText(this.getActivity(), R.string.error_track_message,
					Toast.LENGTH_LONG).show();
		}
		status.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		initializeMap();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.map_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_normal) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		if (menuItem.getItemId() == R.id.action_satellite) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
		if (menuItem.getItemId() == R.id.action_hybrid) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Last request that failed with 400; it is sent again once a re-login finishes.
	 */
	private Request currentRequest;

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {

		// Request types other than login and track are ignored here.
		switch (request.getRequestType()) {
		case RequestFactory.REQUEST_TYPE_LOGIN:
			// A finished login means re-login succeeded. The request that failed with 400 is then
			// retried.
			sManager.mRequestManager.execute(currentRequest, this);
			break;
		case RequestFactory.REQUEST_TYPE_TRACK:
			try {
				// The device id is read back from the JSON stored under "Request" in the request
				// itself, since the result bundle is not used.
				JSONObject obj = new JSONObject(request.getString("Request"));
				long guid = obj.getLong("DeviceId");

				drawTrack(guid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onRequestConnectionError(final Request request,
			final int statusCode) {

		// A 400 is handled as an expired session, and a re-login is made with the stored user's
		// login and password.
		if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			// The currentRequest check allows only one re-login per failed request, and a login
			// request is excluded so a failed re-login does not loop.
			if (request.getRequestType() != RequestFactory.REQUEST_TYPE_LOGIN
					&& currentRequest != request) {
				currentRequest = request;
				User user = AuthorizationManager.getCurrentUser();
				Request updateRequest = RequestFactory.getUserInfo(user.login,
						user.password);
				sManager.mRequestManager.execute(updateRequest, this);
			}
		}
		// Only this status hides the progress bar here and shows the connection error toast.
		if (statusCode == -1) {
			status.setVisibility(View.GONE);
			Toast.makeText(this.getActivity(), R.string.connection_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Data errors are not handled here.
	 */
	@Override
	public void onRequestDataError(Request request) {

	}

	/**
	 * Custom errors are not handled here.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {

	}
}
