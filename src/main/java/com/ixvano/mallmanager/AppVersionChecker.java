/*
 * Compares the installed app's version name with a caller-supplied remote version and, when they
 * differ, shows an update dialog whose "Update Now" button opens the given market URL. The
 * constructor reads the package info, checkVersion hands both versions to requireUpdate, which
 * decides whether an "Ignore" button is offered, and showUpdateDialog builds the dialog. An
 * ignored version is kept in default shared preferences and suppresses the dialog only for that
 * exact remote version.
 */
package com.ixvano.mallmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;

public class AppVersionChecker {

	private Activity mActivity;
	private String mMarketURL;
	private String mWebVersion;
	private String mBody;

	public AppVersionChecker(Activity act, String marketURL,
			String webVersion, String dialogueBody) {
		this.mActivity = act;
		this.mMarketURL = marketURL;
		this.mWebVersion = webVersion;
		this.mBody = dialogueBody;

		try {
			// Flag 0 requests only the basic package fields, which include versionName.
			mPInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	private static final String SKIP_VERSION = "skip_version";
	PackageInfo mPInfo;
	
	private static void setSkipVersion(Context context, String version) {
		SharedPreferences sharePreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharePreferences.edit();
		// commit writes synchronously, so the skip is stored before the dialog closes.
		editor.putString(SKIP_VERSION, version).commit();
	}

	private static String getSkipVersion(Context context) {
		SharedPreferences sharePreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Yields null until the user has pressed "Ignore" at least once.
		return sharePreferences.getString(SKIP_VERSION, null);
	}

	public void checkVersion() {
		this.checkVersion(AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}

	public void checkVersion(int theme) {
		System.out.println(mWebVersion);
		String appVersion = mPInfo.versionName;
		requireUpdate(appVersion, mWebVersion, theme);
	}

	// The "Ignore" option is only offered when major and minor versions match
	private void requireUpdate(String appVersion, String levelVersion,
			int theme) {
		// A null or empty remote version, or one equal to the installed version, shows nothing.
		if (levelVersion != null && !levelVersion.equals(""))
			if (!appVersion.equals(levelVersion)) {
				try {
					String[] evs = appVersion.split("\\.");
					String[] lvs = levelVersion.split("\\.");
					// Segments are counted from the end, so for "1.2.3" against "1.2.4" the values
					// "1" and "2" match and the Ignore option is offered, while "1.3.0" gets no
					// Ignore option. Versions with fewer than three segments also get no Ignore
					// option.
					if (evs.length >= 3 && lvs.length >= 3) {
						if (!evs[evs.length - 3].equals(lvs[lvs.length - 3])
								|| !evs[evs.length - 2]
										.equals(lvs[lvs.length - 2])) {
							showUpdateDialog(false, theme);
						} else {
							// The stored string must equal the remote version exactly, so a later
							// remote version brings the dialog back.
							if (AppVersionChecker.getSkipVersion(mActivity) != null
									&& AppVersionChecker.getSkipVersion(
											mActivity).equals(levelVersion)) {
								return;
							}
							showUpdateDialog(true, theme);
						}
					} else {
						showUpdateDialog(false, theme);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
	}

	private void showUpdateDialog(boolean setIgnoreOption, int theme) {
		AlertDialog.Builder builder;
		// The themed builder constructor needs API 11, and older devices fall back to the default
		// style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(mActivity, theme);
		} else {
			builder = new AlertDialog.Builder(mActivity);
		}

		builder.setIcon(mActivity.getApplicationInfo().loadIcon(
				mActivity.getPackageManager()));
		builder.setTitle("Update Available");
		String body = "New Version: " + mWebVersion + "\n\n" + mBody;
		builder.setMessage(Html.fromHtml(patchBody(replaceAndInsertSpace(body))));
		builder.setPositiveButton("Update Now",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(mMarketURL));
						mActivity.startActivity(intent);
						return;
					}
				});
		builder.setNegativeButton("Dismiss", 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}

				});

		if (setIgnoreOption) {
			builder.setNeutralButton("Ignore",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Stores the same value that requireUpdate later compares against.
							AppVersionChecker.setSkipVersion(mActivity, mWebVersion);
							return;
						}

					});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private String replaceAndInsertSpace(String body) {
 		// \r\n is tried first, so a CRLF becomes one break, and "\n\n" also becomes a single
 		// break, as after the "New Version" line.
 		return body.replaceAll("(\r\n|\n\n|\n)","<br />"); 	
 	}
	
	private String patchBody(String body) {
		return "<small>" + body + "</small>"; 	
	}
}
