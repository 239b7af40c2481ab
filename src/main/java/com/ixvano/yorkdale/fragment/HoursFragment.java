/*
 * Shows the mall's weekly opening hours and its holiday hours as two lists of white-text rows, and
 * puts the earliest holiday in a separate pair of labels. onCreateView inflates the layout,
 * registers a data-load callback and draws once. The callback redraws after each successful load.
 * createView moves onto the UI thread and shows a progress panel while hour data is absent;
 * otherwise it fills both lists from the hour manager. onResume records the screen visit and lays
 * a shadow view over the layout the first time.
 */
package com.ixvano.yorkdale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.HourManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.view.CustomOnTouchListener;
import com.ixvano.yorkdale.view.Shadow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class HoursFragment extends Fragment {

	View v;

	private ImageView splashScreenIV;

	/**
	 * Builds one display line for a holiday: a from value of exactly "0" gives the formatted date
	 * followed by CLOSED, otherwise the date followed by the opening and closing times, e.g.
	 * "December 26 10:00 AM - 06:00 PM".
	 */
	public class Holiday {
		long holidayDateInMillis;
		String time;
		String holidayName;

		public Holiday(String _name, long _date, String _from, String _to) {
			holidayName = _name;
			holidayDateInMillis = _date;
			Date date = new Date(_date);

			String formattedDate = DateFormat.format("LLLL d", date).toString();

			if (_from.equals("0")) {
				time = formattedDate + " " + "CLOSED";
			} else {
				// The Z is quoted, so it matches a literal letter and the text is read in the
				// formatter's default time zone rather than as UTC.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss'Z'");

				Date fromDate = null;
				Date toDate = null;
				try {
					fromDate = format.parse(_from);
					toDate = format.parse(_to);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String fromTime = DateFormat.format("hh:mm a", fromDate)
						.toString();
				String toTime = DateFormat.format("hh:mm a", toDate).toString();
				time = formattedDate + " " + fromTime + " - " + toTime;
			}
		}

	}

	/**
	 * Pairs a day label with a "hh:mm a - hh:mm a" range parsed from two timestamps in the same
	 * pattern as Holiday, e.g. "2014-01-06T09:30:00Z" gives 09:30 AM.
	 */
	public class HoursObj {
		public String day;
		public String time;

		public HoursObj(String _dayOfWeek, String _from, String _to) {
			day = _dayOfWeek;

			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'");

			Date fromDate = null;
			Date toDate = null;
			try {
				fromDate = format.parse(_from);
				toDate = format.parse(_to);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String fromTime = DateFormat.format("hh:mm a", fromDate).toString();
			String toTime = DateFormat.format("hh:mm a", toDate).toString();

			time = fromTime + " - " + toTime;
		}
	}

	private String[] daysWeek = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };

	AppDelegate mAppDelegate;
	private RelativeLayout pb;
	/**
	 * Created once at class load; getInstance hands this same fragment to every caller, so its
	 * fields persist between uses.
	 */
	public static HoursFragment hours = new HoursFragment();

	private ScrollView main_scrollview;
	/**
	 * Static switch read by onResume; while true, the shadow overlay is attached on the first
	 * resume.
	 */
	static boolean mShowShadow = true;

	public static Fragment getInstance() {
		return hours;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_hours, container, false);
		pb = (RelativeLayout) v.findViewById(R.id.pb);
		main_scrollview = (ScrollView) v.findViewById(R.id.main_scrollview);
		// Each successful load calls createView again, so the lists follow fresh data; a failed
		// load leaves the current view as it is.
		mAppDelegate.mDataManager.setDataLoadCallback(new MyDataManagerCallback());
		// Draws right away in case hour data is already loaded; otherwise the progress panel stays
		// up until the callback fires.
		createView();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		mAppDelegate.mDataManager.recordScreen("Hours");

		// The null check keeps repeated resumes from stacking extra shadow views on the same
		// layout.
		if (mShowShadow && mShadow == null) {
			mShadow = new Shadow(getActivity());
			mShadow.mShadowWidth = (int) getResources().getDimension(
					R.dimen.shadow_width);
			mShadow.mSecondaryShadowDrawable = getActivity().getResources()
					.getDrawable(R.drawable.shadowright);
			mShadow.mContent = v;

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			((ViewGroup) v).addView(mShadow, layoutParams);
		}
	}

	private class MyDataManagerCallback implements DataManager.DataManagerCallback {

		@Override
		public void dataLoaded(boolean success) {
			if (success) {
				createView();
			}
		}
	}

	/**
	 * Weekly hours, fetched from the hour manager on the first full draw and reused by later
	 * redraws, unlike the holiday list, which is fetched again on every draw.
	 */
	private ArrayList<HourManager.MallHour> mHoursAL;

	/**
	 * Inflates one weekly-hours row with white day and time text and a 4dp top margin converted to
	 * pixels for the screen density.
	 */
	public View createListViewItem(HourManager.MallHour obj) {
		View item_view = getActivity().getLayoutInflater().inflate(
				R.layout.list_hours, null, false);
		TextView tv_hours_day = (TextView) item_view
				.findViewById(R.id.tv_hours_day);
		TextView tv_hours_time = (TextView) item_view
				.findViewById(R.id.tv_hours_time);

		tv_hours_day.setText(obj.day);
		tv_hours_day.setTextColor(Color.WHITE);
		tv_hours_time.setText(obj.time);
		tv_hours_time.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.topMargin = Utility.dpToPx(getActivity(),
				4);// setting margin 4dp from top

		item_view.setLayoutParams(layoutparams);

		return item_view;
	}

	private ArrayList<HourManager.HolidayHour> mUpcomingHolidayAL;
	private Shadow mShadow;

	public View createListViewItem(HourManager.HolidayHour obj) {
		View item_view = getActivity().getLayoutInflater().inflate(
				R.layout.list_hours_for_holiday, null, false);
		TextView tv_hours_day = (TextView) item_view
				.findViewById(R.id.tv_holiday_name);
		TextView tv_hours_time = (TextView) item_view
				.findViewById(R.id.tv_holiday_time);

		tv_hours_day.setText(obj.holidayName);
		tv_hours_day.setTextColor(Color.WHITE);
		tv_hours_time.setText(obj.time);
		tv_hours_time.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.topMargin = Utility.dpToPx(getActivity(),
				4);// setting margin 4dp from top
		item_view.setLayoutParams(layoutparams);
		return item_view;
	}

	/**
	 * Redraws both lists; runOnUiThread lets the data callback call this from any thread. A
	 * fragment no longer attached has nothing to redraw.
	 */
	public void createView() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A missing hour manager or hour ID means data has not arrived: show the progress
				// panel and hide the content until a later load redraws.
				if (mAppDelegate.mDataManager.mHourManager == null
						|| mAppDelegate.mDataManager.mHourManager.mHourID == null) {
					pb.setVisibility(View.VISIBLE);
					main_scrollview.setVisibility(View.GONE);
					return;
				}
				pb.setVisibility(View.GONE);
				main_scrollview.setVisibility(View.VISIBLE);
				try {

					if (mHoursAL == null)
						mHoursAL = mAppDelegate.mDataManager.mHourManager
								.getMallHours(0);

					// Clearing the container before adding rows keeps repeated redraws from
					// duplicating entries.
					View insert_point = v.findViewById(R.id.insert_point);
					((ViewGroup) insert_point).removeAllViews();
					for (HourManager.MallHour obj : mHoursAL) {
						((ViewGroup) insert_point)
								.addView(createListViewItem(obj));
					}
					
					mUpcomingHolidayAL = mAppDelegate.mDataManager.mHourManager
							.getHolidayHours();
					View insert_point_for_holidays = v
							.findViewById(R.id.insert_point_for_holidays);
					((ViewGroup) insert_point_for_holidays).removeAllViews();
					for (HourManager.HolidayHour obj : mUpcomingHolidayAL) {
						((ViewGroup) insert_point_for_holidays)
								.addView(createListViewItem(obj));
					}

					// set upcoming holiday
					HourManager.HolidayHour earliestHoliday = null;
					// Linear scan for the smallest date; the strict less-than keeps the first of
					// equal dates, so dates 300, 100, 100 select the entry at index 1. An empty
					// list leaves it null and the labels untouched.
					for (int i = 0; i < mUpcomingHolidayAL.size(); i++) {
						if (earliestHoliday == null
								|| mUpcomingHolidayAL.get(i).holidayDateInMillis < earliestHoliday.holidayDateInMillis) {
							earliestHoliday = mUpcomingHolidayAL.get(i);
						}
					}
					if (earliestHoliday != null) {
						TextView tv_holiday_name = (TextView) v
								.findViewById(R.id.tv_holiday_name);
						TextView tv_holiday_time = (TextView) v
								.findViewById(R.id.tv_holiday_time);
						tv_holiday_name.setText(earliestHoliday.holidayName);
						tv_holiday_time.setText(earliestHoliday.time);
					}

					main_scrollview.setOnTouchListener(new CustomOnTouchListener());

					// setting footer info

					try {
						String address1 = (String) mAppDelegate.mDataManager.mPropertyManager.mProperties
								.get("address1");
						String address2 = (String) mAppDelegate.mDataManager.mPropertyManager.mProperties
								.get("address2");

						String city = (String) mAppDelegate.mDataManager.mPropertyManager.mProperties
								.get("city");
						String province_state = (String) mAppDelegate.mDataManager.mPropertyManager.mProperties
								.get("province_state");
						String country = (String) mAppDelegate.mDataManager.mPropertyManager.mProperties
								.get("country");

						String postal_code = (String) mAppDelegate.mDataManager.mPropertyManager.mProperties
								.get("postal_code");
						// Assembles the address as three lines: address1 and address2 joined by a
						// space, then city, province_state and country joined by commas, then
						// postal_code.
						StringBuilder sb = new StringBuilder();
						sb.append(address1);
						sb.append(" ");
						sb.append(address2);
						sb.append("\n");
						sb.append(city);
						sb.append(", ");
						sb.append(province_state);
						sb.append(", ");
						sb.append(country);
						sb.append("\n");
						sb.append(postal_code);
						String address = sb.toString();
					} catch (Resources.NotFoundException e) {
					}

				} catch (Resources.NotFoundException e) {
				}
			}
		});
	}

}
