package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the mall's contests parsed from JSON, keyed by id.
 */
public class ContestManager extends MFMallSuperClass implements MFMallInterface {

	private static final ContestManager contestManager = new ContestManager();

	public HashMap<Integer, HashMap<String, Object>> mContests;
	public ArrayList<Integer> mContestIDList;

	private ContestManager() { }

	public static synchronized ContestManager getInstance() {
		return contestManager;
	}

	@Override
	public void parseJSON(String JSONstring) {
		mContests = new HashMap<Integer, HashMap<String, Object>>();
		mContestIDList = new ArrayList<Integer>();
		super.setHashMap(mContests, mContestIDList);
		Util.parseRecords(JSONstring, mContests, mContestIDList);
	}
}
