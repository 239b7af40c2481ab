package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void appStartsFromItsLauncherDownloadsTheMallAndShowsHomeWithTheMenu() throws Exception {
		StubServer.start("stubs/data");
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		AppDelegate appDelegate = (AppDelegate) app;
		long deadline = System.currentTimeMillis() + 20000;
		while (!appDelegate.mDataManager.mDataUpdated && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// store 106 is in the served data only, not in the bundled asset
		assertEquals("Evergreen Cinemas", appDelegate.mDataManager.mStoreManager.getStoreName(106));
		assertEquals(main.getString(R.string.menu_home),
				main.getSupportFragmentManager().getFragments().get(0).getTag());

		main.pressMenu(null);
		ListView menu = (ListView) main.findViewById(R.id.lv_home_menu);
		String[] titles = main.getResources().getStringArray(R.array.menuTitles);
		assertEquals(titles.length, menu.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_menu_title)).getText().toString());
		}
		assertTrue(main.findViewById(R.id.layout_home_menu).getVisibility() == View.VISIBLE);
	}
}
