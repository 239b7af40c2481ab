/*
 * Stand-in for the Urban Airship SDK's RichPushManager: one manager with one user and an
 * in-memory inbox. A push is a rich one when its extras carry a message id under "_uamid".
 */
package com.urbanairship.richpush;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RichPushManager {

	public interface Listener {
		void onUpdateMessages(boolean success);

		void onUpdateUser(boolean success);
	}

	private static RichPushManager instance;

	private final RichPushUser user = new RichPushUser();
	private final List<Listener> listeners = new ArrayList<Listener>();

	private RichPushManager() { }

	public static synchronized RichPushManager shared() {
		if (instance == null)
			instance = new RichPushManager();
		return instance;
	}

	public static boolean isRichPushMessage(Bundle extras) {
		return extras != null && !TextUtils.isEmpty(extras.getString("_uamid"));
	}

	public RichPushUser getRichPushUser() {
		return user;
	}

	public synchronized void removeListener(Listener listener) {
		listeners.remove(listener);
	}
}
