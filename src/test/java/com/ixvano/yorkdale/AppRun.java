package com.ixvano.yorkdale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvano.mallmanager.DataManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Test helper: the app started as a user starts it, against the stub server. */
final class AppRun {

	private AppRun() { }

	/** Runs the main looper until done answers true or the deadline passes; returns done's last answer. */
	static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.call();
	}

	/**
	 * Starts the stub server on dataDir and the app's launcher activity; waits for the start-up download.
	 * The data manager is one object for all tests of a class: its loaded flags are cleared first.
	 */
	static MainActivity start(String dataDir) throws Exception {
		return launch(dataDir).get();
	}

	/** As start, but gives the activity's controller, to pause it, resume it or hand it a new intent as the system does. */
	static ActivityController<MainActivity> launch(String dataDir) throws Exception {
		StubServer.start(dataDir);
		final DataManager dataManager = DataManager.getInstance();
		dataManager.mDataUpdated = false;
		dataManager.mSocialDataLoaded = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idleUntil(() -> dataManager.mDataUpdated, 20000);
		return main;
	}

	/** A copy of the sample data, for a test that changes it. */
	static Path copyOfSampleData() throws IOException {
		Path source = Paths.get("stubs/data");
		Path copy = Files.createTempDirectory("stub-data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
		return copy;
	}

	/** Taps the menu entry with this title, as a user does from the menu button. */
	static void openFromMenu(MainActivity main, int titleRes) {
		main.pressMenu(null);
		ListView menu = (ListView) main.findViewById(R.id.lv_home_menu);
		String[] titles = main.getResources().getStringArray(R.array.menuTitles);
		for (int i = 0; i < titles.length; i++)
			if (titles[i].equals(main.getString(titleRes)))
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible view showing exactly this text. */
	static View viewWithText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view.isShown())
				return view;
		return null;
	}

	/** Pauses and resumes the activity twice, as leaving the app and coming back does; returns the shadows then laid over its screens. */
	static int shadowsAfterLeavingAndComingBack(MainActivity main) {
		for (int i = 0; i < 2; i++) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadows(main.getWindow().getDecorView());
	}

	private static int shadows(View view) {
		int count = view instanceof com.ixvano.yorkdale.view.Shadow ? 1 : 0;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				count += shadows(((android.view.ViewGroup) view).getChildAt(i));
		return count;
	}
}
