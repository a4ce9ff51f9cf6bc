/*
 * Fetches the car list by posting an empty JSON object with the current user's token in the
 * Authorization header and gzip enabled. It parses the response as a JSON array and passes it to
 * DeviceManager.parseDeviceList, returning no Bundle data.
 */
package com.RalroFen.connection.operations;

import android.content.Context;
import android.os.Bundle;

import com.RalroFen.managers.AuthorizationManager;
import com.RalroFen.managers.DeviceManager;
import com.RalroFen.utils.WCFConfig;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOperation implements RequestService.Operation{

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		NetworkConnection conn=new NetworkConnection(context,WCFConfig.getAllCarsUrl());
		
		HashMap<String, String> headerList=new HashMap<String, String>();
		headerList.put("Content-type", "application/json");
		conn.setHeaderList(headerList);
		
		HashMap<String, String> map=new HashMap<String, String>();
		// The token goes into the same map after the first setHeaderList, and the map is set again
		// so the connection holds both headers.
		headerList.put("Authorization", AuthorizationManager.getCurrentUser().token);
		conn.setHeaderList(headerList);
		conn.setGzipEnabled(true);
		
		// The map is empty, so the posted body is {}.
		JSONObject json=new JSONObject(map);
		try {
			conn.setPostText(json.toString(1));
		} catch (JSONException ex) {
			Logger.getLogger(AuthorizationOperation.class.getName()).log(Level.SEVERE, null, ex);
		}
		NetworkConnection.ConnectionResult res=conn.execute();
		
		
		JSONArray jsonRes;
		try {
			// A response body that is not a JSON array becomes a DataException, and DeviceManager
			// is not called.
			jsonRes = new JSONArray(res.body);
			DeviceManager.parseDeviceList(jsonRes);
		} catch (JSONException e) {
			throw new DataException(e.getMessage());
		}
		
		return null;
	}

}
