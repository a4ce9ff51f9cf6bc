/*
 * Fetches one device's track by re-sending the JSON text that RequestFactory.getTrack stored under
 * Request, authorized with the current user's token and with gzip enabled. The returned array goes
 * to TrackManager.parseTrackList, and no Bundle data is returned.
 */
package com.RalroFen.connection.operations;

import android.content.Context;
import android.os.Bundle;

import com.RalroFen.managers.AuthorizationManager;
import com.RalroFen.managers.TrackManager;
import com.RalroFen.utils.WCFConfig;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrackOperation implements RequestService.Operation{

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		NetworkConnection conn=new NetworkConnection(context,WCFConfig.getTrackUrl());
		
		HashMap<String, String> headerList=new HashMap<String, String>();
		headerList.put("Content-type", "application/json");
		headerList.put("Authorization", AuthorizationManager.getCurrentUser().token);
		conn.setHeaderList(headerList);
		conn.setGzipEnabled(true);
		
		try {
			// Parsing and reserializing the stored text re-indents it. If the text fails to parse,
			// the exception is dropped and the request goes out with no body.
			JSONObject req=new JSONObject(request.getString("Request"));
			
		    conn.setPostText(req.toString(1));
		} catch (JSONException e1) {
			
		}
		
		NetworkConnection.ConnectionResult res=conn.execute();
		
		
		JSONArray jsonRes;
		try {
			// A response that is not a JSON array becomes a DataException, and TrackManager is not
			// called.
			jsonRes = new JSONArray(res.body);
			TrackManager.parseTrackList(jsonRes);
		} catch (JSONException e) {
			throw new DataException(e.getMessage());
		}
		
		return null;
	}

}
