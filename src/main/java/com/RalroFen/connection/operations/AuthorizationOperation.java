/*
 * Performs the login request by posting Login and Password as a JSON object to the login URL, then
 * hands the parsed response object to AuthorizationManager.parseUser. Nothing is returned in the
 * Bundle, so the outcome has to be read from that manager.
 */
package com.RalroFen.connection.operations;

import android.content.Context;
import android.os.Bundle;

import com.RalroFen.managers.AuthorizationManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		
		NetworkConnection conn=new NetworkConnection(context,WCFConfig.getLoginUrl());
		
		HashMap<String, String> headerList=new HashMap<String, String>();
		headerList.put("Content-type", "application/json");
		conn.setHeaderList(headerList);
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("Login", request.getString("Login"));
		map.put("Password", request.getString("Password"));
		JSONObject json=new JSONObject(map);
		// If serializing fails, the error is only logged and the request is still sent.
		try {
			conn.setPostText(json.toString(1));
		} catch (JSONException ex) {
			Logger.getLogger(AuthorizationOperation.class.getName()).log(Level.SEVERE, null, ex);
		}
		NetworkConnection.ConnectionResult res=conn.execute();
		
		
		JSONObject jsonRes;
		try {
			// A response body that is not a JSON object becomes a DataException, and parseUser is
			// not called.
			jsonRes = new JSONObject(res.body);
			AuthorizationManager.parseUser(jsonRes);
		} catch (JSONException e) {
			throw new DataException(e.getMessage());
		}
		
		return null;
	}

}
