package com.ixvano.yorkdale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start in its host (README): the stub server with the sample data, the manifest's
 * application and launcher activity, the start-up download; then a picture of the screen in
 * target/screens/start.png, where native graphics loads, and the texts on it. Not part of the
 * test run.
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/** Robolectric's runner, with native graphics where the pinned runtime has a library for this machine. */
	public static class Runner extends RobolectricTestRunner {
		static {
			if (nativeGraphics())
				System.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	/** Whether the native runtime ships a library for this system and processor, as "native/linux/x86_64/". */
	static boolean nativeGraphics() {
		String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
		String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
		os = os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : os;
		return AppStart.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null;
	}

	@Test
	public void start() throws Exception {
		StubServer.start("stubs/data");
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

		AppDelegate appDelegate = (AppDelegate) app;
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline
				&& !(appDelegate.mDataManager.mDataUpdated && appDelegate.mDataManager.mSocialDataLoaded)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		if (nativeGraphics()) {
			try {
				Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
				screen.draw(new Canvas(picture));
				File file = new File("target/screens/start.png");
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					picture.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Screen saved to " + file.getPath());
			} catch (Throwable e) {
				System.out.println("No picture: native graphics failed to draw the screen: " + e);
			}
		} else
			System.out.println("No picture: Robolectric's native graphics has no library for "
					+ System.getProperty("os.name") + " " + System.getProperty("os.arch"));
		System.out.println("Texts on screen:");
		printTexts(screen);
		StubServer.stop();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
