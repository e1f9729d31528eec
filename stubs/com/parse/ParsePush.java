package com.parse;

import org.json.JSONObject;

public class ParsePush {
	public void setChannel(String channel) {
	}

	public void setData(JSONObject data) {
	}

	public void sendInBackground() {
	}
}
