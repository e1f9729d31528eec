package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import java.util.Collection;

public class ParseFacebookUtils {
	public static void initialize(String appId) {
	}

	public static boolean isLinked(ParseUser user) {
		return false;
	}

	public static Session getSession() {
		return null;
	}

	public static void logIn(Collection<String> permissions, Activity activity, LogInCallback callback) {
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}
}
