/*
 * Drives the app's start through the launcher activity, the splash and the tutorial. It then
 * checks how startup reacts to what the server serves: a missing mall data file, a newer app
 * version in the update time file, and the screen names the tracker records as menus are opened.
 * Tests that change served files first take a copy of the sample data, so the shared folder stays
 * intact for the other tests. Every test stops StubServer afterwards.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.yorkdale.tutorial.TutorialActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The start: the splash, the tutorial, the mall data's dialogs and map, analytics. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@After
	public void tearDown() {
		// Stops the server so the next test's start serves its own folder on fresh sockets.
		StubServer.stop();
	}

	/**
	 * A null dialog gives null instead of throwing, so a missing dialog shows up as a failed title
	 * comparison.
	 */
	private static String title(AlertDialog dialog) {
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void splashShowsOverHomeUntilTouchedAndTheFirstStartOpensTheTutorial() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		// The launcher activity starts the splash; it is taken from the started-activity queue and
		// built here by hand.
		Intent splashIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());

		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
		// Real time passes without a touch, and the splash must still be open: it does not close
		// on its own this early.
		Thread.sleep(300);
		assertFalse(splash.isFinishing());
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The touch must finish the splash within the wait's bound of one second.
		assertTrue(AppRun.idleUntil(() -> splash.isFinishing(), 1000));

		Intent tutorialIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// The tutorial pager holds five pages.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(2);

		// recreated on the third page, as after a rotation: moving a page back and forth shows each page's own animation
		android.os.Bundle saved = new android.os.Bundle();
		// A second controller is used so its instance state can be saved while it sits on the
		// third page.
		org.robolectric.android.controller.ActivityController<TutorialActivity> first = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup();
		((ViewPager) first.get().findViewById(R.id.pager)).setCurrentItem(2);
		first.saveInstanceState(saved);
		TutorialActivity recreated = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup(saved).get();
		ViewPager recreatedPager = (ViewPager) recreated.findViewById(R.id.pager);
		// The restored pager comes back on the saved page index 2.
		assertEquals(2, recreatedPager.getCurrentItem());
		recreatedPager.setCurrentItem(1);
		// Leaving the restored page and returning must start each page's own animation: the map
		// pin on page 1, the first bubble on page 2.
		assertTrue(AppRun.idleUntil(() -> recreated.findViewById(R.id.iv_map_pin).getAnimation() != null, 1000));
		recreatedPager.setCurrentItem(2);
		assertTrue(AppRun.idleUntil(() -> recreated.findViewById(R.id.iv_bubble_first).getAnimation() != null, 1000));

		// Skip is pressed on the first tutorial instance, and that must finish it.
		AppRun.viewWithText(tutorial.getWindow().getDecorView(), "Skip").performClick();
		assertTrue(tutorial.isFinishing());

		// the next start goes straight home after the splash's two seconds
		final SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(AppRun.idleUntil(() -> again.isFinishing(), 4000));
		// Once the tutorial has been seen, no next activity is started: neither the tutorial nor
		// anything else.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void failedDownloadOffersOfflineModeAndRetryDownloadsAgain() throws Exception {
		// A copy is used so that moving the mall file aside does not affect stubs/data.
		Path data = AppRun.copyOfSampleData();
		Path mall = data.resolve("api/v2/mall/all.json");
		Path aside = data.resolve("all.json.aside");
		// With all.json moved away, the server answers that path with not found, so the download
		// fails.
		Files.move(mall, aside);
		MainActivity main = AppRun.start(data.toString());
		AppDelegate appDelegate = (AppDelegate) main.getApplication();

		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Offline Mode Enabled", title(offline));
		// the screens use the bundled data meanwhile
		assertEquals("Maple Grove Centre", appDelegate.mDataManager.mPropertyManager.getStringFromHashMap("name"));
		assertEquals("", appDelegate.mDataManager.mStoreManager.getStoreName(106));

		Files.move(aside, mall);
		// The flag is cleared before retrying, so the wait below can only succeed on the retry's
		// own completion.
		DataManager.getInstance().mDataUpdated = false;
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts a new download. This waits for it, up to twenty seconds.
		assertTrue(AppRun.idleUntil(() -> DataManager.getInstance().mDataUpdated, 20000));
		assertEquals("Evergreen Cinemas", appDelegate.mDataManager.mStoreManager.getStoreName(106));

		// the map image named by map_url is downloaded to PATH_MAP
		final File map = new File(Constants.PATH_MAP);
		assertTrue(AppRun.idleUntil(() -> map.length() > 0, 10000));
		// The saved map must equal the served image byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/images/map/mall-map.png")), Files.readAllBytes(map.toPath()));
	}

	@Test
	public void newerAppVersionOffersTheUpdate() throws Exception {
		Path data = AppRun.copyOfSampleData();
		// Overwrites the served update time file with app_version 2.0.0 and an update_info text.
		// The dialog is expected to quote that text in its message.
		Files.write(data.resolve("api/v2/mall/update_time.json"),
				"{\"app_version\":\"2.0.0\",\"update_info\":\"A new map.\",\"update_time\":\"2026-12-01T09:00:00Z\"}".getBytes());
		AppRun.start(data.toString());

		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update Available", title(update));
		assertTrue(String.valueOf(shadowOf(update).getMessage()).contains("A new map."));
	}

	@Test
	public void screensOpenedAreRecordedByAnalytics() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_movies);

		String screen = null;
		// Only screen view hits count. The loop keeps overwriting, so screen ends up holding the
		// last recorded screen name.
		for (Map<String, String> hit : DataManager.getInstance().mGaTracker.hits)
			if ("screenview".equals(hit.get("&t")))
				screen = hit.get("&cd");
		assertEquals("Movie List", screen);

		// the promotion and job lists and their category filters are recorded under their own names
		AppRun.openFromMenu(main, R.string.menu_promotions);
		// Opening the categories tab and pressing Done records the filter screen as well as the
		// list.
		filterCategories(main);
		// A TreeSet makes the comparison ignore order and repeats, so only the set of names
		// recorded since the movie list matters.
		assertEquals(new TreeSet<String>(Arrays.asList("Promotion Filter", "Promotion List")), screensSince("Movie List"));
		AppRun.openFromMenu(main, R.string.menu_careers);
		filterCategories(main);
		// Counting from Promotion Filter, the last promotion screen, leaves only the job screens.
		assertEquals(new TreeSet<String>(Arrays.asList("Job Filter", "Job List")), screensSince("Promotion Filter"));
	}

	/** The list's categories tab, then its Done button. */
	private static void filterCategories(MainActivity main) {
		// The tab click posts work to the main looper; idling runs it before Done is pressed.
		AppRun.viewWithText(main.findViewById(R.id.tabs), "CATEGORIES").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.categoryDoneBtn).performClick();
	}

	/** The screen names recorded after the last screen view of this name. */
	private static Set<String> screensSince(String name) {
		// Each later hit with this name clears the set, so only names recorded after its last
		// occurrence remain. For the hits Movie List, Promotion List, Promotion Filter, the call
		// for Movie List gives {Promotion Filter, Promotion List}. A name never recorded yields
		// every screen name.
		Set<String> screens = new TreeSet<String>();
		for (Map<String, String> hit : DataManager.getInstance().mGaTracker.hits)
			if ("screenview".equals(hit.get("&t")))
				if (name.equals(hit.get("&cd")))
					screens.clear();
				else
					screens.add(hit.get("&cd"));
		return screens;
	}
}
