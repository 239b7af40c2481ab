package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the mall's iBeacons (the "ibeacons" section) parsed from JSON, keyed by id.
 */
public class LocationManager extends MFMallSuperClass implements MFMallInterface {

	private static final LocationManager locationManager = new LocationManager();

	public HashMap<Integer, HashMap<String, Object>> mBeacons;
	public ArrayList<Integer> mBeaconIDList;

	private LocationManager() { }

	public static synchronized LocationManager getInstance() {
		return locationManager;
	}

	@Override
	public void parseJSON(String JSONstring) {
		mBeacons = new HashMap<Integer, HashMap<String, Object>>();
		mBeaconIDList = new ArrayList<Integer>();
		super.setHashMap(mBeacons, mBeaconIDList);
		Util.parseRecords(JSONstring, mBeacons, mBeaconIDList);
	}
}
