package com.ixvano.mallmanager;

/**
 * The older social feed: TutorialActivity declares a list of its entries. The feed itself is
 * SocialFeedManager's.
 */
public class FacebookTwitterManager {

	public static class FacebookTwitter {
	}
}
