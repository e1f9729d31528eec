// Stand-in for ParseFacebookUtils (Parse's Facebook sign-in; no served version has this API): a
// plain sign-in stand-in that reaches no service. logIn answers "no user" (the cancelled path)
// unless a test's own call gave it an account (setAccountForTest); with one, logIn makes or finds
// the linked ParseUser and opens the session whose me-request gives that account.
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collection;

public class ParseFacebookUtils {
	/**
	 * Does nothing here; Parse's version sets up the Facebook SDK with the app id.
	 */
	public static void initialize(String appId) {
	}

	/** Test hook: the Facebook account the next logIn signs in (birthday as MM/dd/yyyy). */
	public static void setAccountForTest(String firstName, String id, String gender, String birthdayMMddyyyy) {
		try {
			JSONObject account = new JSONObject().put("first_name", firstName).put("id", id)
					.put("gender", gender).put("birthday", birthdayMMddyyyy);
			Parse.device().edit().putString("facebookAccount", account.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean isLinked(ParseUser user) {
		return user != null && user.getString("facebookId") != null;
	}

	public static Session getSession() {
		GraphUser account = account();
		if (account == null || !Parse.device().getBoolean("facebookSessionOpen", false)) {
			return null;
		}
		return new Session(account);
	}

	/**
	 * Ignores permissions and activity and opens no Facebook login, unlike Parse's; the account
	 * comes only from setAccountForTest.
	 */
	public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
		Parse.post(new Runnable() {
			public void run() {
				GraphUser account = account();
				if (account == null) {
					callback.done(null, null);
					return;
				}
				ParseUser user = (ParseUser) ParseStore.first("_User", "facebookId", account.getId());
				if (user == null) {
					user = new ParseUser();
					user.put("username", newUsername());
					user.put("facebookId", account.getId());
					ParseStore.save(user);
					user.isNew = true;
				}
				ParseUser.setCurrentUser(user);
				Parse.device().edit().putBoolean("facebookSessionOpen", true).commit();
				callback.done(user, null);
			}
		});
	}

	/** The stand-in's logIn finishes by itself; there is no Facebook activity result to take. */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}

	private static String newUsername() {
		String letters = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			name.append(letters.charAt(random.nextInt(letters.length())));
		}
		return name.toString();
	}

	private static GraphUser account() {
		String text = Parse.device().getString("facebookAccount", null);
		if (text == null) {
			return null;
		}
		try {
			final JSONObject account = new JSONObject(text);
			return new GraphUser() {
				public String getFirstName() {
					return account.optString("first_name", null);
				}

				public String getId() {
					return account.optString("id", null);
				}

				public Object getProperty(String name) {
					return account.isNull(name) ? null : account.opt(name);
				}

				public String getBirthday() {
					return account.optString("birthday", null);
				}
			};
		} catch (JSONException e) {
			return null;
		}
	}
}
