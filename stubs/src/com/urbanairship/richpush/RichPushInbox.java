/*
 * Stand-in for the Urban Airship SDK's RichPushInbox: the rich messages, kept in memory, newest
 * first.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

public class RichPushInbox {

	public interface Listener {
		void onUpdateInbox();
	}

	private final List<RichPushMessage> messages = new ArrayList<RichPushMessage>();

	RichPushInbox() { }

	/**
	 * A copy of the messages; deleting a message does not change a list already returned.
	 */
	public synchronized List<RichPushMessage> getMessages() {
		return new ArrayList<RichPushMessage>(messages);
	}

	synchronized void remove(RichPushMessage message) {
		messages.remove(message);
	}
}
