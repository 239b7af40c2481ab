/*
 * Stand-in for the Parse SDK's SaveCallback: told on the main thread when a background save ends,
 * with null on success.
 */
package com.parse;

public interface SaveCallback {

	void done(ParseException e);
}
