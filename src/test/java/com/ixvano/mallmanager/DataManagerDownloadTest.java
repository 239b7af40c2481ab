/*
 * Robolectric tests of DataManager's download calls against StubServer, which serves the files
 * under stubs/data. setUp starts the server, clears the default shared preferences and installs a
 * main-looper Handler that stores a copy of each message. Each test starts a download, waits for
 * the first message with awaitMessage, then checks the managers' data. tearDown stops the server
 * after each test.
 */
package com.ixvano.mallmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** DataManager's downloads against the stub server, as MainActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerDownloadTest {

	private static final String URL = "http://mall-data.example/api/v2/mall/all.json";
	private static final String UPDATE_URL = "http://mall-data.example/api/v2/mall/update_time.json";

	/**
	 * Messages from the handler in arrival order; the tests only look at the first.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private Handler handler;
	private DataManager dataManager;
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start("stubs/data");
		context = RuntimeEnvironment.getApplication();
		// Without this, JSON cached by an earlier test could stand in for the download; the first
		// test then checks that a copy was stored under URL.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		dataManager = DataManager.getInstance();
		dataManager.setContext(context);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is stored because the looper recycles the original message once
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private Message awaitMessage() throws InterruptedException {
		// Polls for up to 20000 ms: each round runs pending main-looper work with idle, which is
		// when handleMessage gets called, then sleeps 20 ms. If nothing arrived by the deadline
		// the test fails with that assertion.
		long deadline = System.currentTimeMillis() + 20000;
		while (messages.isEmpty() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse("no message from DataManager", messages.isEmpty());
		return messages.get(0);
	}

	@Test
	public void mallDataIsDownloadedWithTheCredentialsCachedAndParsed() throws Exception {
		dataManager.initManagers(URL, "YorkdaleOfflineMode.txt", "example_user", "YOUR_PASSWORD_HERE", handler, true);

		// arg1 of 0 counts as success in this test and a nonzero arg1 as failure in the next.
		assertEquals(0, awaitMessage().arg1);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString(URL, "").contains("Evergreen Cinemas"));
		assertEquals("Evergreen Cinemas", dataManager.mStoreManager.getStoreName(106));
		assertEquals(1, dataManager.mCategoryManager.getNumberOfJobUnderthisCategory(5));
	}

	@Test
	public void withTheServerStoppedTheAssetIsUsedAndTheErrorReported() throws Exception {
		// With the server stopped before initManagers the download cannot succeed; the test
		// expects a failure message, data from the bundled asset, and no name for store 106, which
		// the asset lacks.
		StubServer.stop();
		dataManager.initManagers(URL, "YorkdaleOfflineMode.txt", "example_user", "YOUR_PASSWORD_HERE", handler, true);

		assertNotEquals(0, awaitMessage().arg1);
		assertEquals("Maple Grove Centre", dataManager.mPropertyManager.getStringFromHashMap("name"));
		assertEquals("", dataManager.mStoreManager.getStoreName(106));
		assertTrue(dataManager.mStoreManager.mStoreIDList.contains(101));
	}

	@Test
	public void socialFeedIsDownloadedOverHttpsNewestFirst() throws Exception {
		dataManager.initSocialLinkManagers("https://feeds.example/api/v2/site/social.json", "OfflineModeSocialFeed.txt", handler);
		awaitMessage();

		List<java.util.HashMap<String, Object>> feed = dataManager.mSocialFeedManager.mSocialFeeds;
		// The feed is expected to hold five items, with the first one of type facebook.
		assertEquals(5, feed.size());
		assertEquals("facebook", feed.get(0).get("type"));
		assertTrue(((String) feed.get(0).get("text")).contains("Winter Market"));
	}

	@Test
	public void lastUpdateTimeIsParsedIntoTheUpdateManager() throws Exception {
		// Only the message's arrival is awaited; the parsed fields are read from mUpdateManager
		// afterwards.
		dataManager.getLastUpdateTime(UPDATE_URL, handler);
		awaitMessage();

		UpdateManager update = dataManager.mUpdateManager;
		assertEquals("1.0.0", update.app_version);
		assertEquals("Mall data refreshed.", update.update_info);
		assertEquals(1796115600000L, update.updateLong);
	}
}
