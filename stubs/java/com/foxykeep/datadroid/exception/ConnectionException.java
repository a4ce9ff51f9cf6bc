// Stand-in for DataDroid's ConnectionException: a request that failed on the network or got an
// HTTP status outside 2xx (-1 when the server could not be reached).
package com.foxykeep.datadroid.exception;

public class ConnectionException extends Exception {

    private final int mStatusCode;

    public ConnectionException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
