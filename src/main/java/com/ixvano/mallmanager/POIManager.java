package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the mall's points of interest parsed from JSON, keyed by id.
 */
public class POIManager extends MFMallSuperClass implements MFMallInterface {

	private static final POIManager poiManager = new POIManager();

	public HashMap<Integer, HashMap<String, Object>> mPOIs;
	public ArrayList<Integer> mPOIIDList;

	private POIManager() { }

	public static synchronized POIManager getInstance() {
		return poiManager;
	}

	@Override
	public void parseJSON(String JSONstring) {
		mPOIs = new HashMap<Integer, HashMap<String, Object>>();
		mPOIIDList = new ArrayList<Integer>();
		super.setHashMap(mPOIs, mPOIIDList);
		Util.parseRecords(JSONstring, mPOIs, mPOIIDList);
	}
}
