package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvano.mallmanager.RoutingManager;
import com.ixvano.yorkdale.fragment.MapFragment;
import com.ixvano.yorkdale.fragment.StoreDetailFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/** The map with its store, where-am-I and legend pins, zoom, shake; routes between stores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {

	// stores of the sample data (stubs/data)
	private static final int AURORA = 101, CEDAR = 103, EVERGREEN = 106;

	private MainActivity main;
	private AppDelegate app;

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** Starts the app, waits for the downloaded map image and opens Map from the menu. */
	private MapFragment openMap() throws Exception {
		main = AppRun.start("stubs/data");
		app = (AppDelegate) main.getApplication();
		final File map = new File(Constants.PATH_MAP);
		assertTrue(AppRun.idleUntil(() -> map.length() > 0, 10000));
		AppRun.openFromMenu(main, R.string.menu_map);
		MapFragment mapFragment = app.mMapFragment;
		waitForMapImage(mapFragment);
		return mapFragment;
	}

	/** Lets time pass until Picasso has handed over the map image, capped at the texture size. */
	private static void waitForMapImage(MapFragment mapFragment) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (image(mapFragment).getDrawable().getIntrinsicWidth() != Util.getMaxTextureSize() && System.currentTimeMillis() < deadline) {
			// Picasso's dispatcher hands over its results in batches a moment apart
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(Util.getMaxTextureSize(), image(mapFragment).getDrawable().getIntrinsicWidth());
	}

	private static ImageView image(MapFragment mapFragment) {
		return (ImageView) mapFragment.mParentView.findViewById(R.id.iv_photo);
	}

	private static ViewGroup pins(MapFragment mapFragment) {
		return (ViewGroup) mapFragment.mParentView.findViewById(R.id.pin_container);
	}

	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View root, float x, float y, long after) {
		long t = SystemClock.uptimeMillis() + after;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the store with this name in the open store list. */
	private void pick(MapFragment mapFragment, String storeName) {
		ListView list = (ListView) mapFragment.mParentView.findViewById(R.id.storeListView);
		assertTrue(list.isShown());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (app.mDataManager.mStoreManager.getStoreName((Integer) list.getItemAtPosition(i)).equals(storeName)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError(storeName + " is not in the list");
	}

	/** Taps the search box and the store with this name in the list it opens. */
	private void search(MapFragment mapFragment, String storeName) {
		tap(mapFragment.mParentView.findViewById(R.id.et_search));
		pick(mapFragment, storeName);
	}

	/** The tip of a pin view (bottom centre), in window pixels. */
	private static float[] tip(View pin) {
		int[] at = new int[2];
		pin.getLocationInWindow(at);
		return new float[] {at[0] + pin.getWidth() / 2f, at[1] + pin.getHeight()};
	}

	/** Where a point of the reference space is shown on the map image, in window pixels. */
	private static float[] place(MapFragment mapFragment, int x, int y) {
		ImageView image = image(mapFragment);
		Drawable drawable = image.getDrawable();
		float[] point = {x * drawable.getIntrinsicWidth() / 2432f, y * drawable.getIntrinsicHeight() / 2351f};
		image.getImageMatrix().mapPoints(point);
		int[] at = new int[2];
		image.getLocationInWindow(at);
		return new float[] {at[0] + image.getPaddingLeft() + point[0], at[1] + image.getPaddingTop() + point[1]};
	}

	/** The pin's tip is where the map shows the record's x_coordinate, y_coordinate. */
	private static void assertAtPlace(MapFragment mapFragment, View pin, HashMap<String, Object> record) {
		float[] expected = place(mapFragment, (Integer) record.get("x_coordinate"), (Integer) record.get("y_coordinate"));
		float[] tip = tip(pin);
		assertEquals(expected[0], tip[0], 1.5f);
		assertEquals(expected[1], tip[1], 1.5f);
	}

	private HashMap<String, Object> store(int id) {
		return app.mDataManager.mStoreManager.mStores.get(id);
	}

	private HashMap<String, Object> landmark(int id) {
		return app.mDataManager.mLandMarkManager.mLandMarks.get(id);
	}

	/** Whether the pin's tip is inside the map as the screen shows it. */
	private static boolean inView(MapFragment mapFragment, View pin) {
		Rect shown = new Rect();
		image(mapFragment).getGlobalVisibleRect(shown);
		float[] tip = tip(pin);
		return pin.isShown() && shown.contains((int) tip[0], (int) tip[1]);
	}

	private static Button pin(MapFragment mapFragment, String text) {
		ViewGroup pins = pins(mapFragment);
		for (int i = 0; i < pins.getChildCount(); i++)
			if (((Button) pins.getChildAt(i)).getText().toString().equals(text))
				return (Button) pins.getChildAt(i);
		throw new AssertionError("no pin " + text);
	}

	@Test
	public void mapFromTheMenuPinsTheStoreChosenAndItsPinOpensTheStore() throws Exception {
		MapFragment mapFragment = openMap();
		tap(mapFragment.mParentView.findViewById(R.id.et_search));
		ListView list = (ListView) mapFragment.mParentView.findViewById(R.id.storeListView);
		assertTrue(list.isShown());
		((EditText) mapFragment.mParentView.findViewById(R.id.et_search)).setText("cinema");
		assertEquals(1, list.getAdapter().getCount());
		pick(mapFragment, "Evergreen Cinemas");

		// the list closes and the store's pin, with its name on one line, marks its place
		assertFalse(mapFragment.mParentView.findViewById(R.id.storeListView).isShown());
		assertEquals(1, pins(mapFragment).getChildCount());
		Button pin = pin(mapFragment, "Evergreen Cinemas");
		assertEquals(1, pin.getLineCount());
		assertTrue(inView(mapFragment, pin));
		assertAtPlace(mapFragment, pin, store(EVERGREEN));

		pin.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof StoreDetailFragment);
		assertEquals(EVERGREEN, app.getStoreId());

		// the store detail's map opens the Map on the store
		main.findViewById(R.id.expandMapIB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MapFragment again = app.mMapFragment;
		assertNotEquals(mapFragment, again);
		waitForMapImage(again);
		assertTrue(inView(again, pin(again, "Evergreen Cinemas")));
		assertAtPlace(again, pin(again, "Evergreen Cinemas"), store(EVERGREEN));
	}

	@Test
	public void theMapZoomsToTheStoreChosenLastAndPinsFollowTheZoom() throws Exception {
		MapFragment mapFragment = openMap();
		search(mapFragment, "Aurora Outfitters");
		search(mapFragment, "Evergreen Cinemas");
		Button aurora = pin(mapFragment, "Aurora Outfitters"), evergreen = pin(mapFragment, "Evergreen Cinemas");
		// the store chosen last is brought into view, on the other side of the mall
		assertTrue(inView(mapFragment, evergreen));
		assertFalse(inView(mapFragment, aurora));
		assertAtPlace(mapFragment, evergreen, store(EVERGREEN));

		// a double tap on the map zooms out: both pins stay on their places
		ImageView image = image(mapFragment);
		float scale = image.getImageMatrix().mapRadius(1f);
		int[] at = new int[2];
		image.getLocationInWindow(at);
		float x = at[0] + 20, y = at[1] + image.getHeight() - 20;
		touch(image.getRootView(), x, y, 0);
		touch(image.getRootView(), x, y, 150);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(image.getImageMatrix().mapRadius(1f) < scale);
		assertTrue(inView(mapFragment, aurora));
		assertAtPlace(mapFragment, aurora, store(AURORA));
		assertAtPlace(mapFragment, evergreen, store(EVERGREEN));
	}

	@Test
	public void legendPinsAKindAndWhereAmIKeepsOnePinWhoseTapOpensTheStore() throws Exception {
		MapFragment mapFragment = openMap();
		View legendButton = mapFragment.mParentView.findViewById(R.id.legendIB);
		GridView legend = (GridView) mapFragment.mParentView.findViewById(R.id.legendGridView);
		legendButton.performClick();
		assertTrue(legend.isShown());
		assertEquals(14, legend.getAdapter().getCount());
		// Back closes the legend first and stays on the map
		main.onBackPressed();
		assertFalse(legend.isShown());
		assertEquals(mapFragment, main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));

		// "Valet" shows the pins of the parking landmarks
		legendButton.performClick();
		int valet = 0;
		while (!((MapFragment.MapLegendPin) legend.getItemAtPosition(valet)).legendTitle.equals("Valet"))
			valet++;
		legend.performItemClick(legend.getAdapter().getView(valet, null, legend), valet, valet);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(legend.isShown());
		assertEquals(Arrays.asList(5), app.mDataManager.mLandMarkManager.getLandMarkIDWithThisLandMarkType("Parking"));
		assertEquals(1, pins(mapFragment).getChildCount());
		assertAtPlace(mapFragment, pins(mapFragment).getChildAt(0), landmark(5));

		// where-am-I: one pin, moved to the store chosen next; the legend pin stays
		View whereAmI = mapFragment.mParentView.findViewById(R.id.whereAmIIB);
		whereAmI.performClick();
		pick(mapFragment, "Byte Electronics");
		whereAmI.performClick();
		pick(mapFragment, "Aurora Outfitters");
		assertEquals(2, pins(mapFragment).getChildCount());
		assertEquals(2, mapFragment.mPins.size());
		View legendPin = pins(mapFragment).getChildAt(0), herePin = pins(mapFragment).getChildAt(1);
		assertAtPlace(mapFragment, legendPin, landmark(5));
		assertAtPlace(mapFragment, herePin, store(AURORA));
		assertTrue(inView(mapFragment, herePin));

		herePin.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof StoreDetailFragment);
		assertEquals(AURORA, app.getStoreId());
	}

	@Test
	public void aShakeClearsThePinsOnceConfirmed() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MapFragment mapFragment = openMap();
		search(mapFragment, "Cedar Grill");
		search(mapFragment, "Dumpling House");
		assertEquals(2, pins(mapFragment).getChildCount());

		for (int shake = 0; shake < 2; shake++) {
			for (int i = 0; i < 3; i++)
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(new float[] {25f, 20f, 9.8f}).setTimestamp(i).build());
			shadowOf(Looper.getMainLooper()).idle();
			// the first question is dismissed with Back: the next shake asks again
			if (shake == 0) {
				ShadowAlertDialog.getLatestAlertDialog().cancel();
				shadowOf(Looper.getMainLooper()).idle();
				ShadowAlertDialog.reset();
			}
		}
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals("WAIT!", String.valueOf(shadowOf(confirm).getTitle()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, pins(mapFragment).getChildCount());
		assertEquals(0, mapFragment.mPins.size());
	}

	@Test
	public void routesBetweenSampleStoresGoThroughTheMallsJunctions() throws Exception {
		main = AppRun.start("stubs/data");
		RoutingManager routing = ((AppDelegate) main.getApplication()).mDataManager.mRoutingManager;

		assertEquals(Arrays.asList("p1", "v2", "j1", "v3", "p2"), names(routing.getShortestPathTo(AURORA, CEDAR)));
		// the way back, after the first search left its marks on the graph
		assertEquals(Arrays.asList("p1", "v3", "j1", "v2", "p2"), names(routing.getShortestPathTo(CEDAR, AURORA)));
		// two stores on the same stretch of corridor: straight there
		assertEquals(Arrays.asList("p1", "p2"), names(routing.getShortestPathTo(CEDAR, 104)));
	}

	private static List<String> names(List<RoutingManager.Vertex> path) {
		List<String> names = new ArrayList<String>();
		for (RoutingManager.Vertex vertex : path)
			names.add(vertex.name);
		return names;
	}
}
