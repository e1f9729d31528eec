package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	public static void unsubscribe(Context context, String channel) {
	}
}
