// Stand-in for the old Parse SDK's ParseUser: users are kept in the server stand-in's "_User"
// class; the current user of this device is kept in the app's preferences.
package com.parse;

public class ParseUser extends ParseObject {
	boolean isNew;

	public ParseUser() {
		super("_User");
	}

	/**
	 * Builds a new object from the store on each call; Parse returns one cached instance.
	 */
	public static ParseUser getCurrentUser() {
		String objectId = Parse.device().getString("currentUser", null);
		if (objectId != null) {
			for (ParseObject user : ParseStore.all("_User")) {
				if (user.objectId.equals(objectId)) {
					return (ParseUser) user;
				}
			}
		}
		return null;
	}

	static void setCurrentUser(ParseUser user) {
		Parse.device().edit().putString("currentUser", user.objectId).commit();
	}

	/** Also closes the Facebook session, as Parse's logOut does. */
	public static void logOut() {
		Parse.device().edit().remove("currentUser").remove("facebookSessionOpen").commit();
	}

	public String getUsername() {
		return getString("username");
	}

	public boolean isNew() {
		return isNew;
	}
}
