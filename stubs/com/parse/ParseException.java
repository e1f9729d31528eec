// Stand-in for the old Parse SDK's ParseException: the error a server stand-in call reports.
package com.parse;

public class ParseException extends Exception {
	/**
	 * Only a message; Parse's also carries an error code.
	 */
	public ParseException(String message) {
		super(message);
	}
}
