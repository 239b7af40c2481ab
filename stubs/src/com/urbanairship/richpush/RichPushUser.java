/*
 * Stand-in for the Urban Airship SDK's RichPushUser: the owner of the rich message inbox.
 */
package com.urbanairship.richpush;

public class RichPushUser {

	private final RichPushInbox inbox = new RichPushInbox();

	RichPushUser() { }

	public RichPushInbox getInbox() {
		return inbox;
	}
}
