/*
 * Starts the app against the sample data folder and checks three things. The mall data in use is
 * the downloaded one rather than the bundled one. Home is the first fragment shown. Opening the
 * menu lists every entry of the menuTitles string array, in the same order.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		// Stopping clears the running StubServer, so the next test's start binds the ports again
		// with empty in-memory chat conversations. Without this, a start on the same folder would
		// return this server, with its state.
		StubServer.stop();
	}

	@Test
	public void appStartsFromItsLauncherDownloadsTheMallAndShowsHomeWithTheMenu() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppDelegate appDelegate = (AppDelegate) main.getApplication();

		// store 106 is in the served data only, not in the bundled asset
		assertEquals("Evergreen Cinemas", appDelegate.mDataManager.mStoreManager.getStoreName(106));
		assertEquals(main.getString(R.string.menu_home),
				main.getSupportFragmentManager().getFragments().get(0).getTag());

		main.pressMenu(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_menu).getVisibility());
		ListView menu = (ListView) main.findViewById(R.id.lv_home_menu);
		String[] titles = main.getResources().getStringArray(R.array.menuTitles);
		// Both the row count and each row's title must match the array, position by position.
		assertEquals(titles.length, menu.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_menu_title)).getText().toString());
		}
	}
}
