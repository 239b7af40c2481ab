package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.HourManager;
import com.ixvano.mallmanager.JobManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Careers and hours: the job list, its search, filter and favourites, the job detail, the mall's hours. */
@RunWith(RobolectricTestRunner.class)
public class CareersAndHoursTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The groups of a Careers tab (0 all, 1 favourites, 2 categories), each as "store: job, job". */
	private static List<String> jobList(MainActivity main, int tab) {
		Fragment page = ((AppDelegate) main.getApplication()).mJobFragmentHolder.mPagerAdapter.getItem(tab);
		ExpandableListAdapter adapter = ((ExpandableListView) page.getView().findViewById(R.id.storeListView)).getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder group = new StringBuilder(adapter.getGroup(g) + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				group.append(c == 0 ? " " : ", ").append(((TextView) adapter.getChildView(g, c, false, null, null)
						.findViewById(R.id.promo_name)).getText());
			groups.add(group.toString());
		}
		return groups;
	}

	/** The row of the job with this title, the ALL tab's first. */
	private static View jobRow(MainActivity main, String title) {
		View view = AppRun.viewWithText(main.getWindow().getDecorView(), title);
		while (!(view.getParent() instanceof ExpandableListView))
			view = (View) view.getParent();
		return view;
	}

	private static void tapJob(MainActivity main, String title) {
		View row = jobRow(main, title);
		ExpandableListView list = (ExpandableListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, String> lastEvent() {
		Map<String, String> event = null;
		for (Map<String, String> hit : DataManager.getInstance().mGaTracker.hits)
			if ("event".equals(hit.get("&t")))
				event = hit;
		return event;
	}

	@Test
	public void careersListJobsByStoreAndATapOpensTheJobWithALinkToItsStore() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_careers);

		assertEquals("[Byte Electronics: Cashier, Technician, Evergreen Cinemas: Projectionist, Aurora Outfitters: Sales Associate]",
				jobList(main, 0).toString());

		tapJob(main, "Cashier");
		assertEquals(main.getString(R.string.extra_fragment_job_detail), text(main, R.id.list_menu_title));
		assertEquals("Byte Electronics", text(main, R.id.store_name));
		assertEquals("Cashier", text(main, R.id.promo_name));
		assertEquals("STARTING JANUARY 01 - ENDS DECEMBER 31", text(main, R.id.promo_date));
		assertEquals("Cashier wanted.", text(main, R.id.promo_description));

		// a share is recorded once
		int hits = DataManager.getInstance().mGaTracker.hits.size();
		main.findViewById(R.id.iv_share).performClick();
		assertEquals(hits + 1, DataManager.getInstance().mGaTracker.hits.size());
		assertEquals("Share", lastEvent().get("&ea"));

		main.findViewById(R.id.iv_back_to_store).performClick();
		assertEquals(main.getString(R.string.extra_fragment_store_detail), text(main, R.id.list_menu_title));
		assertEquals("Byte Electronics", text(main, R.id.store_name));
	}

	@Test
	public void searchAndTheCategoryFilterNarrowTheJobs() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_careers);

		TextView search = (TextView) main.findViewById(R.id.input_search_query);
		search.setText("CINEMA");
		assertEquals("[Evergreen Cinemas: Projectionist]", jobList(main, 0).toString());
		search.setText("");
		assertEquals(3, jobList(main, 0).size());

		AppRun.viewWithText(main.findViewById(R.id.tabs), "CATEGORIES").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView categories = (ListView) ((AppDelegate) main.getApplication()).mJobFragmentHolder.mPagerAdapter.getItem(2)
				.getView().findViewById(R.id.categoryListView);
		// only the categories with jobs are offered
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			View row = categories.getAdapter().getView(i, null, categories);
			offered.add(((TextView) row.findViewById(R.id.category_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.num_of_store)).getText());
		}
		assertEquals("[Electronics 2 JOBS, Entertainment 1 JOB, Fashion 1 JOB]", offered.toString());

		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		View done = main.findViewById(R.id.categoryDoneBtn);
		assertTrue(done.isShown());
		done.performClick();
		assertEquals("[Byte Electronics: Cashier, Technician]", jobList(main, 2).toString());
	}

	@Test
	public void aFavouriteJobIsListedUnderFavouritesShownInItsDetailAndRecordedAsAJob() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		AppRun.openFromMenu(main, R.string.menu_careers);

		jobRow(main, "Cashier").findViewById(R.id.favorite_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Byte Electronics: Cashier]", jobList(main, 1).toString());
		assertTrue(jobRow(main, "Cashier").findViewById(R.id.favorite_icon).isSelected());

		tapJob(main, "Cashier");
		View favourite = main.findViewById(R.id.iv_fav);
		assertTrue(favourite.isSelected());

		favourite.performClick();
		assertFalse(favourite.isSelected());
		Map<String, String> event = lastEvent();
		assertEquals("Job", event.get("&ec"));
		assertEquals("Unfavourite", event.get("&ea"));
		assertEquals("Byte Electronics - Cashier", event.get("&el"));
		assertEquals("303", event.get("&ev"));

		favourite.performClick();
		assertTrue(favourite.isSelected());
		assertEquals("Favourite", lastEvent().get("&ea"));
	}

	@Test
	public void jobRowsShowTheJobsOwnImages() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		JobManager jobs = ((AppDelegate) main.getApplication()).mDataManager.mJobManager;
		assertEquals("/images/jobs/301.png", jobs.getImageURL(301));
		assertEquals("http://www.mall.example/jobs/job-301", jobs.getWebsite(301, "http://www.mall.example"));

		AppRun.openFromMenu(main, R.string.menu_careers);
		final ImageView image = (ImageView) jobRow(main, "Technician").findViewById(R.id.promoPicIV);
		// stubs/data/images/jobs/302.png is 120 x 80, scaled down into the 72 dp square; the placeholder is square
		assertTrue(AppRun.idleUntil(() -> {
			Drawable drawable = image.getDrawable();
			return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() * 2 == ((BitmapDrawable) drawable).getBitmap().getHeight() * 3;
		}, 10000));
	}

	@Test
	public void hoursShowEachDayAndTheHolidaysWithTheFirstHolidayHighlighted() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> running = AppRun.launch("stubs/data");
		MainActivity main = running.get();
		AppRun.openFromMenu(main, R.string.menu_hours);

		List<String> days = new ArrayList<String>();
		ViewGroup week = (ViewGroup) main.findViewById(R.id.insert_point);
		for (int i = 0; i < week.getChildCount(); i++)
			days.add(((TextView) week.getChildAt(i).findViewById(R.id.tv_hours_day)).getText() + " "
					+ ((TextView) week.getChildAt(i).findViewById(R.id.tv_hours_time)).getText());
		assertEquals("[Sunday 11:00 AM - 06:00 PM, Monday 10:00 AM - 09:00 PM, Tuesday 10:00 AM - 09:00 PM,"
				+ " Wednesday 10:00 AM - 09:00 PM, Thursday 10:00 AM - 09:00 PM, Friday 10:00 AM - 09:00 PM,"
				+ " Saturday 10:00 AM - 09:00 PM]", days.toString());

		List<String> holidays = new ArrayList<String>();
		ViewGroup holidayRows = (ViewGroup) main.findViewById(R.id.insert_point_for_holidays);
		for (int i = 0; i < holidayRows.getChildCount(); i++)
			holidays.add(((TextView) holidayRows.getChildAt(i).findViewById(R.id.tv_holiday_name)).getText() + " "
					+ ((TextView) holidayRows.getChildAt(i).findViewById(R.id.tv_holiday_time)).getText());
		assertEquals("[Christmas Day Dec 25 CLOSED, Boxing Day Dec 26 08:00 AM - 10:00 PM]", holidays.toString());
		// the header above the holidays shows the one earliest in the year
		assertEquals("Christmas Day", text(main, R.id.tv_holiday_name));
		assertEquals("Dec 25 CLOSED", text(main, R.id.tv_holiday_time));

		// a data load that finishes after the app is closed redraws nothing
		com.ixvano.yorkdale.fragment.HoursFragment hours = (com.ixvano.yorkdale.fragment.HoursFragment)
				main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		running.pause().stop().destroy();
		hours.createView();
	}

	@Test
	public void todaysHoursAreThoseOfAHolidayOnTodaysDateElseThoseOfTheWeekday() throws Exception {
		Calendar today = Calendar.getInstance();
		int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
		StringBuilder week = new StringBuilder();
		StringBuilder weekWithoutYesterday = new StringBuilder();
		for (int day = 0; day < 7; day++) {
			String row = "{\"id\":" + (day + 1) + ",\"day_of_week\":" + day + ",\"open_time\":\"2026-01-01T"
					+ (day == weekday ? "07" : "10") + ":00:00Z\",\"close_time\":\"2026-01-01T21:00:00Z\"},";
			week.append(row);
			if (day != (weekday + 6) % 7)
				weekWithoutYesterday.append(row);
		}
		// a holiday of an earlier year that recurs every year counts on the same date this year
		today.add(Calendar.YEAR, -4);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
		String holiday = "{\"id\":9,\"is_holiday\":true,\"holiday_name\":\"Founders Day\",\"holiday_date\":\"" + date
				+ "\",\"open_time\":\"" + date + "T12:00:00Z\",\"close_time\":\"" + date + "T16:00:00Z\"";
		HourManager hours = HourManager.getInstance();

		hours.parseJSON("[" + week + "{\"id\":8,\"is_holiday\":true,\"holiday_name\":\"Other Day\",\"holiday_date\":\""
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(today.getTimeInMillis() + 86400000L * 40)) + "\",\"is_closed\":true}]");
		assertEquals("07:00 AM - 09:00 PM", hours.getTodaysHour(HourManager.hoursTimeTemplate).time);
		// a day with no row does not shift today's hours
		hours.parseJSON("[" + weekWithoutYesterday + "{\"id\":8}]");
		assertEquals("07:00 AM - 09:00 PM", hours.getTodaysHour(HourManager.hoursTimeTemplate).time);
		// one that does not recur stays in its own year
		hours.parseJSON("[" + week + holiday + "}]");
		assertEquals("07:00 AM - 09:00 PM", hours.getTodaysHour(HourManager.hoursTimeTemplate).time);
		assertNull(hours.getUpcomingHoliday());

		hours.parseJSON("[" + week + holiday + ",\"is_holiday_recurring_every_year\":true}]");
		HourManager.TodaysHour open = hours.getTodaysHour(HourManager.hoursTimeTemplate);
		assertFalse(open.isClosed);
		assertEquals("12:00 PM - 04:00 PM", open.time);

		hours.parseJSON("[" + week + holiday + ",\"is_holiday_recurring_every_year\":true,\"is_closed\":true}]");
		HourManager.TodaysHour closed = hours.getTodaysHour(HourManager.hoursTimeTemplate);
		assertTrue(closed.isClosed);
		assertNull(closed.time);
	}

	@Test
	public void aHolidayDateThatDoesNotParseLeavesNoHolidaysAndTheHelpersTakeThat() {
		HourManager hours = HourManager.getInstance();
		hours.parseJSON("[{\"id\":9,\"is_holiday\":true,\"holiday_name\":\"Founders Day\",\"holiday_date\":\"soon\"}]");
		assertNull(hours.getHolidayHours());
		ArrayList<HourManager.HolidayHour> open = new ArrayList<HourManager.HolidayHour>();
		hours.splitHolidayHourIntoClosedAndOpened(open, open, HourManager.hoursTimeTemplate, HourManager.holidayHoursTimeTemplate, true);
		assertTrue(open.isEmpty());
		assertTrue(hours.getGroupedHolidayHours(null).isEmpty());
		assertTrue(hours.getGroupedHours(null).isEmpty());
	}
}
