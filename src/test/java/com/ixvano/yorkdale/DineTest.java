/*
 * Tests the Dine screen: a first button opens a grid of food categories, picking one narrows the
 * restaurant list, a second button lists all dining stores, and a row opens the dining detail with
 * call, menu, promotion switch, promotions and map. The main looper's clock moves only when the
 * test tells it to, so the helpers idle for fixed spans: animate in one 600 ms step, settleUntil
 * in 50 ms steps between checks. Lists and grids are read by building adapter views directly, not
 * by scrolling. The last test edits a copy of the mall data to change which stores count as
 * dining.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvano.yorkdale.fragment.DineFragment;
import com.ixvano.yorkdale.fragment.DiningDetailFragment;
import com.parse.ParseInstallation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Dine: the categories grid, the restaurant list it narrows, the dining detail. */
@RunWith(RobolectricTestRunner.class)
public class DineTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** Lets the buttons' slide animations (500 ms) run to their end. */
	private static void animate() {
		// 600 ms leaves a 100 ms margin past the slide, so the callbacks run at its end have fired
		// too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Idles until done, moving the clock on so that animations and image deliveries run too. */
	private static boolean settleUntil(final Callable<Boolean> done) throws Exception {
		// Each poll first moves the clock 50 ms and then checks; idleUntil gives up after 10000
		// ms.
		return AppRun.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.call();
		}, 10000);
	}

	private static List<String> storeNames(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.store_name)).getText().toString());
		return names;
	}

	private static void tap(ListView list, int position) {
		// The position is passed as both the position and the row id; the idle runs what the click
		// posted, such as the fragment change.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the grid with "What are you craving?" and taps the category with this label. */
	private static void pickCategory(MainActivity main, String label) throws Exception {
		final GridView grid = (GridView) main.findViewById(R.id.legendGridView);
		final ListView list = (ListView) main.findViewById(R.id.storeListView);
		// The first tap opens the grid; the tap in the other tests' setup that closes it again is
		// the same button.
		main.findViewById(R.id.tv_dine_row_first).performClick();
		animate();
		assertEquals(View.VISIBLE, grid.getVisibility());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.menu_label)).getText().toString().equals(label)) {
				grid.performItemClick(cell, i, i);
				// A pick must open the narrowed list and close the grid before the helper returns.
				assertTrue(settleUntil(() -> list.getVisibility() == View.VISIBLE));
				assertEquals(View.GONE, grid.getVisibility());
				return;
			}
		}
		// No cell had the label, so the stub data or the grid adapter no longer match the test.
		throw new AssertionError("no category " + label);
	}

	private static DineFragment openDine(MainActivity main) {
		AppRun.openFromMenu(main, R.string.menu_dine_on);
		// The Dine fragment is tagged with its menu title, so looking it up by that string finds
		// it.
		return (DineFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_dine_on));
	}

	@Test
	public void dineFromTheMenuNarrowedToACategoryOpensTheRestaurantsDetail() throws Exception {
		final MainActivity main = AppRun.start("stubs/data");
		AppDelegate appDelegate = (AppDelegate) main.getApplication();
		assertNotNull(openDine(main));

		GridView grid = (GridView) main.findViewById(R.id.legendGridView);
		main.findViewById(R.id.tv_dine_row_first).performClick();
		animate();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_label)).getText().toString());
		// The stub data give exactly two categories, in this order.
		assertEquals(Arrays.asList("Dumplings", "Grill"), labels);
		// A second tap closes the grid, so pickCategory's tap opens it again instead of closing
		// it.
		main.findViewById(R.id.tv_dine_row_first).performClick();
		animate();

		pickCategory(main, "Grill");
		ListView list = (ListView) main.findViewById(R.id.storeListView);
		assertEquals(Arrays.asList("Cedar Grill"), storeNames(list));
		tap(list, 0);

		// The detail replaces Dine as the first fragment in the manager.
		assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof DiningDetailFragment);
		assertEquals("Cedar Grill", ((TextView) main.findViewById(R.id.tv_dining_name)).getText().toString());
		final ImageView front = (ImageView) main.findViewById(R.id.iv_logo);
		// The logo is delivered asynchronously, so the clock is moved on until it arrives.
		assertTrue(settleUntil(() -> front.getDrawable() != null));
		// the served store front (120 x 80), not the 96 x 96 placeholder
		assertEquals(120, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());

		main.findViewById(R.id.iv_call).performClick();
		// getNextStartedActivity consumes the intent, so the next call returns the menu's intent
		// and not this one.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:416-555-0103", call.getDataString());
		main.findViewById(R.id.iv_menu).performClick();
		assertEquals("http://mall-server.example/menus/cedar-grill.pdf", shadowOf(main).getNextStartedActivity().getDataString());

		// the switch subscribes to the store's promotions with its toast, and unsubscribes
		main.findViewById(R.id.promoSwitch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The subscription channel is "store_" followed by the store's id, 103 here.
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("store_103"));
		assertNotNull(AppRun.viewWithText(main.getWindow().getDecorView(), main.getString(R.string.message_notification_on)));
		main.findViewById(R.id.promoSwitch).performClick();
		assertFalse(ParseInstallation.getCurrentInstallation().getList("channels").contains("store_103"));

		// The promotions icon is shown because this store has a promotion in the stub data.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_promo).getVisibility());
		main.findViewById(R.id.iv_promo).performClick();
		Intent promotions = shadowOf(main).getNextStartedActivity();
		assertEquals(PromotionDetailForDining.class.getName(), promotions.getComponent().getClassName());
		// Builds the promotions activity from the captured intent, since Robolectric does not
		// start it by itself.
		PromotionDetailForDining promo = Robolectric.buildActivity(PromotionDetailForDining.class, promotions).setup().get();
		ListView promoList = (ListView) promo.findViewById(R.id.lv_promo);
		assertEquals(1, promoList.getAdapter().getCount());
		assertEquals("Lunch Special", ((TextView) promoList.getAdapter().getView(0, null, promoList)
				.findViewById(R.id.promo_name)).getText().toString());
		// its row, shown again for a promotion without an image, keeps no zoom of the earlier image
		View row = promoList.getAdapter().getView(0, null, promoList);
		assertTrue(row.findViewById(R.id.iv_promo).hasOnClickListeners());
		// Changes promotion 203's image path in the shared manager so the row is rebuilt with an
		// image that does not load.
		appDelegate.mDataManager.mPromotionManager.mPromotions.get(203).put("promo_image_url", "/images/missing.png");
		// Passing the earlier row as convertView makes the adapter reuse it, which is the case the
		// assertion checks.
		promoList.getAdapter().getView(0, row, promoList);
		assertFalse(row.findViewById(R.id.iv_promo).hasOnClickListeners());

		main.findViewById(R.id.iv_map).performClick();
		assertEquals(main.getString(R.string.menu_map), main.getSupportFragmentManager().getFragments().get(0).getTag());
		// Opening the map from the detail records the store's id in AppDelegate.
		assertEquals(103, appDelegate.getStoreId());
	}

	@Test
	public void backClosesTheOpenButtonAndAllRestaurantsAgainShowsEveryDiningStore() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		DineFragment dine = openDine(main);
		GridView grid = (GridView) main.findViewById(R.id.legendGridView);
		ListView list = (ListView) main.findViewById(R.id.storeListView);

		main.findViewById(R.id.tv_dine_row_first).performClick();
		animate();
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Back closes the open grid but stays in Dine, which stays running.
		main.onBackPressed();
		animate();
		assertEquals(View.GONE, grid.getVisibility());
		assertTrue(dine.mIsRunning);

		pickCategory(main, "Dumplings");
		assertEquals(Arrays.asList("Dumpling House"), storeNames(list));
		// With the list open, Back closes the list and Dine stays the top fragment.
		main.onBackPressed();
		animate();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(dine, main.getSupportFragmentManager().getFragments().get(0));

		// The second button shows every dining store, not one category.
		main.findViewById(R.id.tv_dine_row_two).performClick();
		animate();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Arrays.asList("Cedar Grill", "Dumpling House"), storeNames(list));
		// the A-Z strip asks the list's section callback: E (section 5) has no store, so it goes to D
		assertEquals(1, ((SectionIndexer) list.getAdapter()).getPositionForSection(5));
	}

	@Test
	public void diningStoresAreThoseWithAnyCategoryNamedExactlyInDiningSortStringArray() throws Exception {
		// The data are changed in a copy so that the shared stubs stay as they are.
		Path data = AppRun.copyOfSampleData();
		Path mall = data.resolve("api/v2/mall/all.json");
		String json = new String(Files.readAllBytes(mall), "UTF-8");
		// Restaurants (Cedar Grill) no longer matches; the cinema gets Food Court as its second category
		json = json.replace("\"name\": \"Restaurants\"", "\"name\": \"restaurants\"");
		// Finds store 106's object and its categories array holding only 5, lazily so it stops at
		// the first match. In the replacement, "$15" is group 1 followed by a literal 5, since the
		// pattern has no group 15, so "[5]" becomes "[5, 4]".
		json = json.replaceFirst("(\"id\": 106,[\\s\\S]*?\"categories\": \\[)\\s*5\\s*\\]", "$15, 4]");
		Files.write(mall, json.getBytes("UTF-8"));

		MainActivity main = AppRun.start(data.toString());
		openDine(main);
		ListView list = (ListView) main.findViewById(R.id.storeListView);
		main.findViewById(R.id.tv_dine_row_two).performClick();
		animate();
		// The cinema now counts as dining through its second category.
		assertEquals(Arrays.asList("Dumpling House", "Evergreen Cinemas"), storeNames(list));

		// a dining store without menu or promotions offers neither
		tap(list, 0);
		assertEquals("Dumpling House", ((TextView) main.findViewById(R.id.tv_dining_name)).getText().toString());
		// With no menu the icon gets no click listener at all.
		assertFalse(main.findViewById(R.id.iv_menu).hasOnClickListeners());
		// Without promotions the icon is hidden but keeps its space.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_promo).getVisibility());
	}
}
