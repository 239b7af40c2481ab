/*
 * Tests the Information screen, a settings list inside a pager held by
 * AppDelegate.mDummySettingsFragment: some rows add a page (a web page or contact details) that
 * Back removes, others start an activity, show a dialog or hold a switch. The helpers find a row
 * by its item's settingContactText, build its view with no convertView, click it and idle the main
 * looper so that posted work runs before the checks. A further test makes the refresh download
 * fail by moving the mall file away and then retries it. Others switch stores and categories in
 * the Notifications activity and read the count back, and turn off push before broadcasting a
 * push.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.yorkdale.fragment.ContactsDetailFragment;
import com.ixvano.yorkdale.fragment.SettingsFragment;
import com.ixvano.yorkdale.fragment.WebViewFragment;
import com.ixvano.yorkdale.tutorial.TutorialActivity;
import com.parse.ParseInstallation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Information (settings list, contacts, push preference, Store Promotions, refresh). */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** Position of the settings row with this text. */
	private static int position(ListView list, String title) {
		// Searches the adapter's items, not rendered views, so a row is found by its data even
		// when it is not on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((SettingsFragment.SettingContactDetail) list.getAdapter().getItem(i)).settingContactText))
				return i;
		// A missing row fails the test at once instead of clicking a wrong position.
		throw new AssertionError("no row " + title);
	}

	/** The row with this text as the settings list shows it. */
	private static View row(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.settingContactsListView);
		return list.getAdapter().getView(position(list, title), null, list);
	}

	private static void tap(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.settingContactsListView);
		int i = position(list, title);
		// The position is used as both position and id; the idle lets the click's page change or
		// activity start take place.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the Information pager shows. */
	private static Fragment page(AppDelegate app) {
		// The shown page is the fragment in the pager's list at the current index.
		return app.mDummySettingsFragment.mFragments.get(app.mDummySettingsFragment.mViewPager.getCurrentItem());
	}

	private static void back(MainActivity main) {
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertBackOnTheList(AppDelegate app) {
		// After Back the pager must be at index 0 with the pushed page removed, leaving only the
		// list.
		assertEquals(0, app.mDummySettingsFragment.mViewPager.getCurrentItem());
		assertEquals(1, app.mDummySettingsFragment.mFragments.size());
	}

	private static Intent clickForIntent(MainActivity main, View button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so each call returns the intent started by
		// this click.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String shown(View page, int id) {
		View view = page.findViewById(id);
		// Returns null for a view that is not VISIBLE, so a test can assert that a button is not
		// shown; the cast expects every id passed here to be a TextView.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void informationRowsEachDoTheirAction() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppDelegate app = (AppDelegate) main.getApplication();
		AppRun.openFromMenu(main, R.string.menu_information);
		assertEquals(main.getString(R.string.menu_information),
				main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());

		// Leasing: its web page as a page of the pager; Back returns to the list
		tap(main, "Leasing");
		WebViewFragment leasing = (WebViewFragment) page(app);
		// The shadow records the URL loaded into the WebView without fetching it.
		assertEquals("https://mall.example/leasing/", shadowOf(leasing.mWebView).getLastLoadedUrl());
		back(main);
		assertBackOnTheList(app);

		// Shopping Centre: its details, a call dials its number, e-mail, directions as a web page
		tap(main, "Shopping Centre");
		// The contact page's root view is kept, because page(app) changes as soon as another page
		// is pushed.
		View contact = page(app).getView();
		assertTrue(page(app) instanceof ContactsDetailFragment);
		int shadows = AppRun.shadowsAfterLeavingAndComingBack(main);
		// The helper's count after a second leave-and-return must equal the first, so repeated
		// visits add nothing more.
		assertEquals(shadows, AppRun.shadowsAfterLeavingAndComingBack(main));
		assertEquals(main.getString(R.string.contact_mall_detail), shown(contact, R.id.settingContactDetailTV));
		assertEquals("Call (555) 555-0100", shown(contact, R.id.settingContactCallButton));
		Intent dial = clickForIntent(main, contact.findViewById(R.id.settingContactCallButton));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:(555) 555-0100", dial.getDataString());
		Intent email = clickForIntent(main, contact.findViewById(R.id.settingContactEmailButton));
		// The e-mail button starts a chooser that wraps the real send intent in EXTRA_INTENT.
		Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		assertArrayEquals(new String[] {"info@mall.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		contact.findViewById(R.id.settingContactDirectionButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Directions open as another pager page whose URL uses https.
		assertTrue(shadowOf(((WebViewFragment) page(app)).mWebView).getLastLoadedUrl().startsWith("https://"));
		back(main);
		assertBackOnTheList(app);

		// Property Management: its details, no e-mail and no directions
		tap(main, "Property Management");
		contact = page(app).getView();
		assertEquals(main.getString(R.string.contact_leaser_detail), shown(contact, R.id.settingContactDetailTV));
		// For this contact the e-mail and direction buttons are hidden, so shown returns null.
		assertEquals(null, shown(contact, R.id.settingContactEmailButton));
		assertEquals(null, shown(contact, R.id.settingContactDirectionButton));
		back(main);

		// Powered By: the studio's details
		tap(main, "Powered By App Studio");
		contact = page(app).getView();
		assertEquals(main.getString(R.string.contact_mf_detail), shown(contact, R.id.settingContactDetailTV));
		// the button and the details show the number that is dialled
		String number = shown(contact, R.id.settingContactCallButton).replace("Call ", "");
		assertTrue(main.getString(R.string.contact_mf_detail).contains(number));
		assertEquals("tel:" + number, clickForIntent(main, contact.findViewById(R.id.settingContactCallButton)).getDataString());
		back(main);
		assertBackOnTheList(app);

		// Push Preferences: on until switched off
		View pushRow = row(main, "Push Preferences");
		CompoundButton push = (CompoundButton) pushRow.findViewById(R.id.pushSwitch);
		assertEquals(View.VISIBLE, push.getVisibility());
		// Push is on by default.
		assertTrue(push.isChecked());
		push.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default given here is true, so reading false proves the switch stored the value.
		assertFalse(main.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getBoolean("push_enabled", true));
		assertNotNull(AppRun.viewWithText(main.getWindow().getDecorView(), main.getString(R.string.warning_push_disabled)));
		// the message's second passes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the switch's row, reused for the number of Store Promotions, shows no switch
		ListView settings = (ListView) main.findViewById(R.id.settingContactsListView);
		// The push row passed as convertView makes the adapter reuse it for another row.
		View reused = settings.getAdapter().getView(position(settings, "Store Promotions"), pushRow, settings);
		assertEquals(View.GONE, reused.findViewById(R.id.pushSwitch).getVisibility());

		// Store Promotions: the number of subscribed channels; opens Notifications
		assertEquals("0", shown(row(main, "Store Promotions"), R.id.settingContactsVersionTV));
		tap(main, "Store Promotions");
		assertEquals(Notifications.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// App Version shows the version
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The row shows the versionName from the package manager.
		assertEquals(version, shown(row(main, "App Version"), R.id.settingContactsVersionTV));

		// Feedback: the e-mail chooser
		tap(main, "Feedback");
		Intent feedback = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
		send = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"support@vendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Refresh Content: asks, downloads again with a progress dialog, reports the result
		tap(main, "Refresh Content");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Refresh", String.valueOf(shadowOf(ask).getTitle()));
		// Reset first, so the true read after the refresh can only come from this download.
		DataManager.getInstance().mDataUpdated = false;
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Taken after the dialog is confirmed, the latest dialog is the progress dialog of the
		// download.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The download can take longer than others, so this waits up to 20 s for the dialog to
		// close.
		assertTrue(AppRun.idleUntil(() -> !progress.isShowing(), 20000));
		assertTrue(DataManager.getInstance().mDataUpdated);
		assertNotNull(AppRun.viewWithText(main.getWindow().getDecorView(), "Download Completed"));

		// Tutorial and Rate Our App
		tap(main, "Tutorial");
		assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tap(main, "Rate Our App");
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
	}

	@Test
	public void refreshThatFailsOffersOfflineModeAndRetryDownloads() throws Exception {
		// The mall file is moved in a copy, so the shared stubs stay complete.
		Path data = AppRun.copyOfSampleData();
		MainActivity main = AppRun.start(data.toString());
		AppRun.openFromMenu(main, R.string.menu_information);
		Path mall = data.resolve("api/v2/mall/all.json");
		Path aside = data.resolve("all.json.aside");
		// With the mall file gone, its download fails during the refresh.
		Files.move(mall, aside);

		tap(main, "Refresh Content");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Waits for an alert that is not the progress dialog and is titled "Offline Mode Enabled".
		assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress
				&& "Offline Mode Enabled".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000));
		// The progress dialog stays open while the offline offer is shown, and nothing reports
		// completion.
		assertTrue(progress.isShowing());
		assertEquals(null, AppRun.viewWithText(main.getWindow().getDecorView(), "Download Completed"));

		// The file is put back before the positive button is tapped, so the retried download
		// succeeds.
		Files.move(aside, mall);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.idleUntil(() -> !progress.isShowing(), 20000));
		assertNotNull(AppRun.viewWithText(main.getWindow().getDecorView(), "Download Completed"));
	}

	/** The row in Notifications' list showing this name. */
	private static View notificationRow(Notifications notifications, String name) {
		// Returns null if no row shows the name; rows without a store_name view are skipped.
		ListView list = (ListView) notifications.findViewById(R.id.storeListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.store_name);
			if (text != null && name.equals(text.getText().toString()))
				return row;
		}
		return null;
	}

	@Test
	public void switchingAStoreInNotificationsChangesTheCountShown() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_information);
		tap(main, "Store Promotions");
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Pauses the main activity as if Notifications were on top of it, so the resume at the end
		// makes it read the count again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

		// Builds the Notifications activity from the captured intent, since Robolectric does not
		// start it.
		Notifications notifications = Robolectric.buildActivity(Notifications.class, intent).setup().get();
		// favourites first: none yet
		assertEquals(0, ((ListView) notifications.findViewById(R.id.storeListView)).getAdapter().getCount());
		// The stores tab lists every store with its own switch.
		notifications.findViewById(R.id.tabStoresIB).performClick();
		CompoundButton aurora = (CompoundButton) notificationRow(notifications, "Aurora Outfitters").findViewById(R.id.promoSwitch);
		assertFalse(aurora.isChecked());
		aurora.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(AppRun.viewWithText(notifications.getWindow().getDecorView(),
				notifications.getString(R.string.message_notification_on)));
		((CompoundButton) notificationRow(notifications, "Byte Electronics").findViewById(R.id.promoSwitch)).performClick();
		// The category tab lists categories with the same kind of switch.
		notifications.findViewById(R.id.tabCategoryIB).performClick();
		((CompoundButton) notificationRow(notifications, "Electronics").findViewById(R.id.promoSwitch)).performClick();

		// the favourites tab lists what is switched on; switching a store off there unsubscribes it
		notifications.findViewById(R.id.tabFavsIB).performClick();
		assertNotNull(notificationRow(notifications, "Aurora Outfitters"));
		assertNotNull(notificationRow(notifications, "Electronics"));
		CompoundButton byte_ = (CompoundButton) notificationRow(notifications, "Byte Electronics").findViewById(R.id.promoSwitch);
		assertTrue(byte_.isChecked());
		// Switching this store off from the favourites tab removes its channel.
		byte_.performClick();
		// Two channels remain: the first store's channel and the category's.
		assertEquals(2, ParseInstallation.getCurrentInstallation().getList("channels").size());
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("store_" + storeId(main, "Aurora Outfitters")));

		// a category whose ID is also a store's is switched and listed as that category
		int sharedId = storeId(main, "Aurora Outfitters");
		HashMap<String, Object> outlet = new HashMap<String, Object>();
		outlet.put("name", "Outlet");
		((AppDelegate) main.getApplication()).mDataManager.mCategoryManager.mCategories.put(sharedId, outlet);
		((AppDelegate) main.getApplication()).mDataManager.mCategoryManager.mCategoryIDList.add(sharedId);
		notifications.findViewById(R.id.tabCategoryIB).performClick();
		CompoundButton outletSwitch = (CompoundButton) notificationRow(notifications, "Outlet").findViewById(R.id.promoSwitch);
		// The category starts off even though the store with the same id is on.
		assertFalse(outletSwitch.isChecked());
		outletSwitch.performClick();
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("cat_" + sharedId));
		notifications.findViewById(R.id.tabFavsIB).performClick();
		((CompoundButton) notificationRow(notifications, "Outlet").findViewById(R.id.promoSwitch)).performClick();
		// Switching the category off from favourites leaves the two channels from before, so the
		// store with the same id was not touched.
		assertEquals(2, ParseInstallation.getCurrentInstallation().getList("channels").size());

		notifications.finish();
		// Resuming the main activity makes the Information list count the subscribed channels
		// again.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", shown(row(main, "Store Promotions"), R.id.settingContactsVersionTV));
	}

	private static int storeId(MainActivity main, String name) {
		AppDelegate app = (AppDelegate) main.getApplication();
		// Looks up a store's id by walking the id list and comparing each store's name.
		for (int id : app.mDataManager.mStoreManager.mStoreIDList)
			if (name.equals(app.mDataManager.mStoreManager.getStoreName(id)))
				return id;
		throw new AssertionError("no store " + name);
	}

	@Test
	public void pushOffStopsNotifications() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_information);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// A general push with only an alert and a title, broadcast to the app's own receivers.
		Intent push = new Intent("com.parse.push.intent.RECEIVE");
		push.setPackage(main.getPackageName());
		push.putExtra("com.parse.Data", "{\"alert\":\"Sale today\",\"title\":\"Maple Grove\"}");

		// Turns push off from the row's switch before the push is sent.
		row(main, "Push Preferences").findViewById(R.id.pushSwitch).performClick();
		main.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// With push off, no notification is posted.
		assertEquals(0, shadowOf(notifications).size());

		// the list built again shows the switch off; switched on, a push is notified
		CompoundButton pushSwitch = (CompoundButton) row(main, "Push Preferences").findViewById(R.id.pushSwitch);
		// Building the row again reads the stored preference, so the switch now shows off.
		assertFalse(pushSwitch.isChecked());
		pushSwitch.performClick();
		main.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// Switched back on, the same push posts one notification.
		assertEquals(1, shadowOf(notifications).size());
	}
}
