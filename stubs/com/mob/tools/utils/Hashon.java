/*
 * Stand-in for the share framework's tools (not served): JSON text to and from HashMap/ArrayList.
 * Whole numbers stay Integer (or Long); a top-level array is wrapped as {"fakelist": list}.
 */
package com.mob.tools.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Hashon {
	/** Null for null or empty text, an empty map for text that is not JSON. */
	public HashMap<String, Object> fromJson(String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			Object value = new JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONArray) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("fakelist", toJava(value));
				return map;
			}
			if (value instanceof JSONObject) {
				return (HashMap<String, Object>) toJava(value);
			}
		} catch (JSONException e) {
			// not JSON
		}
		return new HashMap<String, Object>();
	}

	public String fromHashMap(HashMap<String, Object> map) {
		return toJson(map).toString();
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(obj.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	private static Object toJson(Object value) {
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				try {
					obj.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
				} catch (JSONException e) {
					// a key that JSON cannot hold is left out
				}
			}
			return obj;
		} else if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJson(item));
			}
			return array;
		} else if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value == null ? JSONObject.NULL : value;
		}
		return String.valueOf(value);
	}
}
