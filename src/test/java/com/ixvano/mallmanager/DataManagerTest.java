/*
 * Robolectric tests of the data managers behind DataManager, each reading a JSON document through
 * initManagers. loadCached writes MALL to the default shared preferences under URL and calls
 * initManagers with a null handler and false as its last argument; the tests then check the
 * managers' lists and maps and call their lookup, sort, routing and URL methods. One test clears
 * the preferences so the bundled ASSET is read instead. The last test feeds small documents
 * straight to other managers' parseJSON methods.
 */
package com.ixvano.mallmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private static final String URL = "http://mall-data.example/api/v2/mall/all.json";
	private static final String ASSET = "YorkdaleOfflineMode.txt";

	/** A mall made by the test: two categories, three stores, promotions, jobs, hours, a routing graph. */
	private static final String MALL = "{"
			+ "\"property\":{\"name\":\"Test Mall\",\"map_url\":\"/map.png\",\"map_image_width\":800},"
			+ "\"categories\":[{\"id\":1,\"name\":\"Fashion\",\"store_ids\":[11,12,99]},{\"id\":2,\"name\":\"Dining\",\"store_ids\":[13]}],"
			+ "\"stores\":["
			+ "{\"id\":11,\"name\":\"zebra Wear\",\"categories\":[1],\"promotions\":[21,22],\"jobs\":[31],\"website\":\"zebra.example\","
			+ "\"intersection_path_start\":\"v1\",\"intersection_path_end\":\"v2\",\"intersection_x\":50,\"intersection_y\":0},"
			+ "{\"id\":12,\"name\":\"Apple Tree\",\"categories\":[1],\"promotions\":[22],\"slug\":\"apple-tree\","
			+ "\"intersection_path_start\":\"v1\",\"intersection_path_end\":\"v2\",\"intersection_x\":60,\"intersection_y\":0},"
			+ "{\"id\":13,\"name\":\"Mango Grill\",\"categories\":[2],\"promotions\":[23],\"jobs\":[32],"
			+ "\"intersection_path_start\":\"v3\",\"intersection_path_end\":\"v4\",\"intersection_x\":250,\"intersection_y\":0}],"
			+ "\"promotions\":["
			+ "{\"id\":21,\"promotionable_id\":11,\"promotionable_type\":\"Store\",\"name\":\"Sale\",\"start_date\":\"2026-01-01\",\"end_date\":\"2030-01-01\",\"updated_at\":\"2026-03-01\"},"
			+ "{\"id\":22,\"promotionable_id\":12,\"promotionable_type\":\"Store\",\"name\":\"Deal\",\"start_date\":\"2026-01-01\",\"end_date\":\"2029-01-01\",\"updated_at\":\"2026-02-01\"},"
			+ "{\"id\":23,\"promotionable_id\":0,\"promotionable_type\":\"Property\",\"name\":\"Gift Cards\",\"start_date\":\"2026-01-01\",\"end_date\":\"2028-01-01\",\"updated_at\":\"2026-01-01\"}],"
			+ "\"jobs\":[{\"id\":31,\"jobable_id\":11,\"name\":\"Cashier\",\"job_type\":\"Part Time\",\"start_date\":\"2026-01-01\",\"end_date\":\"2030-01-01\",\"updated_at\":\"2026-01-01\"}],"
			+ "\"hours\":[{\"id\":1,\"day_of_week\":0,\"store_id\":0,\"open_time\":\"2026-01-01T10:00:00Z\",\"close_time\":\"2026-01-01T18:00:00Z\"},"
			+ "{\"id\":2,\"day_of_week\":1,\"store_id\":0,\"open_time\":\"2026-01-01T09:00:00Z\",\"close_time\":\"2026-01-01T21:00:00Z\"}],"
			+ "\"repos\":[{\"id\":1,\"name\":\"android_map\",\"repo_images\":[{\"id\":5,\"photo_url\":\"/repo/map.png\"}]}],"
			+ "\"keywords\":[{\"id\":1,\"name\":\"Grill\",\"type\":\"DineOn3\",\"store_ids\":[13]},{\"id\":2,\"name\":\"Other\",\"type\":\"Other\"}],"
			+ "\"vertices\":{\"v1\":{\"x\":0,\"y\":0},\"v2\":{\"x\":100,\"y\":0},\"v3\":{\"x\":200,\"y\":0},\"v4\":{\"x\":300,\"y\":0},\"v5\":{\"x\":100,\"y\":100}},"
			+ "\"junctions\":{\"j1\":{\"x\":150,\"y\":0,\"junction_type\":\"Escalator\",\"connected_to_junction\":[]}},"
			+ "\"graphs\":{\"v1\":{\"v2\":100,\"v5\":150},\"v2\":{\"v1\":100,\"j1\":50,\"v5\":100},\"j1\":{\"v2\":50,\"v3\":50},"
			+ "\"v3\":{\"j1\":50,\"v4\":100,\"v5\":400},\"v4\":{\"v3\":100},\"v5\":{\"v1\":150,\"v2\":100,\"v3\":400}},"
			+ "\"engagements\":[{\"id\":7,\"name\":\"Quiz\"}]"
			+ "}";

	private DataManager dataManager;
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dataManager = DataManager.getInstance();
		dataManager.setContext(context);
		// Called in setUp with a test id, before any manager is filled.
		dataManager.initGoogleAnalytics("UA-TEST-1");
	}

	private void loadCached(String json) {
		// The key is the same URL that initManagers gets next, so the cached JSON is what it
		// reads.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(URL, json).commit();
		dataManager.initManagers(URL, ASSET, "example_user", "secret", null, false);
	}

	@Test
	public void cachedMallDataFillsTheManagersTheScreensRead() {
		loadCached(MALL);

		// Store ids are expected in name order: Apple Tree is 12, Mango Grill 13 and zebra Wear
		// 11.
		assertEquals(Arrays.asList(12, 13, 11), dataManager.mStoreManager.mStoreIDList);
		assertArrayEquals(new int[] {21, 22}, dataManager.mStoreManager.getIntArray(11, "promotions"));
		// Categories in name order as well: Dining is 2, Fashion is 1.
		assertEquals(Arrays.asList(2, 1), dataManager.mCategoryManager.mCategoryIDList);
		// The category keeps every id it lists, including 99, which no store in MALL has.
		assertArrayEquals(new int[] {11, 12, 99}, (int[]) dataManager.mCategoryManager.mCategories.get(1).get("store_ids"));
		assertEquals("Fashion", dataManager.mStoreManager.getCategoryNames(12));
		// Promotions are split by promotionable_type: 21 and 22 are for stores, 23 for the
		// property.
		assertEquals(Arrays.asList(21, 22), dataManager.mPromotionManager.mPromotionIDListForStores);
		assertEquals(Arrays.asList(23), dataManager.mPromotionManager.mPromotionIDListForMall);
		// Job 31 has jobable_id 11.
		assertEquals(11, dataManager.mJobManager.getStoreId(31));
		assertEquals(2, dataManager.mHourManager.getMallHours(0).size());
		assertEquals("/map.png", dataManager.mPropertyManager.getStringFromHashMap("map_url"));
		// map_image_width is 800, so a factor of 1 gives 800.
		assertEquals(800f, dataManager.mPropertyManager.getMapWidth(1f), 0f);
		assertEquals("/repo/map.png", dataManager.mRepoManager.getValueFromFirstHashMap("android_map", "photo_url"));
		// A repo name that MALL lacks is expected to give an empty string rather than null.
		assertEquals("", dataManager.mRepoManager.getValueFromFirstHashMap("android_logo", "photo_url"));
		assertEquals(Arrays.asList(1), dataManager.mKeywordManager.getKeywordIDWithThisKeywordType("DineOn3"));
		// Keyword 2 has no store_ids and is expected to give an empty array.
		assertEquals(0, dataManager.mKeywordManager.getIntArray(2, "store_ids").length);
		// Only store 13 has category 2, Dining.
		assertEquals(Arrays.asList(13), dataManager.mStoreManager.getStoresIDWithThisCategory(new String[] {"Dining"}));
		assertEquals(1, dataManager.mEngagementManager.mEngagementIDList.size());
	}

	@Test
	public void withNothingStoredTheBundledAssetIsLoaded() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		dataManager.initManagers(URL, ASSET, "example_user", "secret", null, false);

		assertEquals("Maple Grove Centre", dataManager.mPropertyManager.getStringFromHashMap("name"));
		assertTrue(dataManager.mStoreManager.mStoreIDList.size() >= 3);
		assertTrue(dataManager.mCategoryManager.mCategoryIDList.size() >= 2);
		// The bundled asset is expected to give seven entries here, where MALL gives two.
		assertEquals(7, dataManager.mHourManager.getMallHours(0).size());
		assertTrue(dataManager.mDataLoaded);
	}

	@Test
	public void routingFindsTheShortestPathBetweenTwoStoresThroughTheJunctions() {
		loadCached(MALL);

		List<String> names = new ArrayList<String>();
		for (RoutingManager.Vertex vertex : dataManager.mRoutingManager.getShortestPathTo(11, 13))
			names.add(vertex.name);

		// Store 11 lies at x 50 on edge v1 to v2 and store 13 at x 250 on edge v3 to v4. Through
		// v2, j1 and v3 each step costs 50, 200 in all, while any route through v5 uses its 400
		// edge to v3, so the expected list is p1, then v2, j1, v3, then p2.
		assertEquals(Arrays.asList("p1", "v2", "j1", "v3", "p2"), names);

		// a store that can't be reached is visited last, not taken for the nearest
		HashMap<String, Object> unreachable = new HashMap<String, Object>(dataManager.mStoreManager.mStores.get(13));
		// A copy of store 13 with an empty path start becomes store 14, which cannot be placed on
		// the graph.
		unreachable.put("intersection_path_start", "");
		dataManager.mStoreManager.mStores.put(14, unreachable);
		ArrayList<Integer> inOrder = new ArrayList<Integer>(Arrays.asList(11));
		// Starting from store 11, the order is appended into inOrder; the other two lists start
		// empty and are not checked.
		dataManager.mRoutingManager.computePathForMultipleStores(new ArrayList<ArrayList<RoutingManager.Vertex>>(),
				new ArrayList<Integer>(Arrays.asList(13, 14)), inOrder, new ArrayList<ArrayList<android.graphics.Point>>());
		assertEquals(Arrays.asList(11, 13, 14), inOrder);
	}

	@Test
	public void categoryCountsTakeOnlyWhatTheDataHolds() {
		loadCached(MALL);
		CategoryManager categories = dataManager.mCategoryManager;

		// store 99 is listed by the category and missing from the stores
		assertEquals(2, categories.getNumberOfStoreUnderThisCategory(1));
		// promotion 22 is listed by both stores of the category: counted once
		assertEquals(2, categories.getNumberOfPromotionUnderthisCategory(1));
		// Job 31 belongs to store 11, which is in category 1.
		assertEquals(1, categories.getNumberOfJobUnderthisCategory(1));
		// job 32 of store 13 is missing from the jobs
		assertEquals(0, categories.getNumberOfJobUnderthisCategory(2));
		// An unknown category id is expected to count 0 rather than throw.
		assertEquals(0, categories.getNumberOfStoreUnderThisCategory(42));
	}

	@Test
	public void listsAreSortedByNameAndByDates() {
		loadCached(MALL);

		// case-insensitive: "Apple Tree", "Mango Grill", "zebra Wear"
		assertEquals("Apple Tree", dataManager.mStoreManager.getStoreName(dataManager.mStoreManager.mStoreIDList.get(0)));

		ArrayList<Integer> promotions = new ArrayList<Integer>(Arrays.asList(21, 23, 22));
		dataManager.mPromotionManager.sortArrayListByNewestAddedDates(promotions);
		// From the input order 21, 23, 22 the expected result is 23, 22, 21; all three share the
		// same start_date.
		assertEquals(Arrays.asList(23, 22, 21), promotions);

		dataManager.mPromotionManager.sortArrayListByStores(promotions);
		// Promotion 23 has no store, so its store name is empty and it stays first, ahead of store
		// 12's name Apple Tree and store 11's name zebra Wear.
		assertEquals(Arrays.asList(23, 22, 21), promotions);

		// a record without its store id or name sorts and searches as an empty name
		dataManager.mPromotionManager.mPromotions.put(24, new HashMap<String, Object>());
		promotions.add(0, 24);
		dataManager.mPromotionManager.sortArrayListByStores(promotions);
		// The empty record 24 is expected ahead of 23, whose store name is also empty.
		assertEquals(Arrays.asList(24, 23, 22, 21), promotions);
		dataManager.mPromotionManager.mPromotionIDList.add(0, 24);
		// With 24 at the front of the id list and no name, the search is expected to skip it and
		// return 22, the promotion named Deal.
		assertEquals(22, dataManager.mPromotionManager.getIDWithThisName("De"));
	}

	@Test
	public void storeWebsiteIsTheStoresOwnOrItsPageOnTheMallSite() {
		loadCached(MALL);
		StoreManager stores = dataManager.mStoreManager;

		assertEquals("http://zebra.example", stores.getWebsite(11, "http://mall.example"));
		assertEquals("http://mall.example/stores/apple-tree", stores.getWebsite(12, "http://mall.example"));
		assertTrue(stores.isWebsiteAvailable(11));

		// an address with its own secure scheme keeps it
		stores.mStores.get(11).put("website", "https://zebra.example");
		assertEquals("https://zebra.example", stores.getWebsite(11, "http://mall.example"));
		assertEquals("https://zebra.example", stores.getStoreWebsite(11, "http://mall.example"));
		dataManager.mPromotionManager.mPromotions.get(21).put("alt_url", "https://sale.example");
		// Where alt_url is set it is expected to be returned as it stands, for promotions here and
		// for jobs below.
		assertEquals("https://sale.example", dataManager.mPromotionManager.getPromoWebsite(21, "http://mall.example"));
		dataManager.mJobManager.mJobs.get(31).put("alt_url", "https://jobs.example");
		assertEquals("https://jobs.example", dataManager.mJobManager.getJobWebsite(31, "http://mall.example"));
	}

	@Test
	public void partialFeedsAndListsAreParsedWhole() {
		FashionManager fashions = FashionManager.getInstance();
		fashions.parseJSON("[{\"id\":1,\"name\":\"Plain\"},{\"id\":2,\"name\":\"Fashion Mobile\",\"fashion_images\":[{\"id\":5},{\"id\":6}]}]");
		// Both items are expected to count, with or without a fashion_images list.
		assertEquals(2, fashions.mFashions.size());

		// no facebook or blog list; an item whose date does not parse sorts last
		SocialFeedManager feed = SocialFeedManager.getInstance();
		feed.parseJSON("{\"social\":{\"twitter\":[{\"text\":\"a\",\"created_at\":\"2026-01-02T10:00:00Z\"},"
				+ "{\"text\":\"u\",\"created_at\":\"soon\"},{\"text\":\"c\",\"created_at\":\"2026-01-03T10:00:00Z\"}]}}");
		feed.sortArrayList();
		List<Object> texts = new ArrayList<Object>();
		for (HashMap<String, Object> item : feed.mSocialFeeds)
			texts.add(item.get("text"));
		// Newest first, with the unparsable item last.
		assertEquals(Arrays.asList("c", "a", "u"), texts);
		// The parsed time of the first item is expected under created_time_in_long, as a long in
		// milliseconds.
		assertEquals(1767434400000L, feed.mSocialFeeds.get(0).get("created_time_in_long"));
		feed.parseJSON("{}");
		// Parsing an empty object is expected to clear the earlier items rather than keep them.
		assertTrue(feed.mSocialFeeds.isEmpty());

		// A null id is expected to come back as the string 0.
		assertEquals("0", MessageManager.getInstance(context).getRichPushID("{\"richpush_id\":null}"));

		ServerListManager servers = ServerListManager.getInstance();
		servers.parseJSON("[{\"id\":1,\"name\":\"B\",\"latitude\":\"\",\"longitude\":\"x\"},{\"id\":2,\"name\":\"A\"}]");
		// Ids are expected in name order, A before B; below, an empty latitude is expected to read
		// as 0.0.
		assertEquals(Arrays.asList(2, 1), servers.mServerIDList);
		assertEquals(0.0, servers.getDouble(1, "latitude"), 0.0);
		servers.mServerIDList = null;
		// With the id list set to null this call is only expected not to throw; nothing is
		// asserted after it.
		servers.sortArrayListByCloseStore(new android.location.Location(""));

		// An empty query is expected to match any string.
		assertTrue(com.ixvano.mfmall.utility.Utility.StringMatcher.match("Apple", ""));
	}
}
