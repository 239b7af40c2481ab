/*
 * Stand-in for the Parse SDK's ParsePush channel calls: subscribing adds a channel to the current
 * installation's "channels" list and saves it, unsubscribing removes it. The change is made at
 * once; a SaveCallback is then called on the main thread with null.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ParsePush {

	private ParsePush() { }

	public static void subscribeInBackground(String channel) {
		subscribeInBackground(channel, null);
	}

	public static void subscribeInBackground(String channel, final SaveCallback callback) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		synchronized (installation) {
			List<String> channels = installation.getList("channels");
			if (channels == null)
				channels = new ArrayList<String>();
			if (!channels.contains(channel))
				channels.add(channel);
			installation.put("channels", channels);
			installation.saveInBackground();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.done(null);
				}
			});
		}
	}

	public static void unsubscribeInBackground(String channel) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		synchronized (installation) {
			List<String> channels = installation.getList("channels");
			if (channels != null && channels.remove(channel)) {
				installation.put("channels", channels);
				installation.saveInBackground();
			}
		}
	}
}
