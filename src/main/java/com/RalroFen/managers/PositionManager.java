/*
 * Stores device positions from the server and reads them back per device. parsePositionList takes
 * an array whose entries each hold a Device object and an optional Position. Inside one
 * transaction it upserts the device through DeviceManager and then, if a position is present,
 * overwrites the position row kept for that device. The queries return all rows, one device's rows
 * by time, or a single row by device or by Guid.
 */
package com.RalroFen.managers;

import com.RalroFen.entities.Position;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionManager {

    public static List<Position> getAll() {
        return new Select().from(Position.class).orderBy("DeviceId").desc().execute();
    }

    public static List<Position> getAllPositionByDevice(long deviceId) {
        return new Select().from(Position.class).where("DeviceId = ?", deviceId).orderBy("Time").execute();
    }

    public static Position getPositionByDevice(long deviceId) {
        return new Select().from(Position.class).where("DeviceId = ?", deviceId).executeSingle();
    }

    public static Position getPosition(long id) {
        return new Select().from(Position.class).where("Guid = ?", id).executeSingle();
    }

    public static void parsePositionList(JSONArray response) throws JSONException {
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < response.length(); i++) {
            JSONObject carJson = response.getJSONObject(i).getJSONObject("Device");
            DeviceManager.parseSingleDevice(carJson);

            // An entry whose Position is absent or JSON null still updates its device but adds no
            // position.
            if (response.getJSONObject(i).isNull("Position")) continue;
            JSONObject positionJson = response.getJSONObject(i).getJSONObject("Position");

            parseSinglePosition(positionJson, carJson.getLong("Id"));

        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    private static void parseSinglePosition(JSONObject json, long deviceId) throws JSONException {
        // The row is found by device rather than by position Id, so each new position replaces the
        // previous one for that device instead of adding a row. guid then takes the position's own
        // Id.
        Position positionCar = PositionManager.getPositionByDevice(deviceId);
        if (positionCar == null)
            positionCar = new Position();

        positionCar.guid = json.getLong("Id");
        positionCar.altitude = json.isNull("Altitude") ? 0 : json.getDouble("Altitude");
        positionCar.course = json.isNull("Course") ? 0 : json.getDouble("Course");
        positionCar.longitude = json.isNull("Longitude") ? 0 : json.getDouble("Longitude");
        positionCar.latitude = json.isNull("Latitude") ? 0 : json.getDouble("Latitude");
        positionCar.speed = json.isNull("Speed") ? 0 : json.getDouble("Speed");
        positionCar.speed *= 1.852;
        positionCar.time = json.isNull("Time") ? "" : json.getString("Time");
        positionCar.valid = json.isNull("Valid") ? false : json.getBoolean("Valid");
        positionCar.deviceId = json.getLong("DeviceId");
        positionCar.save();
    }
}
