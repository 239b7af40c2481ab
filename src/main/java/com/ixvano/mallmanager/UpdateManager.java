package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding update_time.json: the newest app version with what it brings, and when the
 * mall data last changed ("update_time", yyyy-MM-dd'T'HH:mm:ss'Z' in UTC) as epoch millis.
 */
public class UpdateManager implements MFMallInterface {

	private static final UpdateManager updateManager = new UpdateManager();

	public String app_version = "";
	public String update_info = "";
	public long updateLong = 0;

	private UpdateManager() { }

	public static synchronized UpdateManager getInstance() {
		return updateManager;
	}

	@Override
	public void parseJSON(String JSONstring) {
		try {
			JSONObject update = new JSONObject(JSONstring);
			app_version = update.optString("app_version", "");
			update_info = update.optString("update_info", "");

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			updateLong = format.parse(update.optString("update_time", "")).getTime();
		} catch (JSONException e) {
			Log.e("error", "parse error in UpdateManager: " + e);
		} catch (ParseException e) {
			Log.e("error", "parse error in UpdateManager: " + e);
		}
	}
}
