/*
 * Stand-in for the Urban Airship SDK's Logger: writes to the Android log.
 */
package com.urbanairship;

import android.util.Log;

public class Logger {

	private static final String TAG = "Airship";

	private Logger() { }

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}
}
