// Stand-in for the old Parse SDK's ParseQuery: equality constraints on one class of the server
// stand-in's store, answered on the main thread (with an error while the device is offline).
package com.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {
	private final String className;
	private final Map<String, Object> constraints = new LinkedHashMap<String, Object>();

	private ParseQuery(String className) {
		this.className = className;
	}

	public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
		return new ParseQuery<T>(className);
	}

	public ParseQuery<T> whereEqualTo(String key, Object value) {
		constraints.put(key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public void findInBackground(final FindCallback<T> callback) {
		final Map<String, Object> where = new LinkedHashMap<String, Object>(constraints);
		Parse.post(new Runnable() {
			public void run() {
				ParseException error = Parse.offline();
				if (error != null) {
					callback.done(null, error);
					return;
				}
				// Returns every match with no limit, where Parse caps a query at 100 results by
				// default.
				List<T> results = new ArrayList<T>();
				for (ParseObject object : ParseStore.all(className)) {
					boolean matches = true;
					for (Map.Entry<String, Object> constraint : where.entrySet()) {
						Object field = object.get(constraint.getKey());
						// A list field never matches a single value here, while Parse also matches
						// arrays that contain it.
						if (field == null ? constraint.getValue() != null : !field.equals(constraint.getValue())) {
							matches = false;
						}
					}
					if (matches) {
						results.add((T) object);
					}
				}
				callback.done(results, null);
			}
		});
	}
}
