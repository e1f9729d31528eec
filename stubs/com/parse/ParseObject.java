package com.parse;

public class ParseObject {
	public ParseObject(String className) {
	}

	public void put(String key, Object value) {
	}

	public Object get(String key) {
		return null;
	}

	public String getString(String key) {
		return null;
	}

	public void saveInBackground() {
	}
}
