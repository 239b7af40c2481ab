package com.ixvano.mallmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the mall's engagements parsed from JSON, keyed by id, with what the user has
 * done with each, which is kept on the device (SharedPreferences "EngagementData", one entry per
 * engagement id).
 */
public class EngagementManager extends MFMallSuperClass implements MFMallInterface {

	private static final EngagementManager engagementManager = new EngagementManager();
	private static final String ENGAGEMENT_DATA = "EngagementData";
	private static final String KEY_USER_DATA = "user_data";

	public HashMap<Integer, HashMap<String, Object>> mEngagements;
	public ArrayList<Integer> mEngagementIDList;
	private Context mContext;

	private EngagementManager() { }

	public static synchronized EngagementManager getInstance() {
		return engagementManager;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Puts the saved user data of each engagement into its record under "user_data"; needs the
	 * context, so setContext comes first.
	 */
	public void loadSavedData() {
		SharedPreferences prefs = mContext.getSharedPreferences(ENGAGEMENT_DATA, Context.MODE_PRIVATE);
		for (Integer id : mEngagementIDList) {
			String saved = prefs.getString(String.valueOf(id), null);
			if (saved != null)
				mEngagements.get(id).put(KEY_USER_DATA, saved);
		}
	}

	@Override
	public void parseJSON(String JSONstring) {
		mEngagements = new HashMap<Integer, HashMap<String, Object>>();
		mEngagementIDList = new ArrayList<Integer>();
		super.setHashMap(mEngagements, mEngagementIDList);
		Util.parseRecords(JSONstring, mEngagements, mEngagementIDList);
	}
}
