/*
 * Saves track points received from the server and queries them by device or Guid. parseTrackList
 * runs one transaction over the array. parseSingleTrack updates the row whose Guid equals the
 * point's Id or inserts a new one, so downloading the same points again does not duplicate rows.
 */
package com.RalroFen.managers;

import com.RalroFen.entities.Track;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackManager {

    public static List<Track> getAll() {
        return new Select().from(Track.class).orderBy("DeviceId").desc().execute();
    }

    public static List<Track> getAllTrackByDevice(long deviceId) {
        return new Select().from(Track.class).where("DeviceId = ?", deviceId).execute();
    }

    public static Track getTrack(long id) {
        return new Select().from(Track.class).where("Guid = ?", id).executeSingle();
    }

    public static void parseTrackList(JSONArray response) throws JSONException {
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < response.length(); i++) {
            JSONObject positionJson = response.getJSONObject(i);

            parseSingleTrack(positionJson);

        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    private static void parseSingleTrack(JSONObject json) throws JSONException {
        long id = json.getLong("Id");
        Track track = TrackManager.getTrack(id);
        if (track == null)
            track = new Track();

        track.guid = id;
        track.longitude = json.isNull("Longitude") ? 0 : json.getDouble("Longitude");
        track.latitude = json.isNull("Latitude") ? 0 : json.getDouble("Latitude");
        // Id and DeviceId are required, and getLong throws JSONException if either is missing,
        // while missing coordinates become 0.
        track.deviceId = json.getLong("DeviceId");
        track.save();
    }

}
