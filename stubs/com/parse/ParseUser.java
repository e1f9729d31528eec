package com.parse;

public class ParseUser extends ParseObject {
	public ParseUser() {
		super("_User");
	}

	public static ParseUser getCurrentUser() {
		return null;
	}

	public static void logOut() {
	}

	public String getUsername() {
		return null;
	}

	public boolean isNew() {
		return false;
	}
}
