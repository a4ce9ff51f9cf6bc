/*
 * Builds Request objects whose type constants RestService maps to operation classes, carrying the
 * parameters that those operations read back.
 */
package com.RalroFen.connection;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    /**
     * These values must stay equal to the cases in RestService.getOperationForType.
     */
    public static final int REQUEST_TYPE_LOGIN = 0;
    public static final int REQUEST_TYPE_ALL_CARS = 1;
    public static final int REQUEST_TYPE_LAST_POSITION = 2;
    public static final int REQUEST_TYPE_TRACK = 3;
    
    
    public static Request getUserInfo(String login, String password) {
        Request request = new Request(REQUEST_TYPE_LOGIN);
        request.put("Login", login);
        request.put("Password", password);
        return request;
    }
    
    public static Request getAllCars() {
        return new Request(REQUEST_TYPE_ALL_CARS);
    }
    public static Request getLastPosition() {
        return new Request(REQUEST_TYPE_LAST_POSITION);
    }
    /**
     * Packs the device id and period bounds into one JSON string under Request, indented by one
     * space, which GetTrackOperation parses again. On a JSON error the request is returned without
     * that entry.
     */
    public static Request getTrack(long deviceId,String from,String to){
    	Request request = new Request(REQUEST_TYPE_TRACK);
    	
    	JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("DeviceId", deviceId);
			jsonob.put("From", from);
			jsonob.put("To", to);
			
	        request.put("Request", jsonob.toString(1));
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	
    	return request;
    }
}
