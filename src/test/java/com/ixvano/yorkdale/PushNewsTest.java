/*
 * Feeds push broadcasts into the app and checks what follows. A notification is posted, a tap
 * starts MainActivity, and the app opens the promotion, store or news message the push names,
 * downloading mall data first when the loaded copy lacks the record. receive() sends the broadcast
 * the push receiver handles. openedWhileRunning() replays the older service's opened broadcast and
 * delivers the resulting start to an activity already running. publish() adds a record to the data
 * folder after launch, so only the served file holds it. Unread badges, the push switch under
 * Information, and a handled push not repeating are checked too.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.yorkdale.fragment.MovieFragmentNew;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** News and push messages: a push is stored and notified, and opening it opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushNewsTest {

	/**
	 * A rich message with title, alert, id, description and creation time, shared by three tests.
	 */
	private static final String RICH_PUSH = "{\"title\":\"Late Opening\",\"alert\":\"Open until 11 pm on Friday\","
			+ "\"richpush_id\":\"7\",\"rich_description\":\"The mall is open until 11 pm on Friday.\","
			+ "\"created_at\":\"2026-11-27T10:00:00Z\"}";

	/**
	 * Broadcasts go through this Robolectric application, and activity starts are read back from
	 * its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** Delivers a push as the push service does. */
	private void receive(String data) throws Exception {
		Intent push = new Intent("com.parse.push.intent.RECEIVE");
		push.putExtra("com.parse.Data", data);
		app.sendBroadcast(push);
		// Idling lets the receiver's posted work finish, so notifications and badges are in place
		// before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The older push service's opened notification with these extras; the MainActivity it starts
	 * (NEW_TASK | CLEAR_TOP, and MainActivity is singleTop) is handed to the running one, as the system does.
	 */
	private void openedWhileRunning(ActivityController<MainActivity> main, String key, String value) throws Exception {
		// Drains earlier recorded starts so that the start read below is the one this broadcast
		// causes.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		Intent opened = new Intent("com.urbanairship.push.NOTIFICATION_OPENED");
		opened.putExtra(key, value);
		app.sendBroadcast(opened);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The running activity is paused before the new intent and resumed after it, the order in
		// which the platform calls onNewIntent.
		main.pause().newIntent(started).resume();
	}

	/** The mall publishes a new record in a section of its data: a copy of the one at index, with this id and name. */
	private static void publish(Path data, String section, int index, int id, String name) throws Exception {
		Path mall = data.resolve("api/v2/mall/all.json");
		JSONObject all = new JSONObject(new String(Files.readAllBytes(mall), StandardCharsets.UTF_8));
		JSONArray records = all.getJSONArray(section);
		// The copy is parsed again from text, so setting id and name leaves the source record as
		// it was. For example, ("stores", 1, 107, …) appends a copy of stores[1] with id 107.
		records.put(new JSONObject(records.getJSONObject(index).toString()).put("id", id).put("name", name));
		Files.write(mall, all.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static View menuRow(MainActivity main, int titleRes) {
		ListView menu = (ListView) main.findViewById(R.id.lv_home_menu);
		// Menu rows follow the order of the menuTitles array, so the matching title's index picks
		// the row. The method returns null when no title matches.
		String[] titles = main.getResources().getStringArray(R.array.menuTitles);
		for (int i = 0; i < titles.length; i++)
			if (titles[i].equals(main.getString(titleRes)))
				return menu.getAdapter().getView(i, null, menu);
		return null;
	}

	@Test
	public void receivedPromotionPushIsNotifiedAndOpeningItShowsThatPromotion() throws Exception {
		ActivityController<MainActivity> running = AppRun.launch("stubs/data");

		receive("{\"title\":\"Winter Sale\",\"alert\":\"Coats 30% off at Aurora Outfitters\",\"promo_id\":201}");
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("Winter Sale", String.valueOf(shadowOf(notification).getContentTitle()));
		assertEquals("Coats 30% off at Aurora Outfitters", String.valueOf(shadowOf(notification).getContentText()));

		// a tap starts MainActivity in a cleared task
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		// The tap must carry FLAG_ACTIVITY_CLEAR_TASK, checked by masking that bit out of the
		// intent's flags.
		assertTrue((tapped.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The running activity is destroyed before the tapped intent builds a new one, as a
		// cleared task would leave it.
		running.pause().stop().destroy();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();

		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(), "Winter Coats 30% Off") != null, 10000));
		// mCurrentTab holds the tag string of the fragment on show, here the store promotion
		// detail.
		assertEquals(main.getString(R.string.extra_fragment_promo_detail_for_store), main.mCurrentTab);
	}

	@Test
	public void richMessageShowsInNewsUnreadAndReadingItClearsTheBadges() throws Exception {
		final MainActivity main = AppRun.start("stubs/data");
		assertEquals(View.GONE, main.findViewById(R.id.rl_gold_circle).getVisibility());

		receive(RICH_PUSH);
		assertEquals("Late Opening", String.valueOf(shadowOf(notifications().get(0)).getContentTitle()));
		// the badge on the menu button and on the menu's News entry
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_gold_circle).getVisibility());
		// One unread message shows as "1" on the menu button badge.
		assertEquals("1", ((TextView) main.findViewById(R.id.numb_unread)).getText().toString());
		View newsRow = menuRow(main, R.string.menu_news);
		assertEquals(View.VISIBLE, newsRow.findViewById(R.id.rl_gold_circle).getVisibility());
		assertEquals("1", ((TextView) newsRow.findViewById(R.id.numb_unread)).getText().toString());

		AppRun.openFromMenu(main, R.string.menu_news);
		ListView list = (ListView) main.findViewById(R.id.noticeListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Late Opening", ((TextView) row.findViewById(R.id.noticeDetailTV)).getText().toString());
		// The unread marker is visible on the new message's row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.noticeReadStateIV).getVisibility());

		list.performItemClick(row, 0, 0);
		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(),
				"The mall is open until 11 pm on Friday.") != null, 3000));
		assertEquals(View.GONE, main.findViewById(R.id.rl_gold_circle).getVisibility());
		assertEquals(View.GONE, menuRow(main, R.string.menu_news).findViewById(R.id.rl_gold_circle).getVisibility());
		// A fresh row from the adapter must now hide its unread marker.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.noticeReadStateIV).getVisibility());
		// leaving the app and coming back lays no second shadow over News or the message
		int shadows = AppRun.shadowsAfterLeavingAndComingBack(main);
		// Comparing a second round against the first shows the second adds no shadow.
		assertEquals(shadows, AppRun.shadowsAfterLeavingAndComingBack(main));

		// with the message left open in News, Back on Movies steps back in the movie page
		AppRun.openFromMenu(main, R.string.menu_movies);
		WebView web = ((MovieFragmentNew) main.getSupportFragmentManager()
				.findFragmentById(R.id.realtabcontent)).mWebView;
		// Two history entries give the WebView a page to go back to, so one Back must turn into
		// exactly one goBack call.
		shadowOf(web).pushEntryToHistory("http://movies.example/");
		shadowOf(web).pushEntryToHistory("http://movies.example/#tomorrow");
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void openingARichMessagesNotificationShowsItInNewsAsRead() throws Exception {
		ActivityController<MainActivity> running = AppRun.launch("stubs/data");
		receive(RICH_PUSH);

		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		running.pause().stop().destroy();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(),
				"The mall is open until 11 pm on Friday.") != null, 3000));
		// Opening the message's notification lands on the News tab.
		assertEquals(main.getString(R.string.menu_news), main.mCurrentTab);
		assertEquals(View.GONE, main.findViewById(R.id.rl_gold_circle).getVisibility());
	}

	@Test
	public void pushTurnedOffInInformationPostsNoNotificationAndStoresNothing() throws Exception {
		final MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_information);
		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(), "Push Preferences") != null, 3000));
		// The switch is found in the row that holds the "Push Preferences" label, through the
		// label's parent.
		View pushRow = (View) AppRun.viewWithText(main.getWindow().getDecorView(), "Push Preferences").getParent();
		View pushSwitch = pushRow.findViewById(R.id.pushSwitch);
		pushSwitch.performClick();

		receive(RICH_PUSH);
		assertEquals(0, notifications().size());
		// The turned-off push also adds no unread badge.
		assertEquals(View.GONE, main.findViewById(R.id.rl_gold_circle).getVisibility());
	}

	@Test
	public void pushOpenedWhileTheAppRunsOpensItsStoreOnceAfterDownloadingTheDataThatNamesIt() throws Exception {
		Path data = AppRun.copyOfSampleData();
		ActivityController<MainActivity> running = AppRun.launch(data.toString());
		final MainActivity main = running.get();
		// The store is published after launch, so the running app's data lacks store 107 until it
		// downloads again.
		publish(data, "stores", 1, 107, "Fir and Flame Candles");

		openedWhileRunning(running, "store_id", "107");
		// The dialog shows at once, before the data naming the store has arrived.
		assertTrue(main.mDialog.isShowing());
		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(), "Fir and Flame Candles") != null, 10000));
		assertEquals(main.getString(R.string.extra_fragment_store_detail), main.mCurrentTab);

		// the user goes home, leaves the app and comes back: home stays
		AppRun.openFromMenu(main, R.string.menu_home);
		// Leaving the app and returning runs pause, stop, restart, start and resume in order.
		running.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.menu_home), main.mCurrentTab);
	}

	@Test
	public void diningPromotionPushShowsThatRestaurantsPromotionsOnce() throws Exception {
		ActivityController<MainActivity> running = AppRun.launch("stubs/data");

		openedWhileRunning(running, "promo_id", "203");
		// openedWhileRunning consumed the MainActivity start, so the next recorded start is the
		// dining detail.
		Intent dining = shadowOf(app).getNextStartedActivity();
		assertEquals(PromotionDetailForDining.class.getName(), dining.getComponent().getClassName());
		// Main is paused before the detail activity comes up over it.
		running.pause();
		ActivityController<PromotionDetailForDining> detail = Robolectric.buildActivity(PromotionDetailForDining.class, dining).setup();
		ListView promos = (ListView) detail.get().findViewById(R.id.lv_promo);
		assertEquals(1, promos.getAdapter().getCount());
		View row = promos.getAdapter().getView(0, null, promos);
		assertEquals("Lunch Special", ((TextView) row.findViewById(R.id.promo_name)).getText().toString());

		// Back to the app: the promotion is not opened a second time
		detail.get().onBackPressed();
		detail.pause().stop().destroy();
		running.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// No activity is started again after main resumes, so the push is handled only once.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushForAPromotionTheDataLacksDownloadsTheDataThenShowsIt() throws Exception {
		Path data = AppRun.copyOfSampleData();
		ActivityController<MainActivity> running = AppRun.launch(data.toString());
		final MainActivity main = running.get();
		publish(data, "promotions", 1, 206, "Earbuds Clearance");

		openedWhileRunning(running, "promo_id", "206");
		assertTrue(main.mDialog.isShowing());
		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(), "Earbuds Clearance") != null, 10000));
		assertEquals(main.getString(R.string.extra_fragment_promo_detail_for_store), main.mCurrentTab);
	}

	@Test
	public void notificationOpenedWithTheAppClosedForAPromotionTheDataLacksDownloadsThenShowsIt() throws Exception {
		// Only the stub server is started and no activity runs, as when the app is closed.
		StubServer.start("stubs/data");
		receive("{\"title\":\"Cinema\",\"alert\":\"Half-price Tuesdays\",\"promo_id\":205}");
		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

		// as in a new process, no data is loaded yet (the data manager outlives each test, with the last test's data)
		final DataManager dataManager = DataManager.getInstance();
		// The chained assignment sets all three flags to false in one statement.
		dataManager.mDataLoaded = dataManager.mDataUpdated = dataManager.mSocialDataLoaded = false;
		// promotion 205 is in the served data only: the start-up download and the refresh race
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tapped).create();
		// The rest of the lifecycle waits until the start-up load finishes.
		assertTrue(AppRun.idleUntil(() -> dataManager.mDataLoaded, 10000));
		final MainActivity main = opened.start().postCreate(null).resume().visible().get();
		assertTrue(AppRun.idleUntil(() -> AppRun.viewWithText(main.getWindow().getDecorView(), "Tuesday Half-Price Tickets") != null
				&& !main.mDialog.isShowing(), 20000));
		assertEquals(main.getString(R.string.extra_fragment_promo_detail_for_store), main.mCurrentTab);
	}
}
