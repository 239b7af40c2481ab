/*
 * Stand-in for the Urban Airship SDK's RichPushMessage: one inbox message with its id, title,
 * sent date and read state. delete() takes it out of its inbox.
 */
package com.urbanairship.richpush;

import java.util.Date;

public class RichPushMessage {

	private final RichPushInbox inbox;
	private final String messageId;
	private final String title;
	private final long sentDate;
	private boolean read;

	RichPushMessage(RichPushInbox inbox, String messageId, String title, Date sentDate) {
		this.inbox = inbox;
		this.messageId = messageId;
		this.title = title;
		this.sentDate = sentDate.getTime();
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public Date getSentDate() {
		return new Date(sentDate);
	}

	public synchronized boolean isRead() {
		return read;
	}

	public synchronized void markRead() {
		read = true;
	}

	public synchronized void markUnread() {
		read = false;
	}

	public void delete() {
		inbox.remove(this);
	}
}
