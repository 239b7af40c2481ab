/*
 * Stand-in for the Urban Airship SDK's UAirship: takeOff(Application) keeps the application so
 * that shared().getApplicationContext() can give it to push code. Nothing is registered.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

	private static UAirship instance;

	private final Application application;

	private UAirship(Application application) {
		this.application = application;
	}

	/**
	 * Call at start, from Application.onCreate(). A later call with another application replaces
	 * the earlier one.
	 */
	public static synchronized void takeOff(Application application) {
		if (instance == null || instance.application != application)
			instance = new UAirship(application);
	}

	public static synchronized UAirship shared() {
		if (instance == null)
			throw new IllegalStateException("UAirship.takeOff(Application) must be called first");
		return instance;
	}

	public Context getApplicationContext() {
		return application.getApplicationContext() != null ? application.getApplicationContext() : application;
	}
}
