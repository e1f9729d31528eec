// Stand-in for Facebook SDK 3's Request (not served): the me-request answers, on the main thread,
// with the account of an open stand-in Session, else with no user and an error. No network.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Returns nothing, where the SDK's executeAsync returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session != null && session.isOpened()) {
					callback.onCompleted(session.user, new Response(null));
				} else {
					callback.onCompleted(null, new Response("No open Facebook session"));
				}
			}
		});
	}
}
