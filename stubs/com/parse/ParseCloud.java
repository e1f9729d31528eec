// Stand-in for the old Parse SDK's ParseCloud: runs the app's backend cloud functions (CloudCode,
// inside the app's process; an error while the device is offline) and answers on the main thread
// after the call returns.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseCloud {
	@SuppressWarnings("unchecked")
	public static <T> void callFunctionInBackground(final String name, Map<String, ?> params, final FunctionCallback<T> callback) {
		final Map<String, Object> copy = new HashMap<String, Object>(params);
		Parse.post(new Runnable() {
			public void run() {
				Object result = null;
				ParseException error = Parse.offline();
				try {
					if (error == null) {
						// Runs the function in the app's process through CloudCode, where Parse
						// calls it on the server.
						result = CloudCode.call(name, copy);
					}
				} catch (ParseException e) {
					error = e;
				}
				if (callback != null) {
					callback.done((T) result, error);
				}
			}
		});
	}
}
