package com.parse;

public class ParseQuery<T extends ParseObject> {
	public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
		return new ParseQuery<T>();
	}

	public ParseQuery<T> whereEqualTo(String key, Object value) {
		return this;
	}

	public void findInBackground(FindCallback<T> callback) {
	}
}
