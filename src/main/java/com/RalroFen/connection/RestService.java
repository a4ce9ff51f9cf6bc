/*
 * Runs queued requests in a service, turning each request type from RequestFactory into the
 * operation class that performs its network call.
 */
package com.RalroFen.connection;

import com.RalroFen.connection.operations.AuthorizationOperation;
import com.RalroFen.connection.operations.DeviceOperation;
import com.RalroFen.connection.operations.GetTrackOperation;
import com.RalroFen.connection.operations.LastPositionOperation;
import com.foxykeep.datadroid.service.RequestService;

public class RestService extends RequestService {
    @Override
    protected int getMaximumNumberOfThreads() {
        // Allows up to three operations to run at once.
        return 3;
    }

	@Override
	public Operation getOperationForType(int requestType) {
		// An unmatched request type leaves operation null, and null is what the method then
		// returns.
		Operation operation = null;

        switch (requestType) {
            case RequestFactory.REQUEST_TYPE_LOGIN:
                operation = new AuthorizationOperation();
                break;
            case RequestFactory.REQUEST_TYPE_ALL_CARS:
                operation = new DeviceOperation();
                break;
            case RequestFactory.REQUEST_TYPE_LAST_POSITION:
            	operation=new LastPositionOperation();
            	break;
            case RequestFactory.REQUEST_TYPE_TRACK:
            	operation=new GetTrackOperation();
            	break;
        }

        return operation;
	}
	
}
