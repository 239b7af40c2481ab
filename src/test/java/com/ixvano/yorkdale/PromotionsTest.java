/*
 * Exercises the promotions screen, which is opened from MainActivity's menu as a
 * PromoFragmentHolder. Its pager holds three tabs: all, favourites and categories. The helpers
 * fetch a tab's grouped list from the pager adapter, switch tabs, and find or tap rows by their
 * visible text. They also read the favourite message and the pinned header. The tests cover
 * grouping and counts against the stub data, taps into the store and dining details, share and
 * zoom, a restaurant promotion's push, the pinned header while scrolling, search and category
 * filtering, favourites, and the expiring-soon sort on generated records.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.PromotionManager;
import com.ixvano.yorkdale.fragment.PromoFragment;
import com.ixvano.yorkdale.fragment.PromoFragmentHolder;
import com.ixvano.yorkdale.view.PinnedHeaderExpListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The promotion tabs, list, search, category filter, favourites and the promotion details. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static PromoFragmentHolder openPromotions(MainActivity main) {
		AppRun.openFromMenu(main, R.string.menu_promotions);
		// The holder is found by the tag equal to the menu title string, the same resource
		// openFromMenu was given.
		return (PromoFragmentHolder) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_promotions));
	}

	/** The grouped list of the tab at this position. */
	private static ExpandableListView list(PromoFragmentHolder holder, int tab) {
		// This needs the tab's fragment to have already created its view, since getView() returns
		// null before then.
		return (ExpandableListView) holder.mPagerAdapter.getItem(tab).getView().findViewById(R.id.storeListView);
	}

	private static void showTab(PromoFragmentHolder holder, int tab) {
		((ViewPager) holder.getView().findViewById(R.id.pager)).setCurrentItem(tab);
		// Idling the main looper lets the page change and any posted work finish before the caller
		// reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row on screen showing this text. */
	private static View row(ExpandableListView list, String text) {
		// Only children currently laid out are searched, so a row scrolled off screen makes the
		// test fail.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppRun.viewWithText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		fail(text + " is not on screen");
		// This line is never reached because fail throws, but the method still needs a return.
		return null;
	}

	private static void tap(ExpandableListView list, String text) {
		View row = row(list, text);
		// Child indexes count from the first visible row, so the first visible position is added
		// to get the flat position. For example, first visible 3 and child index 2 give position
		// 5, which performItemClick and getItemIdAtPosition expect.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the favourite message on screen. */
	private static String toast(MainActivity main) {
		TextView message = (TextView) main.getWindow().getDecorView().findViewById(android.R.id.message);
		// Returns null when no message view exists or it is not shown, so a hidden earlier message
		// is not read.
		return message == null || !message.isShown() ? null : message.getText().toString();
	}

	/** The group title the list draws pinned at its top. */
	private static String pinnedHeader(ExpandableListView list) throws Exception {
		// mHeaderView is a private field of PinnedHeaderExpListView, read by reflection and
		// treated as a TextView.
		Field header = PinnedHeaderExpListView.class.getDeclaredField("mHeaderView");
		header.setAccessible(true);
		return ((TextView) header.get(list)).getText().toString();
	}

	private static int groupAtTop(ExpandableListView list) {
		// The flat position of the top row becomes a packed position, and getPackedPositionGroup
		// takes its group index out.
		return ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getFirstVisiblePosition()));
	}

	@Test
	public void promotionsListByStoreAndATapOpensTheDetailOrTheDiningDetail() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		PromoFragmentHolder holder = openPromotions(main);
		View tabs = holder.getView().findViewById(R.id.tabs);
		// Each title only has to appear somewhere under the tab strip. The title also serves as
		// the assert message, naming a missing tab.
		for (String title : new String[] {"ALL", "FAVOURITES", "CATEGORIES"})
			assertNotNull(title, AppRun.viewWithText(tabs, title));

		// the store promotions grouped under their stores, every group open
		ExpandableListView all = list(holder, 0);
		assertEquals(4, all.getExpandableListAdapter().getGroupCount());
		assertEquals("Aurora Outfitters", all.getExpandableListAdapter().getGroup(0));
		// With every group expanded, the flat count is headers plus children: 4 store headers plus
		// 4 promotions gives 8.
		assertEquals(8, all.getCount());

		// a promotion of a restaurant opens its store's promotions in PromotionDetailForDining
		tap(all, "Lunch Special");
		// The shadow records the start instead of launching it, so the test builds
		// PromotionDetailForDining itself from the recorded intent.
		Intent dining = shadowOf(main).getNextStartedActivity();
		assertEquals(PromotionDetailForDining.class.getName(), dining.getComponent().getClassName());
		PromotionDetailForDining diningDetail = Robolectric.buildActivity(PromotionDetailForDining.class, dining).setup().get();
		ListView diningList = (ListView) diningDetail.findViewById(R.id.lv_promo);
		// One row, since only that restaurant's single promotion is listed.
		assertEquals(1, diningList.getCount());
		assertNotNull(AppRun.viewWithText(diningList, "STARTING JANUARY 01 - ENDS DECEMBER 31"));
		assertNotNull(AppRun.viewWithText(diningList, "Lunch Special while stocks last."));

		// any other promotion opens its detail
		tap(all, "Winter Coats 30% Off");
		// A non-dining promotion opens as a fragment rather than an activity, and it is found by
		// its tag string.
		Fragment detail = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.extra_fragment_promo_detail_for_store));
		View view = detail.getView();
		assertEquals("Aurora Outfitters", ((TextView) view.findViewById(R.id.store_name)).getText().toString());
		assertEquals("Winter Coats 30% Off", ((TextView) view.findViewById(R.id.promo_name)).getText().toString());
		assertEquals("STARTING JANUARY 01 - ENDS DECEMBER 31", ((TextView) view.findViewById(R.id.promo_date)).getText().toString());
		assertEquals("Winter Coats 30% Off while stocks last.", ((TextView) view.findViewById(R.id.promo_description)).getText().toString());

		view.findViewById(R.id.iv_share).performClick();
		// The started intent carries the real send intent under EXTRA_INTENT, as a chooser intent
		// does, so the test unwraps it before checking.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Check out this Promotion at Aurora Outfitters", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Winter Coats 30% Off\n\n\nhttp://mall.example/promotions/promo-201", share.getStringExtra(Intent.EXTRA_TEXT));

		view.findViewById(R.id.iv_promo).performClick();
		Intent zoom = shadowOf(main).getNextStartedActivity();
		// The zoom screen is checked by its class name string alone.
		assertEquals("com.ixvano.yorkdale.view.ZoomableImage", zoom.getComponent().getClassName());
		assertEquals("http://mall.example/images/promotions/201.png", zoom.getStringExtra("promo_image_url"));

		view.findViewById(R.id.iv_back_to_store).performClick();
		// The back-to-store icon shows the store detail fragment, looked up by its own tag string.
		Fragment store = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.extra_fragment_store_detail));
		assertNotNull(AppRun.viewWithText(store.getView(), "Aurora Outfitters at Maple Grove Centre."));
	}

	@Test
	public void aPushedPromotionOfARestaurantOpensThatRestaurantsPromotions() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		// a promotion of another store seen before
		tap(list(openPromotions(main), 0), "Winter Coats 30% Off");
		// The first activity is finished so that the push below opens a new one.
		main.finish();

		// the push for the restaurant's promotion opens the app again
		Intent push = new Intent(main, MainActivity.class).putExtra("com.ixvano.tec.PROMO_ID_RECEIVED", 203);
		final DataManager dataManager = DataManager.getInstance();
		// Clearing mDataLoaded makes the wait below see the reload that onCreate starts, rather
		// than passing at once on data the singleton kept.
		dataManager.mDataLoaded = false;
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, push).create();
		// onCreate reloads the stored mall data on a thread; onResume then handles the push
		assertTrue(AppRun.idleUntil(() -> dataManager.mDataLoaded, 10000));
		// The rest of the lifecycle runs only after loading, so onResume handles the push with the
		// data in place.
		opened.start().postCreate(null).resume().visible();

		Intent dining = null;
		// Drains every recorded start and keeps the one for PromotionDetailForDining, ignoring the
		// others.
		for (Intent started; (started = shadowOf(opened.get()).getNextStartedActivity()) != null;)
			if (started.getComponent().getClassName().equals(PromotionDetailForDining.class.getName()))
				dining = started;
		assertNotNull(dining);
		PromotionDetailForDining diningDetail = Robolectric.buildActivity(PromotionDetailForDining.class, dining).setup().get();
		ListView diningList = (ListView) diningDetail.findViewById(R.id.lv_promo);
		assertEquals(1, diningList.getCount());
		// The adapter's items are promotion ids, so the single row is promotion 203 itself.
		assertEquals(203, diningList.getItemAtPosition(0));
	}

	@Test
	public void pinnedHeaderFollowsTheGroupAtTheTop() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		ExpandableListView all = list(openPromotions(main), 0);
		assertEquals("Aurora Outfitters", pinnedHeader(all));

		// dragged up as a finger does, until the second store's group reaches the top
		for (int i = 0; i < 20 && groupAtTop(all) == 0; i++)
			all.scrollListBy(30);
		assertEquals(1, groupAtTop(all));
		assertEquals("Byte Electronics", pinnedHeader(all));
	}

	@Test
	public void searchAndTheCategoryFilterNarrowTheList() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		PromoFragmentHolder holder = openPromotions(main);
		View holderView = holder.getView();

		// search matches store names, in any case
		EditText search = (EditText) holderView.findViewById(R.id.input_search_query);
		// The mixed case "bYTE" checks that matching ignores case.
		search.setText("bYTE");
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView all = list(holder, 0);
		// 2 is one store header plus its one promotion.
		assertEquals(2, all.getCount());
		assertNotNull(AppRun.viewWithText(all, "Headphones Two for One"));
		search.setText("");
		// No idle runs before this count, so clearing the text must restore all 8 rows within
		// setText itself.
		assertEquals(8, list(holder, 0).getCount());

		// the categories tab lists the categories that have promotions; the chosen ones filter
		showTab(holder, 2);
		PromoFragment categories = (PromoFragment) holder.mPagerAdapter.getItem(2);
		ListView categoryList = (ListView) categories.getView().findViewById(R.id.categoryListView);
		// Only categories that have promotions are listed, 4 of them in the stub data.
		assertEquals(4, categoryList.getCount());
		int restaurants = -1;
		for (int i = 0; i < categoryList.getChildCount(); i++)
			if (AppRun.viewWithText(categoryList.getChildAt(i), "Restaurants") != null)
				restaurants = i;
		assertNotNull(AppRun.viewWithText(categoryList.getChildAt(restaurants), "1 PROMOTION"));
		// The child index is used as both position and id, which matches the adapter only while
		// the list starts at its first row.
		categoryList.performItemClick(categoryList.getChildAt(restaurants), restaurants, restaurants);
		View done = holderView.findViewById(R.id.categoryDoneBtn);
		assertTrue(done.isShown());
		done.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ExpandableListView filtered = list(holder, 2);
		assertTrue(filtered.isShown());
		// The filtered tab shows Cedar Grill's header and its one promotion.
		assertEquals(2, filtered.getCount());
		assertEquals("Cedar Grill", filtered.getExpandableListAdapter().getGroup(0));
		assertTrue(holderView.findViewById(R.id.categorizeBtn).isShown());
	}

	@Test
	public void aFavouriteIsToldAndListedUnderFavourites() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		PromoFragmentHolder holder = openPromotions(main);
		showTab(holder, 1);
		PromoFragment favourites = (PromoFragment) holder.mPagerAdapter.getItem(1);
		assertEquals(main.getString(R.string.warning_msg_no_favourite_promo),
				((TextView) favourites.getView().findViewById(R.id.messageTV)).getText().toString());

		showTab(holder, 0);
		// Each check looks the row up again through row() instead of reusing a view found earlier.
		row(list(holder, 0), "Winter Coats 30% Off").findViewById(R.id.favorite_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Favored", toast(main));
		assertTrue(row(list(holder, 0), "Winter Coats 30% Off").findViewById(R.id.favorite_icon).isSelected());

		showTab(holder, 1);
		ExpandableListView favouriteList = list(holder, 1);
		assertTrue(favouriteList.isShown());
		// One store header plus the one favourite promotion.
		assertEquals(2, favouriteList.getCount());
		assertTrue(row(favouriteList, "Winter Coats 30% Off").findViewById(R.id.favorite_icon).isSelected());
		// its detail opens with the star selected
		tap(favouriteList, "Winter Coats 30% Off");
		Fragment detail = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.extra_fragment_promo_detail_for_store));
		// The detail's favourite star must show the state chosen in the list.
		assertTrue(detail.getView().findViewById(R.id.iv_fav).isSelected());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		View star = row(list(holder, 1), "Winter Coats 30% Off").findViewById(R.id.favorite_icon);

		// Advances the main looper clock by four seconds, running what is scheduled in that time,
		// before the star is clicked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		star.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unfavored", toast(main));
		assertFalse(row(list(holder, 1), "Winter Coats 30% Off").findViewById(R.id.favorite_icon).isSelected());
	}

	@Test
	public void expiringSoonSortsByEndDate() throws Exception {
		// enough promotions for the sort to merge runs, with shared end dates among them
		Random random = new Random(7);
		JSONArray promotions = new JSONArray();
		// Days run from 1 to 28 so every month gives a real date. That leaves 12 × 28 = 336
		// possible dates, and 100 draws can repeat some.
		for (int id = 1; id <= 100; id++)
			promotions.put(new JSONObject().put("id", id).put("name", "P" + id).put("promotionable_type", "Property")
					.put("start_date", "2026-01-01").put("updated_at", "2026-01-01")
					.put("end_date", String.format("2027-%02d-%02d", 1 + random.nextInt(12), 1 + random.nextInt(28))));
		PromotionManager manager = PromotionManager.getInstance();
		manager.parseJSON(promotions.toString());

		// The ids are copied into a new list, so sorting reorders the copy and not the manager's
		// mPromotionIDList.
		ArrayList<Integer> ids = new ArrayList<Integer>(manager.mPromotionIDList);
		manager.sortArrayListByExpiringSoonDates(ids);
		assertEquals(100, ids.size());
		// Each adjacent pair must be non-decreasing in end_date_in_long, so equal end dates may
		// come in either order. The message names the pair.
		for (int i = 1; i < ids.size(); i++)
			assertTrue(ids.get(i - 1) + " before " + ids.get(i),
					manager.getLong(ids.get(i - 1), "end_date_in_long") <= manager.getLong(ids.get(i), "end_date_in_long"));
	}
}
