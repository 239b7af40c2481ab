package com.ixvano.mallmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that the managers share: filling and ordering their id lists, and reading records.
 */
public class Util {

	public Util() {
	}

	/**
	 * Case-insensitive order on each record's "name"; a record without one sorts as "".
	 */
	private static class nameComparator implements Comparator<Integer> {
		private final HashMap<Integer, HashMap<String, Object>> mHm;

		nameComparator(HashMap<Integer, HashMap<String, Object>> hm) {
			mHm = hm;
		}

		private String name(Integer id) {
			HashMap<String, Object> record = mHm.get(id);
			Object name = record == null ? null : record.get("name");
			return name == null ? "" : name.toString().toLowerCase();
		}

		@Override
		public int compare(Integer o1, Integer o2) {
			return name(o1).compareTo(name(o2));
		}
	}

	/**
	 * Fills ids, in place, with the id of every record of hm, ordered by name. The list object
	 * stays the same, since the manager has already handed it to setHashMap.
	 */
	public static void sortHashMap(HashMap<Integer, HashMap<String, Object>> hm, ArrayList<Integer> ids) {
		ids.clear();
		ids.addAll(hm.keySet());
		sortIDListByName(hm, ids);
	}

	/**
	 * Orders the ids already in the list by their record's name, in place.
	 */
	public static void sortIDListByName(HashMap<Integer, HashMap<String, Object>> hm, ArrayList<Integer> ids) {
		Collections.sort(ids, new nameComparator(hm));
	}

	public static void addIfNotExist(ArrayList<Integer> al, int id) {
		if (!al.contains(id))
			al.add(id);
	}

	/**
	 * Reads a JSON object the way Gson does: nested objects as LinkedTreeMap, numbers as Double,
	 * arrays as ArrayList. Empty text gives an empty map.
	 */
	public static HashMap<String, Object> toHashMap(String json) {
		Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
		HashMap<String, Object> hm = new Gson().fromJson(json, type);
		return hm == null ? new HashMap<String, Object>() : hm;
	}

	public static String getString(HashMap<Integer, HashMap<String, Object>> hm, Integer id, String key) {
		try {
			return (String) hm.get(id).get(key);
		} catch (Exception e) {
			return "";
		}
	}

	public static Integer getInt(HashMap<Integer, HashMap<String, Object>> hm, Integer id, String key) {
		try {
			return (Integer) hm.get(id).get(key);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads an array of objects into records keyed by "id", for the sections that no screen
	 * reads field by field: numbers, strings and booleans as they come (ints as Integer), arrays
	 * of numbers as int[] and other arrays as String[], nested objects as their JSON text.
	 */
	static void parseRecords(String JSONstring, HashMap<Integer, HashMap<String, Object>> hm, ArrayList<Integer> ids) {
		try {
			JSONArray array = new JSONArray(JSONstring);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object == null)
					continue;
				HashMap<String, Object> record = new HashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					record.put(key, toValue(object.opt(key)));
				}
				record.put("id", object.optInt("id", 0));
				hm.put(object.optInt("id", 0), record);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sortHashMap(hm, ids);
	}

	/**
	 * The array's numbers as an int[]; a missing array gives an empty one, never null.
	 */
	static int[] toIntArray(JSONArray array) {
		int[] ints = new int[array == null ? 0 : array.length()];
		for (int j = 0; j < ints.length; j++)
			ints[j] = array.optInt(j);
		return ints;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			boolean numbers = true;
			for (int j = 0; j < array.length(); j++)
				numbers &= array.opt(j) instanceof Number;
			if (numbers)
				return toIntArray(array);
			String[] strings = new String[array.length()];
			for (int j = 0; j < strings.length; j++)
				strings[j] = array.optString(j);
			return strings;
		}
		if (value instanceof Number && !(value instanceof Integer)
				&& ((Number) value).doubleValue() == ((Number) value).intValue())
			return ((Number) value).intValue();
		if (value == JSONObject.NULL)
			return "null";
		return value instanceof JSONObject ? value.toString() : value;
	}
}
