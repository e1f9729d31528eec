// Stand-in for the old Parse SDK's ParsePush: a push to a channel reaches this app only while this
// device subscribed the channel (PushService), as a broadcast with the data's "action", the data
// as the JSON string extra "com.parse.Data" and the channel as "com.parse.Channel"; the manifest's
// receiver for that action catches it. The server stand-in's cloud code sends through it too.
package com.parse;

import android.content.Intent;

import org.json.JSONObject;

public class ParsePush {
	private String channel;
	private JSONObject data;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void sendInBackground() {
		final String channel = this.channel;
		final String data = this.data == null ? "{}" : this.data.toString();
		Parse.post(new Runnable() {
			public void run() {
				deliver(channel, data);
			}
		});
	}

	static void deliver(String channel, String data) {
		if (channel == null || !PushService.getSubscriptions(Parse.context).contains(channel)) {
			return;
		}
		String action = null;
		try {
			action = new JSONObject(data).optString("action", null);
		} catch (org.json.JSONException e) {
			return;
		}
		// A push without an action is dropped here; Parse's push service would show it as a
		// notification.
		if (action == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.setPackage(Parse.context.getPackageName());
		intent.putExtra("com.parse.Data", data);
		intent.putExtra("com.parse.Channel", channel);
		Parse.context.sendBroadcast(intent);
	}
}
