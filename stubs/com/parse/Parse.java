// Stand-in for the old Parse Android SDK's Parse class (the SDK with this API is not served):
// keeps the app's context, through which the server stand-in keeps its data in the app's own
// files and preferences, and brings callbacks back on the main thread as Parse does.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class Parse {
	static Context context;

	/**
	 * Ignores applicationId and clientKey, which Parse uses to reach the app's server; only the
	 * context is kept.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Runs the work later on the main thread, after the calling method has returned. */
	static void post(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}

	/** The error a request to the server meets when the device has no connection, else null. */
	static ParseException offline() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return network != null && network.isConnected() ? null : new ParseException("i/o failure: no connection");
	}

	/** This device's own Parse state: current user, push channels, the Facebook sign-in. */
	static SharedPreferences device() {
		return context.getSharedPreferences("com.parse.standin.device", Context.MODE_PRIVATE);
	}
}
