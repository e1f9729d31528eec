// Stand-in for the old Parse SDK's ParseObject: an object of a class with its fields (Strings,
// Integers, ParseGeoPoint, ParseFile, lists), saved into the server stand-in's store.
package com.parse;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParseObject {
	final String className;
	String objectId;
	final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public ParseObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		// Accepts a null key or value, which Parse's put rejects with IllegalArgumentException.
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public String getString(String key) {
		Object value = fields.get(key);
		return value instanceof String ? (String) value : null;
	}

	/** Saved as the fields are now, after this call returns. */
	public void saveInBackground() {
		saveInBackground(null);
	}

	/** The callback gets null once saved, or the error (offline: nothing is saved). */
	public void saveInBackground(final SaveCallback callback) {
		final ParseObject copy = copy();
		Parse.post(new Runnable() {
			public void run() {
				ParseException error = Parse.offline();
				if (error == null) {
					ParseStore.save(copy);
					objectId = copy.objectId;
				}
				if (callback != null) {
					callback.done(error);
				}
			}
		});
	}

	ParseObject copy() {
		ParseObject copy = this instanceof ParseUser ? new ParseUser() : new ParseObject(className);
		copy.objectId = objectId;
		copy.fields.putAll(fields);
		return copy;
	}
}
