/*
 * Drives MovieFragment inside a MainActivity started on stub data, placed by hand in the tab
 * content container. The tests check three things: the loaded listing, a tap through to
 * MovieDetail with the list rebuilt on Back, and the message shown when the listing fails to load.
 * A private day helper is also checked through reflection. Each UI test waits on the main looper
 * with AppRun.idleUntil, and tearDown stops StubServer after every test.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.yorkdale.fragment.MovieFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older movie list, opened directly (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class MovieFragmentTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void listingShowsTodaysMoviesAndATapOpensTheDetail() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		// The fragment goes on the back stack, so the onBackPressed near the end pops the detail
		// and brings this list back.
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.realtabcontent, new MovieFragment(), "movies").addToBackStack(null).commit();
		// executePendingTransactions applies the commit at once, so the findViewById calls below
		// can reach the fragment's views.
		main.getSupportFragmentManager().executePendingTransactions();
		final View list = main.findViewById(R.id.ll_movie_list);
		// The list container turns visible only once the listing has loaded. If the 20000 limit
		// passes first, idleUntil returns false and the assert fails.
		assertTrue(AppRun.idleUntil(() -> list.getVisibility() == View.VISIBLE, 20000));

		ListView movies = (ListView) main.findViewById(R.id.movieListView);
		List<String> titles = titles(movies);
		assertEquals(3, titles.size());
		assertTrue(titles.contains("Marmalade Summit"));

		int position = titles.indexOf("Marmalade Summit");
		// performItemClick needs a row view, so one is built with getView(position, null, movies).
		// The position also serves as the row id.
		movies.performItemClick(movies.getAdapter().getView(position, null, movies), position, position);
		AppRun.idleUntil(() -> main.findViewById(R.id.movieDetailTitleTV) != null, 5000);

		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(shown instanceof MovieDetail);
		assertEquals("Marmalade Summit", ((TextView) main.findViewById(R.id.movieDetailTitleTV)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.movieDetailTimesTV)).getText().toString()
				.endsWith("1:00pm | 4:15pm | 7:30pm"));

		// Back builds the list again, each movie once
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The list is compared in full, order and count included, so any duplicated or dropped row
		// after Back fails here.
		assertEquals(titles, titles((ListView) main.findViewById(R.id.movieListView)));
	}

	@Test
	public void aListingThatFailsToLoadGivesAMessageInPlaceOfTheProgress() throws Exception {
		java.nio.file.Path data = AppRun.copyOfSampleData();
		// The file is deleted from a copy of the sample data, so only this run loses its listing
		// and the shared stubs/data stays whole.
		java.nio.file.Files.delete(data.resolve("movies/listing.json"));
		MainActivity main = AppRun.start(data.toString());
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.realtabcontent, new MovieFragment(), "movies").addToBackStack(null).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(AppRun.idleUntil(() -> "The movie listings could not be loaded".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(View.GONE, main.findViewById(R.id.pb).getVisibility());
	}

	@Test
	public void daysRollOverTheEndOfTheYear() throws Exception {
		// getNewDay is private, so it is looked up by reflection, and setAccessible lifts the
		// access check.
		java.lang.reflect.Method newDay = MovieFragment.class.getDeclaredMethod("getNewDay", int.class, int.class);
		newDay.setAccessible(true);
		// The arguments 12 and 32 must come back as the int array {1, 1}, printed by
		// Arrays.toString as "[1, 1]".
		assertEquals("[1, 1]", java.util.Arrays.toString((int[]) newDay.invoke(new MovieFragment(), 12, 32)));
	}

	/**
	 * Builds every adapter row afresh and reads its movieTitleTV, so rows that are off screen are
	 * counted too.
	 */
	private static List<String> titles(ListView movies) {
		ListAdapter adapter = movies.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, movies).findViewById(R.id.movieTitleTV)).getText().toString());
		return titles;
	}
}
