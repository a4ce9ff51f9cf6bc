// Stand-in for DataDroid's DataException: a reply that could not be parsed.
package com.foxykeep.datadroid.exception;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
