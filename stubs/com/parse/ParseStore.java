// Stand-in for the Parse server's data store: objects by class name with their fields, kept as one
// JSON file per class in the app's files dir (so they outlive an activity and a restart of the
// app; a fresh app starts empty). Nothing is cached in memory.
package com.parse;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ParseStore {
	private ParseStore() {
	}

	private static File file(String className) {
		File dir = new File(Parse.context.getFilesDir(), "parse-server");
		dir.mkdirs();
		return new File(dir, className + ".json");
	}

	static List<ParseObject> all(String className) {
		List<ParseObject> objects = new ArrayList<ParseObject>();
		File file = file(className);
		if (!file.exists()) {
			return objects;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(bytes.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ParseObject object = "_User".equals(className) ? new ParseUser() : new ParseObject(className);
				object.objectId = json.getString("objectId");
				JSONObject fields = json.getJSONObject("fields");
				Iterator<String> keys = fields.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					object.fields.put(key, decode(fields.get(key)));
				}
				objects.add(object);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("server stand-in: cannot read " + file, e);
		}
		return objects;
	}

	static List<ParseObject> find(String className, String key, Object value) {
		List<ParseObject> found = new ArrayList<ParseObject>();
		for (ParseObject object : all(className)) {
			Object field = object.fields.get(key);
			if (field == null ? value == null : field.equals(value)) {
				found.add(object);
			}
		}
		return found;
	}

	static ParseObject first(String className, String key, Object value) {
		List<ParseObject> found = find(className, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Sets no createdAt or updatedAt, which the Parse server adds on each save.
	 */
	static void save(ParseObject object) {
		List<ParseObject> objects = all(object.className);
		if (object.objectId == null) {
			// Ids are the first ten characters of a random UUID, unlike the Parse server's
			// alphanumeric ids.
			object.objectId = UUID.randomUUID().toString().substring(0, 10);
			objects.add(object);
		} else {
			boolean replaced = false;
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i).objectId.equals(object.objectId)) {
					objects.set(i, object);
					replaced = true;
				}
			}
			if (!replaced) {
				objects.add(object);
			}
		}
		write(object.className, objects);
	}

	static void delete(String className, String key, Object value) {
		List<ParseObject> kept = new ArrayList<ParseObject>();
		for (ParseObject object : all(className)) {
			Object field = object.fields.get(key);
			if (!(field == null ? value == null : field.equals(value))) {
				kept.add(object);
			}
		}
		write(className, kept);
	}

	private static void write(String className, List<ParseObject> objects) {
		try {
			JSONArray array = new JSONArray();
			for (ParseObject object : objects) {
				JSONObject fields = new JSONObject();
				for (Map.Entry<String, Object> field : object.fields.entrySet()) {
					fields.put(field.getKey(), encode(field.getValue()));
				}
				array.put(new JSONObject().put("objectId", object.objectId).put("fields", fields));
			}
			FileOutputStream out = new FileOutputStream(file(className));
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("server stand-in: cannot write " + className, e);
		}
	}

	private static Object encode(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof ParseGeoPoint) {
			ParseGeoPoint point = (ParseGeoPoint) value;
			return new JSONObject().put("__type", "GeoPoint").put("latitude", point.getLatitude())
					.put("longitude", point.getLongitude());
		}
		if (value instanceof ParseFile) {
			ParseFile file = (ParseFile) value;
			return new JSONObject().put("__type", "File").put("name", file.name)
					.put("data", Base64.encodeToString(file.data, Base64.NO_WRAP));
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(encode(item));
			}
			return array;
		}
		return value;
	}

	private static Object decode(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			if ("GeoPoint".equals(json.optString("__type"))) {
				return new ParseGeoPoint(json.getDouble("latitude"), json.getDouble("longitude"));
			}
			if ("File".equals(json.optString("__type"))) {
				return new ParseFile(json.getString("name"), Base64.decode(json.getString("data"), Base64.NO_WRAP));
			}
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(decode(array.get(i)));
			}
			return list;
		}
		if (value instanceof Long && (Long) value <= Integer.MAX_VALUE && (Long) value >= Integer.MIN_VALUE) {
			return Integer.valueOf(((Long) value).intValue());
		}
		return value;
	}
}
