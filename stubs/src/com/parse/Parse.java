/*
 * Stand-in for the Parse SDK's entry point Parse: initialize(Context) hands the push stand-in the
 * application context, in which the current installation is kept (see ParseInstallation). No
 * server is involved.
 */
package com.parse;

import android.content.Context;

public class Parse {

	private static Context applicationContext;

	private Parse() { }

	/**
	 * Call at start, from Application.onCreate(). A call with another application context (a new
	 * process, or a new test) makes getCurrentInstallation() load the installation anew.
	 */
	public static synchronized void initialize(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	static synchronized Context getApplicationContext() {
		if (applicationContext == null)
			throw new IllegalStateException("Parse.initialize(Context) must be called first");
		return applicationContext;
	}
}
