/*
 * Holds the shared request manager and a list of pending requests that survives recreation. The
 * constructor restores the list from a saved Bundle when one is given, and onSaveInstanceState
 * writes it back under the same key, so the owner must call that method.
 */
package com.RalroFen.connection;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

public class SuperManager {

    public GpsLogisticMapManager mRequestManager;

	protected ArrayList<Request> mRequestList;

    private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
    
	public SuperManager(Context context, Bundle savedInstanceState) {
        mRequestManager = GpsLogisticMapManager.from(context);
        
    	
        if (savedInstanceState != null) {
        	// If the bundle lacks this key, the result is null rather than an empty list.
        	mRequestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
        } else {
        	mRequestList = new ArrayList<Request>();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, mRequestList);
    }
}
