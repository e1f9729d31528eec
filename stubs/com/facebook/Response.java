// Stand-in for Facebook SDK 3's Response (not served): only whether the request failed.
package com.facebook;

public class Response {
	private final Object error;

	Response(Object error) {
		this.error = error;
	}

	/**
	 * Gives a string or null, not the SDK's FacebookRequestError.
	 */
	public Object getError() {
		return error;
	}
}
