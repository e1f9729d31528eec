// Stand-in for Facebook SDK 3's Session (not served): a session the sign-in stand-in
// (com.parse.ParseFacebookUtils) opened for a test's account; without an account it is not open.
package com.facebook;

import com.facebook.model.GraphUser;

public class Session {
	final GraphUser user;

	public Session(GraphUser user) {
		this.user = user;
	}

	/**
	 * Open exactly when built with an account, unlike the SDK's SessionState-driven session.
	 */
	public boolean isOpened() {
		return user != null;
	}
}
