/*
 * Stores car records from the server in the local ActiveAndroid database and reads them back.
 * parseDeviceList walks a JSON array inside one transaction and hands each object to
 * parseSingleDevice. That method updates the row whose Guid matches the object's Id, or creates
 * one, and then saves it. PositionManager also calls parseSingleDevice for the device part of each
 * position entry.
 */
package com.RalroFen.managers;

import com.RalroFen.entities.DeviceCar;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {


    public static List<DeviceCar> getAll() {
        return new Select().from(DeviceCar.class).orderBy("LastMove").desc().execute();

    }

    public static DeviceCar getDevice(long id) {
        return new Select().from(DeviceCar.class).where("Guid = ?", id).executeSingle();
    }

    public static void parseDeviceList(JSONArray response) throws JSONException {
        // All saves share one transaction, which is committed only because
        // setTransactionSuccessful runs before endTransaction.
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < response.length(); i++) {
            JSONObject car = response.getJSONObject(i);

            parseSingleDevice(car);
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    public static void parseSingleDevice(JSONObject json) throws JSONException {
        // Id is the only field read without an isNull check, so getLong throws JSONException if it
        // is missing.
        long id = json.getLong("Id");
        DeviceCar device = DeviceManager.getDevice(id);
        if (device == null)
            device = new DeviceCar();

        device.guid = id;
        // Each optional field falls back to an empty string or zero when the key is absent or JSON
        // null, since isNull is true in both cases, so every field of an existing row is
        // overwritten.
        device.accountId = json.isNull("AccountId") ? "" : json.getString("AccountId");
        device.name = json.isNull("Name") ? "" : json.getString("Name");
        device.uniqueId = json.isNull("UniqueId") ? "" : json.getString("UniqueId");
        device.latestPositionId = json.isNull("LatestPositionId") ? 0 : json.getLong("LatestPositionId");
        device.subUserId = json.isNull("SubUserId") ? "" : json.getString("SubUserId");
        device.model = json.isNull("Model") ? "" : json.getString("Model");
        device.carMark = json.isNull("CarMark") ? "" : json.getString("CarMark");
        device.carYear = json.isNull("CarYear") ? 0 : json.getInt("CarYear");
        device.odo = json.isNull("Odo") ? 0 : json.getDouble("Odo");
        device.lastMove = json.isNull("LastMove") ? "" : json.getString("LastMove");
        device.spz = json.isNull("Spz") ? "" : json.getString("Spz");
        device.spzPr = json.isNull("SpzPr") ? "" : json.getString("SpzPr");
        device.lastSpeed = json.isNull("LastSpeed") ? 0 : json.getDouble("LastSpeed");
        // The stored speed is the received value times 1.852, so 10 becomes 18.52.
        device.lastSpeed *= 1.852;
        device.lat = json.isNull("Lat") ? 0 : json.getDouble("Lat");
        device.lng = json.isNull("Lng") ? 0 : json.getDouble("Lng");
        device.course = json.isNull("Course") ? 0 : json.getInt("Course");

        device.save();
    }
}
