// Stand-in for DataDroid's CustomRequestException: an operation's own error.
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends Exception {
}
