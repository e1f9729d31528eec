package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request();
	}

	public void executeAsync() {
	}
}
