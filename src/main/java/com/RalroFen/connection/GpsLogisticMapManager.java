/*
 * Provides one shared request manager bound to RestService, created lazily on the first call to
 * from. The method is synchronized so concurrent first calls build only one instance, and later
 * calls ignore their context.
 */
package com.RalroFen.connection;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

public class GpsLogisticMapManager extends RequestManager {

    private static GpsLogisticMapManager sInstance;

    public static synchronized GpsLogisticMapManager from(Context context) {
        if (sInstance == null) {
            sInstance = new GpsLogisticMapManager(context);
        }
        return sInstance;
    }
    
	private GpsLogisticMapManager(Context context) {
        super(context, RestService.class);
    }
}
