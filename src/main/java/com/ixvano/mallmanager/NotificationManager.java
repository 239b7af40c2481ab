package com.ixvano.mallmanager;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the mall's notifications as parallel arrays, read from the saved format
 * {"notifications":[{"id","created_at","message","is_read"}]} that DataManager writes back.
 */
public class NotificationManager implements MFMallInterface {

	private static final NotificationManager notificationManager = new NotificationManager();

	public int[] _id = new int[0];
	public String[] _created_at = new String[0];
	public String[] _message = new String[0];
	public boolean[] _is_read = new boolean[0];

	private NotificationManager() { }

	public static synchronized NotificationManager getInstance() {
		return notificationManager;
	}

	@Override
	public void parseJSON(String JSONstring) {
		try {
			JSONArray notifications = new JSONObject(JSONstring).optJSONArray("notifications");
			int length = notifications == null ? 0 : notifications.length();
			_id = new int[length];
			_created_at = new String[length];
			_message = new String[length];
			_is_read = new boolean[length];
			for (int i = 0; i < length; i++) {
				JSONObject notification = notifications.optJSONObject(i);
				_id[i] = notification.optInt("id", 0);
				_created_at[i] = notification.optString("created_at", "");
				_message[i] = notification.optString("message", "");
				_is_read[i] = notification.optBoolean("is_read", false);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in NotificationManager: " + e);
		}
	}

	/**
	 * Takes the downloaded notifications, each keeping the read mark it has in the local copy, and
	 * returns them in the saved format. A download that can't be read leaves the local copy.
	 */
	public String parseJSON(String localJSON, String downloadedJSON) {
		parseJSON(localJSON);
		try {
			JSONObject merged = new JSONObject(downloadedJSON);
			JSONArray notifications = merged.getJSONArray("notifications");
			for (int i = 0; i < notifications.length(); i++) {
				JSONObject notification = notifications.getJSONObject(i);
				boolean isRead = false;
				for (int j = 0; j < _id.length; j++)
					isRead |= _id[j] == notification.optInt("id", 0) && _is_read[j];
				notification.put("is_read", isRead);
			}
			parseJSON(merged.toString());
			return merged.toString();
		} catch (JSONException e) {
			Log.e("error", "parse error in NotificationManager: " + e);
			return localJSON;
		}
	}
}
