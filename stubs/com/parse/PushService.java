// Stand-in for the old Parse SDK's PushService: the push channels this device listens to, kept in
// the app's preferences (see ParsePush for the delivery).
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushService {
	/**
	 * Ignores cls, which Parse uses as the activity a tapped push notification opens.
	 */
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		Set<String> channels = getSubscriptions(context);
		channels.add(channel);
		Parse.device().edit().putStringSet("channels", channels).commit();
	}

	public static void unsubscribe(Context context, String channel) {
		Set<String> channels = getSubscriptions(context);
		channels.remove(channel);
		Parse.device().edit().putStringSet("channels", channels).commit();
	}

	static Set<String> getSubscriptions(Context context) {
		return new HashSet<String>(Parse.device().getStringSet("channels", new HashSet<String>()));
	}
}
