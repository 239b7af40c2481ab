/*
 * Exercises the store directory through the real menu, against the sample data. It covers the tab
 * strip, search, the A–Z section index, favourites, the category filter, and the store detail:
 * dial, website, showtimes, promotions, jobs, notification switch and map snippet. It also checks
 * that list fragments rebuilt from saved arguments keep their mode. The helpers find views by id
 * or shown text and click them, then run the main looper's queued work so posted results land
 * before asserting. Helpers that read a list build each row anew from its adapter, so they see the
 * adapter's data, not stale row views.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvano.yorkdale.fragment.MapFragment;
import com.ixvano.yorkdale.fragment.MapFragmentSimple;
import com.ixvano.yorkdale.fragment.StoreFragment;
import com.ixvano.yorkdale.fragment.StoreFragmentHolder;
import com.parse.ParseInstallation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The store directory (tabs, search, A–Z index, categories, favourites) and the store detail. */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryTest {

	@After
	public void tearDown() {
		// Stops the server after each test so the next one starts a fresh one.
		StubServer.stop();
	}

	private static void idle() {
		// Runs the main looper's pending tasks, so work posted by clicks and text changes
		// completes before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen in the main content area. */
	private static Fragment screen(MainActivity main) {
		// Returns the fragment currently placed in the realtabcontent container, that is, the
		// screen the menu or a row tap opened last.
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static StoreFragmentHolder openStores(MainActivity main) {
		AppRun.openFromMenu(main, R.string.menu_store_list);
		return (StoreFragmentHolder) screen(main);
	}

	/** The page of the holder's pager that starts in this mode. */
	private static View page(StoreFragmentHolder holder, StoreFragment.Mode defaultMode) {
		// Every child of the holder is cast to StoreFragment, so the holder must hold only store
		// pages. The result is null if no page has this mode.
		for (Fragment f : holder.getChildFragmentManager().getFragments())
			if (((StoreFragment) f).mDefaultMode == defaultMode)
				return f.getView();
		return null;
	}

	private static ViewGroup tabTitles(StoreFragmentHolder holder) {
		// The tab strip's first child is the container holding one title view per tab.
		return (ViewGroup) ((ViewGroup) holder.getView().findViewById(R.id.tabs)).getChildAt(0);
	}

	private static void tapTab(StoreFragmentHolder holder, String title) {
		ViewGroup titles = tabTitles(holder);
		// Every title with this text is clicked, then the looper is idled so the page switch
		// completes.
		for (int i = 0; i < titles.getChildCount(); i++)
			if (((TextView) titles.getChildAt(i)).getText().toString().equals(title))
				titles.getChildAt(i).performClick();
		idle();
	}

	/** The texts the list's rows show in this text view, in order; none when the list is not shown. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// A hidden list, or one without an adapter, gives an empty list. An empty result therefore
		// also covers the case where a message replaces the list.
		if (list.isShown() && list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	private static List<String> stores(View page) {
		return rows((ListView) page.findViewById(R.id.storeListView), R.id.store_name);
	}

	private static void tapRow(ListView list, int position) {
		// Passes the row, its position, and the position as id, then idles so the opened screen is
		// in place.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static void tapStore(View page, String name) {
		ListView list = (ListView) page.findViewById(R.id.storeListView);
		// The name must be in the shown rows; otherwise indexOf gives -1 and the tap goes to an
		// invalid position.
		tapRow(list, stores(page).indexOf(name));
	}

	private static void search(StoreFragmentHolder holder, String text) {
		((EditText) holder.getView().findViewById(R.id.input_search_query)).setText(text);
		idle();
	}

	private static View shown(MainActivity main, String text) {
		return AppRun.viewWithText(main.getWindow().getDecorView(), text);
	}

	@Test
	public void listTabsTheSystemRecreatesKeepTheirModes() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		Fragment[] made = {StoreFragment.getInstance(StoreFragment.Mode.FAVOURITES),
				com.ixvano.yorkdale.fragment.PromoFragment.getInstance(com.ixvano.yorkdale.fragment.PromoFragment.Mode.FAVOURITES),
				com.ixvano.yorkdale.fragment.JobFragment.getInstance(com.ixvano.yorkdale.fragment.JobFragment.Mode.FAVOURITES)};
		for (Fragment fragment : made) {
			// as the system does: the no-argument constructor and the saved arguments, then resumed
			Fragment recreated = Fragment.instantiate(main, fragment.getClass().getName(), fragment.getArguments());
			main.getSupportFragmentManager().beginTransaction().add(recreated, "recreated").commitNow();
			// Read through reflection because the three classes share no type declaring
			// mDefaultMode. String.valueOf of the enum gives its name.
			assertEquals("FAVOURITES", String.valueOf(recreated.getClass().getField("mDefaultMode").get(recreated)));
			// Removed again so that each fragment is attached alone under the tag.
			main.getSupportFragmentManager().beginTransaction().remove(recreated).commitNow();
		}
	}

	@Test
	public void storesFromTheMenuSearchOpenTheStoreWithItsDetailPromotionsAndJobs() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppDelegate app = (AppDelegate) main.getApplication();
		StoreFragmentHolder holder = openStores(main);

		ViewGroup titles = tabTitles(holder);
		assertEquals(3, titles.getChildCount());
		assertEquals("ALL", ((TextView) titles.getChildAt(0)).getText().toString());
		assertEquals("FAVOURITES", ((TextView) titles.getChildAt(1)).getText().toString());
		assertEquals("CATEGORIES", ((TextView) titles.getChildAt(2)).getText().toString());
		View all = page(holder, StoreFragment.Mode.ALL_STORES);
		// The All tab lists every store of the sample data, sorted by name.
		assertEquals(Arrays.asList("7th Avenue Shoes", "Aurora Outfitters", "Byte Electronics", "Cedar Grill",
				"Dumpling House", "Evergreen Cinemas"), stores(all));

		// the A–Z index: "#" finds the name that starts with a digit, a letter without stores the one before it
		SectionIndexer index = (SectionIndexer) ((ListView) all.findViewById(R.id.storeListView)).getAdapter();
		List<Object> sections = Arrays.asList(index.getSections());
		// There are 27 sections, one of which is "#".
		assertEquals(27, sections.size());
		// "#" maps to position 0, the store whose name starts with a digit.
		assertEquals(0, index.getPositionForSection(sections.indexOf("#")));
		// C maps to position 3, the first name starting with C.
		assertEquals(3, index.getPositionForSection(sections.indexOf("C")));
		// No name starts with F, so F gives the position of the last store before it, Evergreen
		// Cinemas at 5.
		assertEquals(5, index.getPositionForSection(sections.indexOf("F")));
		// a listed store missing from the data is passed over
		java.util.HashMap<String, Object> shoes = app.mDataManager.mStoreManager.mStores.remove(105);
		assertEquals(3, index.getPositionForSection(sections.indexOf("C")));
		app.mDataManager.mStoreManager.mStores.put(105, shoes);

		search(holder, "cin");
		// "cin" matches only Evergreen Cinemas.
		assertEquals(Arrays.asList("Evergreen Cinemas"), stores(all));
		tapStore(all, "Evergreen Cinemas");

		assertEquals(main.getString(R.string.extra_fragment_store_detail), screen(main).getTag());
		View detail = screen(main).getView();
		assertEquals("Evergreen Cinemas", ((TextView) detail.findViewById(R.id.store_name)).getText().toString());
		assertEquals("Six screens.", ((TextView) detail.findViewById(R.id.store_description)).getText().toString());
		detail.findViewById(R.id.iv_call).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button starts a dial intent with the store's number, without placing the call.
		assertEquals("tel:416-555-0106", dial.getDataString());
		// the map snippet shows the store's pin
		MapFragmentSimple snippet = (MapFragmentSimple) main.getSupportFragmentManager().findFragmentById(R.id.mapFragmentFL);
		// The detail's map snippet holds exactly one pin, labelled with this store.
		assertEquals(1, snippet.mPins.size());
		assertEquals("Evergreen Cinemas", ((TextView) snippet.mPins.get(0).pinImage).getText().toString());
		// a shake over it asks before clearing the pin
		snippet.triggerShakeDetected();
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().cancel();

		ListView promotions = (ListView) detail.findViewById(R.id.promoListView);
		assertEquals(Arrays.asList("Tuesday Half-Price Tickets"), rows(promotions, R.id.promo_name));
		// Job rows show their title in the same text id as promotion rows.
		assertEquals(Arrays.asList("Projectionist"), rows((ListView) detail.findViewById(R.id.jobListView), R.id.promo_name));
		tapRow(promotions, 0);
		assertEquals(main.getString(R.string.extra_fragment_promo_detail_for_store), screen(main).getTag());
		// Tapping the promotion stores its id, 205, in the application before the promotion detail
		// opens.
		assertEquals(205, app.getPromoId());
		// Back shows the store again with one map snippet
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Counts the map snippets among the activity's fragments. Returning to the store must not
		// leave a second one.
		int snippets = 0;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof MapFragmentSimple)
				snippets++;
		assertEquals(1, snippets);
		// and its map keeps the store: the snippet's pin, and expanding it opens the Map on that store
		snippet = (MapFragmentSimple) main.getSupportFragmentManager().findFragmentById(R.id.mapFragmentFL);
		assertEquals(1, snippet.mPins.size());
		snippet.getView().findViewById(R.id.expandMapIB).performClick();
		idle();
		MapFragment map = (MapFragment) screen(main);
		// The expanded map keeps only this store's pin.
		assertEquals(1, map.mPins.size());
		assertEquals("Evergreen Cinemas", ((TextView) map.mPins.get(0).pinImage).getText().toString());
	}

	@Test
	public void favouritesAreAddedFromTheListShownOnTheirTabAndRemovedFromTheDetail() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		StoreFragmentHolder holder = openStores(main);
		// The text shown when there are no favourite stores.
		String none = main.getString(R.string.warning_msg_no_favourite_stores);

		tapTab(holder, "FAVOURITES");
		View favourites = page(holder, StoreFragment.Mode.FAVOURITES);
		assertTrue(stores(favourites).isEmpty());
		assertNotNull(shown(main, none));

		tapTab(holder, "ALL");
		View all = page(holder, StoreFragment.Mode.ALL_STORES);
		ListView list = (ListView) all.findViewById(R.id.storeListView);
		// Row 1 of the All list is Aurora Outfitters. Its star is clicked on a freshly built row
		// view, which still reaches the shared favourite state.
		list.getAdapter().getView(1, null, list).findViewById(R.id.favorite_icon).performClick();
		idle();
		assertNotNull(shown(main, "Favored"));
		// A newly built row shows the star selected, so the state is kept outside the row view.
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.favorite_icon).isSelected());

		tapTab(holder, "FAVOURITES");
		favourites = page(holder, StoreFragment.Mode.FAVOURITES);
		assertEquals(Arrays.asList("Aurora Outfitters"), stores(favourites));
		// The no-favourites message is hidden once the tab has a store.
		assertEquals(View.GONE, favourites.findViewById(R.id.messageTV).getVisibility());
		// a search on this tab matches its favourites, also after a search without a match
		search(holder, "zzz");
		search(holder, "e");
		assertEquals(Arrays.asList("Aurora Outfitters"), stores(favourites));
		search(holder, "");
		tapStore(favourites, "Aurora Outfitters");

		// Advances the main looper's clock by three seconds, so delayed work queued so far runs
		// before the detail is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View star = screen(main).getView().findViewById(R.id.iv_fav);
		assertTrue(star.isSelected());
		star.performClick();
		idle();
		assertFalse(star.isSelected());
		assertNotNull(shown(main, "Unfavored"));
		// Removing the only favourite leaves the stored favourite id list as an empty string.
		assertEquals("", main.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("favourite_store_id", null));
	}

	@Test
	public void searchWithoutMatchSaysSoInPlaceOfTheListAndClearingItShowsAllAgain() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		StoreFragmentHolder holder = openStores(main);
		View all = page(holder, StoreFragment.Mode.ALL_STORES);

		search(holder, "zzz");
		// A search without a match hides the list and shows a message that quotes the query
		// instead.
		assertFalse(all.findViewById(R.id.storeListView).isShown());
		assertNotNull(shown(main, "No results found for \"zzz\""));
		// the next search matches all stores again, not the empty result
		search(holder, "cin");
		assertEquals(Arrays.asList("Evergreen Cinemas"), stores(all));

		search(holder, "");
		// Clearing the query restores all six stores and hides the message.
		assertEquals(6, stores(all).size());
		assertFalse(all.findViewById(R.id.messageTV).isShown());
	}

	@Test
	public void categoryFilterNarrowsTheListToTheTickedCategories() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		StoreFragmentHolder holder = openStores(main);
		View done = holder.getView().findViewById(R.id.categoryDoneBtn);
		View categorize = holder.getView().findViewById(R.id.categorizeBtn);

		tapTab(holder, "CATEGORIES");
		View page = page(holder, StoreFragment.Mode.CATEGORIES);
		ListView categories = (ListView) page.findViewById(R.id.categoryListView);
		// The categories, sorted by name. The Fashion row, at index 2, counts two stores.
		assertEquals(Arrays.asList("Electronics", "Entertainment", "Fashion", "Food Court", "Restaurants"),
				rows(categories, R.id.category_name));
		assertEquals("2 STORES", rows(categories, R.id.num_of_store).get(2));
		// Done stays hidden until at least one category is ticked.
		assertFalse(done.isShown());

		// Ticks Fashion and Electronics.
		tapRow(categories, 2);
		tapRow(categories, 0);
		assertTrue(done.isShown());
		done.performClick();
		idle();
		// The list shows the stores of both ticked categories, by name: Fashion's two and
		// Electronics' one. The category list is hidden.
		assertEquals(Arrays.asList("7th Avenue Shoes", "Aurora Outfitters", "Byte Electronics"), stores(page));
		assertFalse(categories.isShown());

		// the categorize button starts a new choice with nothing ticked
		assertTrue(categorize.isShown());
		// The categorize button brings the category list back and hides the stores. The earlier
		// ticks are gone.
		categorize.performClick();
		idle();
		assertTrue(categories.isShown());
		assertFalse(page.findViewById(R.id.storeListView).isShown());
		View fashion = categories.getAdapter().getView(2, null, categories);
		assertFalse(((android.widget.CheckBox) fashion.findViewById(R.id.checked)).isChecked());
	}

	@Test
	public void notificationSwitchSubscribesAndUnsubscribesTheStoresChannel() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		StoreFragmentHolder holder = openStores(main);
		tapStore(page(holder, StoreFragment.Mode.ALL_STORES), "Aurora Outfitters");
		View notifications = screen(main).getView().findViewById(R.id.promoSwitch);

		notifications.performClick();
		idle();
		// Turning the switch on adds the store's channel store_101 to the installation's channels
		// and shows the on message.
		assertTrue(ParseInstallation.getCurrentInstallation().<String>getList("channels").contains("store_101"));
		assertNotNull(shown(main, main.getString(R.string.message_notification_on)));

		// Three seconds of looper time pass before the second click, so delayed work from the
		// first has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Clicking again removes the channel and shows the off message.
		notifications.performClick();
		idle();
		assertFalse(ParseInstallation.getCurrentInstallation().<String>getList("channels").contains("store_101"));
		assertNotNull(shown(main, main.getString(R.string.message_notification_off)));
	}

	@Test
	public void detailOpensTheWebsiteTheShowtimesAndTheJob() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppDelegate app = (AppDelegate) main.getApplication();
		StoreFragmentHolder holder = openStores(main);
		tapStore(page(holder, StoreFragment.Mode.ALL_STORES), "Aurora Outfitters");
		View detail = screen(main).getView();

		detail.findViewById(R.id.iv_web).performClick();
		Intent website = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		// The web button opens the store's website in a view intent.
		assertEquals("http://www.aurora-outfitters.example", website.getDataString());

		// the tickets button, which the detail shows for the theatre chain it names, opens the showtimes page
		detail.findViewById(R.id.btn_movie_tickets).performClick();
		Intent showtimes = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, showtimes.getAction());
		// Only the scheme of the showtimes address is checked.
		assertTrue(showtimes.getDataString().startsWith("http://"));

		tapRow((ListView) detail.findViewById(R.id.jobListView), 0);
		assertEquals(main.getString(R.string.extra_fragment_job_detail), screen(main).getTag());
		// Tapping the job row stores job id 301 in the application before the job detail opens.
		assertEquals(301, app.getJobId());
	}

	@Test
	public void mapSnippetExpandsToTheMapOnThatStore() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		StoreFragmentHolder holder = openStores(main);
		tapStore(page(holder, StoreFragment.Mode.ALL_STORES), "Aurora Outfitters");

		MapFragmentSimple snippet = (MapFragmentSimple) main.getSupportFragmentManager().findFragmentById(R.id.mapFragmentFL);
		snippet.getView().findViewById(R.id.expandMapIB).performClick();
		idle();

		// The expand button replaces the detail with the Map screen, whose tag is the menu_map
		// string.
		assertEquals(main.getString(R.string.menu_map), screen(main).getTag());
		MapFragment map = (MapFragment) screen(main);
		// The map shows a single pin, labelled with the store the snippet came from.
		assertEquals(1, map.mPins.size());
		assertEquals("Aurora Outfitters", ((TextView) map.mPins.get(0).pinImage).getText().toString());
	}
}
