package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the keywords parsed from JSON, keyed by id: a name, a type that groups them
 * (the dining grid shows the type "DineOn3") and the stores they stand for.
 */
public class KeywordManager extends MFMallSuperClass implements MFMallInterface {

	private static final KeywordManager keywordManager = new KeywordManager();

	public HashMap<Integer, HashMap<String, Object>> mKeywords;
	public ArrayList<Integer> mKeywordIDList;

	private KeywordManager() { }

	public static synchronized KeywordManager getInstance() {
		return keywordManager;
	}

	/**
	 * The ids whose type equals keywordType, in list order.
	 */
	public ArrayList<Integer> getKeywordIDWithThisKeywordType(String keywordType) {
		ArrayList<Integer> keywordIDList = new ArrayList<Integer>();
		for (int i = 0; i < mKeywordIDList.size(); i++) {
			if (getString(mKeywordIDList.get(i), "type").equals(keywordType))
				keywordIDList.add(mKeywordIDList.get(i));
		}
		return keywordIDList;
	}

	@Override
	public void parseJSON(String JSONstring) {
		mKeywords = new HashMap<Integer, HashMap<String, Object>>();
		mKeywordIDList = new ArrayList<Integer>();
		super.setHashMap(mKeywords, mKeywordIDList);

		try {
			JSONArray keywordArray = new JSONArray(JSONstring);
			for (int i = 0; i < keywordArray.length(); i++) {
				JSONObject keyword = keywordArray.optJSONObject(i);
				HashMap<String, Object> keywordDetail = new HashMap<String, Object>();
				keywordDetail.put("id", keyword.optInt("id", 0));
				keywordDetail.put("name", keyword.optString("name", ""));
				keywordDetail.put("type", keyword.optString("type", ""));

				keywordDetail.put("store_ids", Util.toIntArray(keyword.optJSONArray("store_ids")));

				mKeywords.put(keyword.optInt("id", 0), keywordDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in KeywordManager: " + e);
			e.printStackTrace();
		}
		Util.sortHashMap(mKeywords, mKeywordIDList);
	}
}
