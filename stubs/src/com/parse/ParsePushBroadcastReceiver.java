/*
 * Stand-in for the Parse SDK's ParsePushBroadcastReceiver: onReceive hands the push actions
 * RECEIVE, OPEN and DELETE to the hooks below, which do nothing here (the app overrides them).
 * getActivity gives the class of the app's launcher activity, or null when there is none.
 */
package com.parse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {

	public ParsePushBroadcastReceiver() { }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if ("com.parse.push.intent.RECEIVE".equals(action))
			onPushReceive(context, intent);
		else if ("com.parse.push.intent.OPEN".equals(action))
			onPushOpen(context, intent);
		else if ("com.parse.push.intent.DELETE".equals(action))
			onPushDismiss(context, intent);
	}

	protected void onPushReceive(Context context, Intent intent) {
	}

	protected void onPushOpen(Context context, Intent intent) {
	}

	protected void onPushDismiss(Context context, Intent intent) {
	}

	protected Class<? extends Activity> getActivity(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launch == null ? null : launch.getComponent();
		if (component == null)
			return null;
		try {
			Class<?> cls = Class.forName(component.getClassName(), false, context.getClassLoader());
			return Activity.class.isAssignableFrom(cls) ? cls.asSubclass(Activity.class) : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
