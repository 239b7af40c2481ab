/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves:
 * only the members the app calls. Trackers keep the hits they are sent; nothing goes on the network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() { }

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
