package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton holding the mall's social links parsed from JSON, keyed by id.
 */
public class SocialLinkManager extends MFMallSuperClass implements MFMallInterface {

	private static final SocialLinkManager socialLinkManager = new SocialLinkManager();

	public HashMap<Integer, HashMap<String, Object>> mSocialLinks;
	public ArrayList<Integer> mSocialLinkIDList;

	private SocialLinkManager() { }

	public static synchronized SocialLinkManager getInstance() {
		return socialLinkManager;
	}

	@Override
	public void parseJSON(String JSONstring) {
		mSocialLinks = new HashMap<Integer, HashMap<String, Object>>();
		mSocialLinkIDList = new ArrayList<Integer>();
		super.setHashMap(mSocialLinks, mSocialLinkIDList);
		Util.parseRecords(JSONstring, mSocialLinks, mSocialLinkIDList);
	}
}
