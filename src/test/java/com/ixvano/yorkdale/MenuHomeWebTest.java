/*
 * Robolectric tests that start the app on the stub server's sample data through AppRun.start and
 * drive the main activity: the menu overlay and its badge, Back across screens, the home social
 * feed and its bundled fallback, the social links, and the web screens. After each click the tests
 * run the main looper with idle(), so posted fragment transactions have landed before asserting.
 * screen() and header() read the fragment in realtabcontent and the title bar, and resourceOf()
 * compares drawables by the resource id they were made from. tearDown stops the stub server after
 * every test.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.MessageManager;
import com.ixvano.yorkdale.fragment.MovieFragmentNew;
import com.ixvano.yorkdale.view.HorizontalListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The menu, home with the social feed and links, and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class MenuHomeWebTest {

	/**
	 * JUnit runs this after each test, whether it passed or failed, so a failed test still stops
	 * its stub server.
	 */
	@After
	public void tearDown() {
		StubServer.stop();
	}

	/**
	 * Screens are compared by this fragment's tag, which the tests expect to equal the menu title
	 * that opened it.
	 */
	private static Fragment screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static TextView header(MainActivity main) {
		return (TextView) main.findViewById(R.id.list_menu_title);
	}

	/**
	 * The Robolectric shadow records the resource id the drawable was created from, so icons are
	 * checked against R.drawable ids instead of pixels.
	 */
	private static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Clicks and Back post their work to the paused main looper; without running it, the
	 * assertions would still see the previous screen.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text view whose text is exactly this, if shown or if any is enough. */
	private static TextView textView(View root, String text, boolean shown) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the query, ignoring case, so
		// the loop keeps only exact matches; it returns null when none matches.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if ((view.isShown() || !shown) && ((TextView) view).getText().toString().equals(text))
				return (TextView) view;
		return null;
	}

	private static TextView textShown(View root, String text) {
		return textView(root, text, true);
	}

	@Test
	public void menuOverTheBlurredScreenListsEveryEntryWithItsIconAndTheNewsBadgeAndATapOpensTheScreen() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppDelegate appDelegate = (AppDelegate) main.getApplication();
		// one unread message, as a push stores it
		MessageManager.getInstance(main).addMessage("{\"title\":\"Winter Market\",\"alert\":\"Opens Saturday\",\"richpush_id\":\"7\"}");
		// Recomputes the unread indicators after the message is stored, so the menu's news row can
		// show a count of 1.
		appDelegate.updateAllUnreadMsgIndicatorRelated();
		idle();

		String[] titles = main.getResources().getStringArray(R.array.menuTitles);
		TypedArray icons = main.getResources().obtainTypedArray(R.array.menuIcons);
		// Each round opens the menu from the current screen, checks every row, then opens entry i.
		// In this way each entry is opened once and the menu is checked over every screen.
		for (int i = 0; i < titles.length; i++) {
			View current = screen(main).getView();
			main.findViewById(R.id.btn_home_menu).performClick();
			idle();
			assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_menu).getVisibility());
			Drawable background = ((ImageView) main.findViewById(R.id.iv_home_menu_bg)).getDrawable();
			// The menu background is a bitmap of the screen behind it, so its width must equal the
			// current screen view's width.
			assertEquals(current.getWidth(), ((BitmapDrawable) background).getBitmap().getWidth());

			ListView menu = (ListView) main.findViewById(R.id.lv_home_menu);
			assertEquals(titles.length, menu.getAdapter().getCount());
			for (int j = 0; j < titles.length; j++) {
				View row = menu.getAdapter().getView(j, null, menu);
				assertEquals(titles[j], ((TextView) row.findViewById(R.id.tv_menu_title)).getText().toString());
				assertEquals(icons.getResourceId(j, 0), resourceOf(((ImageView) row.findViewById(R.id.iv_menu_icon)).getDrawable()));
				// Only the news row shows the gold badge, and its count is "1" for the single
				// message added above.
				boolean news = titles[j].equals(main.getString(R.string.menu_news));
				assertEquals(news ? View.VISIBLE : View.GONE, row.findViewById(R.id.rl_gold_circle).getVisibility());
				if (news)
					assertEquals("1", ((TextView) row.findViewById(R.id.numb_unread)).getText().toString());
			}

			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			idle();
			assertEquals(titles[i], screen(main).getTag());
			assertEquals(View.GONE, main.findViewById(R.id.layout_home_menu).getVisibility());
			boolean home = titles[i].equals(main.getString(R.string.menu_home));
			boolean dine = titles[i].equals(main.getString(R.string.menu_dine_on));
			// Home and dine hide the header; every other screen shows its menu title there, and
			// only dine uses the gray menu button.
			assertEquals(home || dine ? View.GONE : View.VISIBLE, header(main).getVisibility());
			if (!home && !dine)
				assertEquals(titles[i], header(main).getText().toString());
			assertEquals(dine ? R.drawable.button_home_menu_gray : R.drawable.button_home_menu,
					resourceOf(((ImageView) main.findViewById(R.id.btn_home_menu)).getDrawable()));
		}
		// A TypedArray must be recycled once its resource ids have been read.
		icons.recycle();
	}

	@Test
	public void backClosesTheMenuThenGoesBackOneScreenAtATimeThenFinishes() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_store_list);
		AppRun.openFromMenu(main, R.string.menu_dine_on);
		AppRun.openFromMenu(main, R.string.menu_hours);

		// With the menu open, the first Back only closes the overlay and leaves the hours screen
		// in place.
		main.pressMenu(null);
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.layout_home_menu).getVisibility());
		assertEquals(main.getString(R.string.menu_hours), screen(main).getTag());

		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.menu_dine_on), screen(main).getTag());
		assertEquals(View.GONE, header(main).getVisibility());
		assertEquals(R.drawable.button_home_menu_gray, resourceOf(((ImageView) main.findViewById(R.id.btn_home_menu)).getDrawable()));

		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.menu_store_list), screen(main).getTag());
		assertEquals(View.VISIBLE, header(main).getVisibility());
		assertEquals(main.getString(R.string.menu_store_list), header(main).getText().toString());
		assertEquals(R.drawable.button_home_menu, resourceOf(((ImageView) main.findViewById(R.id.btn_home_menu)).getDrawable()));

		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.menu_home), screen(main).getTag());
		assertEquals(View.GONE, header(main).getVisibility());
		assertFalse(main.isFinishing());

		// Back on home finishes the activity instead of changing the screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsTheSocialFeedNewestFirstAndReleasesTheSplash() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		final AppDelegate appDelegate = (AppDelegate) main.getApplication();
		// Waits up to 10 seconds for the downloaded social data before reading the pagers.
		assertTrue(AppRun.idleUntil(() -> appDelegate.mDataManager.mSocialDataLoaded, 10000));

		// the items of social.json, newest first, one a page; the user's swipe moves all five layers
		String[][] feed = {
				{ "The Winter Market opens this weekend.", "Dec 12, 2026, 10:00 AM" },
				{ "Holiday hours are posted: open until 10 pm on Boxing Day.", "Dec 10, 2026, 3:00 PM" },
				{ "Free gift wrapping by Guest Services.", "Dec 8, 2026, 3:00 PM" },
				{ "Evergreen Cinemas: half-price Tuesdays are back.", "Dec 5, 2026, 9:30 AM" },
				{ "Five gifts under $25 from our stores.", "Dec 1, 2026, 12:00 PM" } };
		View home = screen(main).getView();
		int[] layers = { R.id.pager, R.id.pager_two, R.id.pager_three, R.id.pager_four, R.id.pager_five };
		// For page p, all five pagers are moved to p without animation (false), so one idle()
		// settles them before the texts are looked for.
		for (int page = 0; page < feed.length; page++) {
			for (int layer : layers)
				((ViewPager) home.findViewById(layer)).setCurrentItem(page, false);
			idle();
			// The expected text doubles as the failure message, naming the feed item that was not
			// shown.
			assertNotNull(feed[page][0], textShown(home, feed[page][0]));
			assertNotNull(feed[page][1], textShown(home, feed[page][1]));
		}
		// a pager made in code lays out as one from the layout does
		new ViewPagerParallaxForSocial(main).layout(0, 0, 480, 800);

		// the splash, waiting its two seconds, goes as soon as the feed the home fetches (as it does on
		// resuming without one) is ready
		Intent splashIntent = shadowOf(main).getNextStartedActivity();
		// Builds the splash from the intent the main activity started and runs it through create,
		// start and resume.
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
		// TIMED_WAITING means the splash thread is in its timed wait, so the feed download below
		// happens during that wait.
		assertTrue(AppRun.idleUntil(() -> splash.mSplashThread.getState() == Thread.State.TIMED_WAITING, 1000));
		appDelegate.mSocialFragment.downloadSocialFeed();
		// The 1200 ms cap is shorter than the splash's wait, so finishing in time shows the ready
		// feed released it.
		assertTrue(AppRun.idleUntil(() -> splash.isFinishing(), 1200));
	}

	@Test
	public void homeShowsTheBundledFeedWhenTheFeedCannotBeDownloaded() throws Exception {
		// Works on a copy of the sample data, so deleting social.json does not change stubs/data
		// for the other tests.
		Path data = AppRun.copyOfSampleData();
		Files.delete(data.resolve("api/v2/site/social.json"));
		MainActivity main = AppRun.start(data.toString());
		final AppDelegate appDelegate = (AppDelegate) main.getApplication();
		assertTrue(AppRun.idleUntil(() -> appDelegate.mDataManager.mSocialDataLoaded, 10000));

		// OfflineModeSocialFeed.txt's items
		assertNotNull(textShown(screen(main).getView(), "The Winter Market opens this weekend."));
		assertNotNull(textShown(screen(main).getView(), "Holiday hours are posted."));
	}

	@Test
	public void eachSocialLinkOpensTheWebViewOnItsAddressWithItsTitle() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		HorizontalListView links = (HorizontalListView) main.findViewById(R.id.lv_social_news);

		Set<String> addresses = new HashSet<String>();
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < 7; i++) {
			main.pressMenu(null);
			idle();
			// Every round expects all seven link views; i picks a different one each time.
			assertEquals(7, links.getChildCount());
			links.performItemClick(links.getChildAt(i), i, links.getAdapter().getItemId(i));
			idle();
			assertEquals(main.getString(R.string.extra_fragment_social_news), screen(main).getTag());
			View page = screen(main).getView();
			String address = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
			String title = header(main).getText().toString();
			assertEquals(View.VISIBLE, header(main).getVisibility());
			assertEquals(View.VISIBLE, page.findViewById(R.id.web_view_progress_bar).getVisibility());
			// The address must be a web address; the failure message shows it.
			assertTrue(address, address.startsWith("http"));
			// a network's title is the name its address is at (the gift card page has none)
			if (!title.equals("GIFT"))
				assertTrue(title + " " + address, address.toUpperCase().contains(title));
			addresses.add(address);
			titles.add(title);

			// Back from the web page returns to home, where the header is hidden again.
			main.onBackPressed();
			idle();
			assertEquals(main.getString(R.string.menu_home), screen(main).getTag());
			assertEquals(View.GONE, header(main).getVisibility());
		}
		// Seven distinct addresses and seven distinct titles show that no two links lead to the
		// same page.
		assertEquals(7, addresses.size());
		assertEquals(7, titles.size());
	}

	/** Information, then its Leasing row, which the Information pager shows as its second page. */
	private static void openLeasing(MainActivity main) {
		AppRun.openFromMenu(main, R.string.menu_information);
		ListView settings = (ListView) main.findViewById(R.id.settingContactsListView);
		// Rows come fresh from the adapter and are not attached, so none is shown; textView is
		// called with shown false for that reason.
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			View row = settings.getAdapter().getView(i, null, settings);
			if (textView(row, "Leasing", false) != null) {
				// Only the first Leasing row is clicked; if none matches, nothing is clicked and
				// later assertions fail.
				settings.performItemClick(row, i, i);
				break;
			}
		}
		idle();
	}

	@Test
	public void backInMoviesStepsBackInThePageFirstAndOnlyWhileMoviesIsShown() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		// the Information pager left on its Leasing page is not shown and takes no Back
		openLeasing(main);
		AppRun.openFromMenu(main, R.string.menu_movies);
		MovieFragmentNew movies = (MovieFragmentNew) screen(main);
		View progress = movies.getView().findViewById(R.id.web_view_progress_bar);
		String page = shadowOf(movies.mWebView).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http"));
		assertEquals(View.VISIBLE, progress.getVisibility());
		// the web engine reports the page finished
		shadowOf(movies.mWebView).getWebViewClient().onPageFinished(movies.mWebView, page);
		assertEquals(View.GONE, progress.getVisibility());
		// the user follows a link in the page
		shadowOf(movies.mWebView).pushEntryToHistory(page);
		shadowOf(movies.mWebView).pushEntryToHistory(page + "#tomorrow");

		// on another screen Back leaves that screen
		AppRun.openFromMenu(main, R.string.menu_parking);
		// While parking is shown, Back must leave parking without calling goBack on the movies web
		// view.
		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.menu_movies), screen(main).getTag());
		assertEquals(0, shadowOf(movies.mWebView).getGoBackInvocations());

		// The web view is read again from the screen now shown and given two history entries
		// before Back.
		WebView web = ((MovieFragmentNew) screen(main)).mWebView;
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory(page + "#tomorrow");
		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.menu_movies), screen(main).getTag());
		// With history to go back in, Back calls goBack once and stays on movies.
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// The next Back leaves movies for Information.
		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.menu_information), screen(main).getTag());
	}

	@Test
	public void parkingLeasingAndTheChatFaqLoadTheirPagesWithTheProgressBar() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		final AppDelegate appDelegate = (AppDelegate) main.getApplication();

		AppRun.openFromMenu(main, R.string.menu_parking);
		View parking = screen(main).getView();
		assertEquals("http://www.mall.example/wp-content/themes/mall_theme/parking-app.php",
				shadowOf((WebView) parking.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, parking.findViewById(R.id.web_view_progress_bar).getVisibility());

		openLeasing(main);
		// Index 1 is the pager's second page, the Leasing page that openLeasing selects.
		assertEquals(1, appDelegate.mDummySettingsFragment.mViewPager.getCurrentItem());
		View leasing = appDelegate.mDummySettingsFragment.mFragments.get(1).getView();
		assertEquals("https://mall.example/leasing/", shadowOf((WebView) leasing.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, leasing.findViewById(R.id.web_view_progress_bar).getVisibility());

		// the chat welcome's FAQ link
		main.changeFragmentByTag(main.getString(R.string.extra_fragment_chat_faq));
		idle();
		View faq = screen(main).getView();
		assertEquals(main.getString(R.string.extra_fragment_chat_faq), header(main).getText().toString());
		assertEquals("https://mall.example/pages/chat-faq", shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, faq.findViewById(R.id.web_view_progress_bar).getVisibility());
	}
}
