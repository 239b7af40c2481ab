/*
 * Stand-in for the Parse SDK's ParseInstallation: this device's one installation, a set of fields
 * kept as JSON in the app's SharedPreferences ("parse_installation"). It has a "deviceToken",
 * made once as a random UUID string (a real phone gets it from the push registration), and the
 * "channels" list the device is subscribed to. Needs Parse.initialize(Context) first, whose
 * context it is kept in.
 */
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ParseInstallation {

	private static final String PREFS = "parse_installation";
	private static final String KEY = "installation";

	private static ParseInstallation current;

	private final Context context;
	private final SharedPreferences prefs;
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	private ParseInstallation(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String json = prefs.getString(KEY, null);
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					fields.put(key, fromJson(object.get(key)));
				}
			} catch (JSONException e) {
				fields.clear();
			}
		}
		if (!(fields.get("deviceToken") instanceof String)) {
			fields.put("deviceToken", UUID.randomUUID().toString().replace("-", ""));
			saveInBackground();
		}
	}

	public static synchronized ParseInstallation getCurrentInstallation() {
		Context context = Parse.getApplicationContext();
		if (current == null || current.context != context)
			current = new ParseInstallation(context);
		return current;
	}

	public synchronized Object get(String key) {
		Object value = fields.get(key);
		if (value instanceof List)
			return new ArrayList<Object>((List<?>) value);
		return value;
	}

	public synchronized void put(String key, Object value) {
		if (value instanceof Collection)
			value = new ArrayList<Object>((Collection<?>) value);
		fields.put(key, value);
	}

	/**
	 * A copy of the list under key, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> getList(String key) {
		Object value = fields.get(key);
		if (!(value instanceof List))
			return null;
		return new ArrayList<T>((List<T>) value);
	}

	/**
	 * Writes the fields to the preferences; the write itself finishes in the background.
	 */
	public synchronized void saveInBackground() {
		JSONObject object = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : fields.entrySet()) {
				Object value = entry.getValue();
				object.put(entry.getKey(), value instanceof List ? new JSONArray((List<?>) value) : value);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		prefs.edit().putString(KEY, object.toString()).apply();
	}

	private static Object fromJson(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(fromJson(array.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
