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
		final ParseObject copy = copy();
		Parse.post(new Runnable() {
			public void run() {
				ParseStore.save(copy);
				objectId = copy.objectId;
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
