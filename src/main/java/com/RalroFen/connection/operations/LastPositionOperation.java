/*
 * Requests last positions from the last-position URL by posting an empty JSON object with the
 * current user's token and gzip enabled. The response array goes to
 * PositionManager.parsePositionList, and no Bundle data is returned, so results are read from that
 * manager.
 */
package com.RalroFen.connection.operations;

import android.content.Context;
import android.os.Bundle;

import com.RalroFen.managers.AuthorizationManager;
import com.RalroFen.managers.PositionManager;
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

public class LastPositionOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		NetworkConnection conn=new NetworkConnection(context,WCFConfig.getLastPosUrl());
		
		HashMap<String, String> headerList=new HashMap<String, String>();
		headerList.put("Content-type", "application/json");
		conn.setHeaderList(headerList);
		
		HashMap<String, String> map=new HashMap<String, String>();
		// The token is added to the map already given to the connection, and the map is set again
		// so both headers are sent.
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
			// A response that is not a JSON array becomes a DataException, and PositionManager is
			// not called.
			jsonRes = new JSONArray(res.body);
			PositionManager.parsePositionList(jsonRes);
		} catch (JSONException e) {
			throw new DataException(e.getMessage());
		}
		
		return null;
	}

}
