/*
 * Turns a JSON array of store-hour rows into display strings for weekly and holiday opening times.
 * parseJSON stores each row as a field map keyed by id in mHours, with mHourID holding the ids in
 * first-seen order, and registers both with the superclass. The getMallHours and getHolidayHours
 * methods read those rows back through getInt, getBoolean and getString, so parseJSON must run
 * first; otherwise those methods fall into their catch blocks and return null. Weekly rows become
 * MallHour objects and holiday rows become HolidayHour objects, which the grouping helpers then
 * merge into ranges for display.
 */
package com.ixvano.mallmanager;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HourManager extends MFMallSuperClass implements MFMallInterface
{
	private static final String TAG = "HourManager";
	
	/**
	 * Created eagerly when the class loads; getInstance returns this one object, so mHours and
	 * mHourID are shared by every caller.
	 */
	private static final HourManager hourManager = new HourManager();
	
	/**
	 * Maps each row id to its parsed fields; the whole map is replaced on every parseJSON call.
	 */
	public HashMap<Integer,HashMap<String,Object>> mHours;
	/**
	 * Row ids in parse order; getMallHours and getHolidayHours walk this list, so its order
	 * decides which row wins when two rows match.
	 */
	public ArrayList<Integer> mHourID;
	
	/**
	 * The index matches day_of_week as getMallHours reads it: 0 is Sunday and 6 is Saturday.
	 */
	private String [] daysWeek = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	
	private HourManager()
	{
		
	}
	
	/**
	 * 
	 * @return dateFormatter
	 */
	private static DateFormat dateFormatter = null;
	/**
	 * Lazily creates one shared DateFormat and returns it; synchronized so that two threads cannot
	 * both create it. The hour classes call format through this instance.
	 */
	public static synchronized DateFormat getDateFormatterInstance() {
		DateFormat dateFormatterObj = null;
        if (dateFormatter != null) {
            dateFormatterObj = dateFormatter;
        }
		else{
			dateFormatter = new DateFormat();
			dateFormatterObj = dateFormatter;
		}
		return  dateFormatterObj;
    }
	
	/**
	 * 
	 * @return hourManager
	 */
	public static synchronized HourManager getInstance()
	{
		return hourManager;
	}
	
	/**
	 * One weekday's display line. day holds a name from daysWeek, or a range such as "Monday to
	 * Friday" after getGroupedHours, and time holds "start - end" or "CLOSED".
	 */
	public class MallHour
	{
		public String day;
		public String time;
		
		public MallHour(){}
		
		/**
		 * MallHour Constructor
		 * @param day String format day
		 * @param startTime String format start time
		 * @param endTime String format end time
		 * @param hourTemplate hour template string
		 */
		public MallHour(String day,String startTime,String endTime,String hourTemplate, boolean showDoubleZero)
		{
			this.day = day;
			
			// The quoted 'Z' is matched as a literal character, so parsed times are read in the
			// device's default time zone rather than as UTC.
			SimpleDateFormat compareSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			Date startDate = null;
			Date endDate = null;
			
			// A start time of "0" is how getMallHours marks a closed row; endTime is not read in
			// that case.
			if(startTime.equals("0"))
			{
				this.time = "CLOSED";
			}
			else
			{
				try 
				{
					startDate = compareSDF.parse(startTime);
					endDate = compareSDF.parse(endTime);
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
				
				if(hourTemplate==null)
					hourTemplate = hoursTimeTemplate;
				
				String startTimeString = getDateFormatterInstance().format(hourTemplate, startDate).toString();
				String endTimeString = getDateFormatterInstance().format(hourTemplate, endDate).toString();
				
				// hh is always 01 to 12, so ":00" can only come from whole-hour minutes. For
				// example, "09:00 AM" is reformatted with "haa", while "09:30 AM" keeps its
				// minutes; start and end are checked separately.
				if(!showDoubleZero)
				{
					hourTemplate = "haa";
					if(startTimeString.contains(":00"))
						startTimeString = getDateFormatterInstance().format(hourTemplate, startDate).toString();
					
					if(endTimeString.contains(":00"))
						endTimeString = getDateFormatterInstance().format(hourTemplate, endDate).toString();
				}
				
				this.time = startTimeString +" - "+ endTimeString;
			}
		}
		
		
	}
	
	/**
	 * One holiday row in several forms: time includes the date prefix, hourAndMin has no date, and
	 * date is the date alone. timeWithoutDate is set only for open holidays and stays null when
	 * the holiday is closed.
	 */
	public class HolidayHour
	{
		public boolean isClosed = false;
		public String holidayName;
		public long holidayDateInMillis;
		public String time;
		public String hourAndMin;
		public String date;
		public String timeWithoutDate; // today's hours do not need the date
		
		/**
		 * HolidayHour Constructor
		 * @param holidayName It will be used to identify the holiday
		 * @param holidayDateInMillis day of the holiday in time in millis
		 * @param startTime String format Start Time
		 * @param endTime String format End Time
		 * @param hourTemplate String Template for hours
		 * @param dateTemplate String template for date
		 */
		public HolidayHour(String holidayName, long holidayDateInMillis, String startTime, String endTime, String hourTemplate, String dateTemplate, boolean showDoubleZero)
		{
			this.holidayName = holidayName;
			this.holidayDateInMillis = holidayDateInMillis;
			
			if(hourTemplate==null)
				hourTemplate = hoursTimeTemplate;
			
			if(dateTemplate==null)
				dateTemplate = holidayHoursTimeTemplate;
			
			Date holidayDate = new Date(holidayDateInMillis);
			// Uses dateTemplate, which is "LLL d" by default, so December 25 gives "Dec 25".
			String holidayDateFormatted = getDateFormatterInstance().format(dateTemplate, holidayDate).toString();
			
			if(startTime.equals("0"))//if startTime=="0", CLOSED
			{
				// Gives, for example, "Dec 25 CLOSED"; splitHolidayHourIntoClosedAndOpened
				// separates closed holidays by finding this word in time.
				this.time = holidayDateFormatted + " CLOSED";
				this.hourAndMin = "CLOSED";
				this.date = holidayDateFormatted;
				this.isClosed = true;
			}
			else
			{
				SimpleDateFormat compareSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				Date startDate = null;
				Date endDate = null;
				
				try
				{
					startDate = compareSDF.parse(startTime);
					endDate = compareSDF.parse(endTime);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				String startTimeString = getDateFormatterInstance().format(hourTemplate, startDate).toString();
				String endTimeString = getDateFormatterInstance().format(hourTemplate, endDate).toString();
				
				if(!showDoubleZero)
				{
					// The hour-only pattern here is "ha", so "09:00 AM" becomes "9AM".
					hourTemplate = "ha";
					if(startTimeString.contains(":00"))
						startTimeString = getDateFormatterInstance().format(hourTemplate, startDate).toString();
					
					if(endTimeString.contains(":00"))
						endTimeString = getDateFormatterInstance().format(hourTemplate, endDate).toString();
				}
				
				// With the default templates this gives, for example, "Dec 25 10:00 AM - 06:00
				// PM".
				this.time = holidayDateFormatted + " " + startTimeString + " - " + endTimeString;
				this.hourAndMin = startTimeString + " - " + endTimeString;
				this.date = holidayDateFormatted;
				this.timeWithoutDate = startTimeString + " - " + endTimeString;
			}
		}
	}
	
	/**
	 * Result of getTodaysHour. time stays null when nothing matched or an error occurred. isClosed
	 * is set only by a closed holiday; a closed weekday appears as time "CLOSED" instead.
	 */
	public class TodaysHour
	{
		public boolean isClosed = false;
		public String time;
		
		public TodaysHour(){}
		
		public TodaysHour(boolean isClosed, String time)
		{
			this.isClosed = isClosed;
			this.time = time;
		}
	}
	
	/**
	 * Holidays take precedence over the weekly row. hourTemplate applies only to the weekly hours
	 * of store 0; holiday times always use the default templates through getHolidayHours().
	 * Example: on a Monday with no holiday, todaysDay is 2, daysWeek[1] is "Monday", and that
	 * row's time is returned.
	 */
	public TodaysHour getTodaysHour(String hourTemplate)
	{
		TodaysHour todaysHour = new TodaysHour();
		try 
		{
			ArrayList<HolidayHour> holidayHourAL = getHolidayHours();
			
			Calendar today = Calendar.getInstance();
			int todaysMonth = today.get(Calendar.MONTH);
			int todaysDate = today.get(Calendar.DATE);
			
			int todaysDay = today.get(Calendar.DAY_OF_WEEK);
			
			for (int i = 0; i < holidayHourAL.size(); i++) 
			{
				long timeInMillis = holidayHourAL.get(i).holidayDateInMillis;
				Calendar holidayCal = Calendar.getInstance();
				holidayCal.setTimeInMillis(timeInMillis);
				
				int holidayMonth = holidayCal.get(Calendar.MONTH);
				int holidayDate = holidayCal.get(Calendar.DATE);
				
				// getHolidayHours has already moved every recurring holiday into the current year. A
				// matching holiday overrides the weekly hours, and a closed one returns with time
				// left null.
				if(today.get(Calendar.YEAR) == holidayCal.get(Calendar.YEAR) && todaysMonth == holidayMonth && todaysDate == holidayDate)
				{
					if(holidayHourAL.get(i).isClosed)
					{
						todaysHour.isClosed = true;
						return todaysHour;
					}
					else
					{
						todaysHour.time = holidayHourAL.get(i).timeWithoutDate;
						return todaysHour;
					}
						
				}				
			}
			// DAY_OF_WEEK starts at 1 (Sunday), daysWeek at index 0 (Sunday). A day with no row
			// leaves time null.
			for (MallHour mallHour : getMallHours(0, hourTemplate, true))
				if (mallHour.day.equals(daysWeek[todaysDay - 1]))
					todaysHour.time = mallHour.time;
		} 
		catch (Exception e) 
		{
			// Any failure leaves time null.
			e.printStackTrace();
			Log.e(TAG, "getTodaysHour error : "+e);
		}
		
		return todaysHour;
	}
	
	/**
	 * ArrayList of MallHour from Sunday to Saturday
	 * @return
	 */
	public ArrayList<MallHour> getMallHours(int storeID)
	{
		// Uses the default "hh:mm a" template and keeps ":00" minutes.
		return getMallHours(storeID, hoursTimeTemplate, true);
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		// Both collections are replaced and registered with the superclass before parsing, so a
		// string that is not a JSON array leaves them empty.
		mHours = new HashMap<Integer, HashMap<String,Object>>();
		mHourID = new ArrayList<Integer>();
		
		super.setHashMap(mHours,mHourID);
		
		JSONArray hoursArray;
		try {
			hoursArray = new JSONArray(JSONstring);
			
			for(int i = 0; i<hoursArray.length() ; i++)
			{
				JSONObject hour = hoursArray.optJSONObject(i);
				HashMap<String,Object> hourDetail = new HashMap<String, Object>();
		
				// Missing keys default to 0, false or "", so a row without an id is stored under
				// id 0.
				hourDetail.put("id", hour.optInt("id", 0));
				hourDetail.put("day_of_week", hour.optInt("day_of_week", 0));
				hourDetail.put("store_id", hour.optInt("store_id", 0));
				hourDetail.put("is_closed", hour.optBoolean("is_closed", false));
				hourDetail.put("open_time", hour.optString("open_time", ""));
				hourDetail.put("close_time", hour.optString("close_time", ""));
				hourDetail.put("is_holiday", hour.optBoolean("is_holiday", false));
				hourDetail.put("holiday_date", hour.optString("holiday_date", ""));
				hourDetail.put("holiday_name", hour.optString("holiday_name", ""));
				hourDetail.put("is_holiday_recurring_every_year", hour.optBoolean("is_holiday_recurring_every_year", false));
				hourDetail.put("created_at", hour.optString("created_at", ""));
				hourDetail.put("updated_at", hour.optString("updated_at", ""));
				hourDetail.put("slug", hour.optString("slug", ""));
				hourDetail.put("holiday_name_2", hour.optString("holiday_name_2", ""));
				
				// A repeated id replaces the details stored for the earlier row.
				mHours.put(hour.optInt("id",0), hourDetail);
				Util.addIfNotExist(mHourID,hour.optInt("id",0));
			}
		}
		catch (JSONException e) 
		{
			Log.e("error", "parse error in HourManager: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Default hour pattern, e.g. "09:00 AM".
	 */
	public static final String hoursTimeTemplate = "hh:mm a";
	/**
	 * Default holiday date pattern, e.g. "Dec 25".
	 */
	public static final String holidayHoursTimeTemplate = "LLL d";
	
	/**
	 * ArrayList of MallHour from Sunday to Saturday
	 * @param hourTemplate hour format template
	 * @return ArrayList of MallHour
	 */
	public ArrayList<MallHour> getMallHours(int storeID, String hourTemplate, boolean showDoubleZero)
	{
		// Builds the week Sunday first. For each day 0 to 6 it scans mHourID in order, skips
		// holiday rows, and takes the first row with that day_of_week and store_id. A day with no
		// such row is left out, so the list can be shorter than seven. Any exception, including
		// mHourID still being null, returns null.
		ArrayList<MallHour> tempMallhours = null;
		try
		{
			tempMallhours = new ArrayList<MallHour>();
			
			for(int i = 0 ; i<7;i++)
			{
				for(int j =0;j<mHourID.size();j++)
				{
					int id = mHourID.get(j);
					
					int dayOfWeek = getInt(id, "day_of_week");
					int store_id = getInt(id, "store_id");
					boolean holidayStatus = getBoolean(id, "is_holiday");
					boolean isClosed = getBoolean(id, "is_closed");
		
					if (holidayStatus)
					{
						continue;
					}
					else if (dayOfWeek == i && store_id== storeID)
					{
						// Closed rows keep "0" so MallHour shows CLOSED; their open_time and
						// close_time are not read.
						String openTime = "0";
						String closeTime = "0";
						if(!isClosed)
						{
							openTime = getString(id, "open_time");
							closeTime = getString(id, "close_time");
						}
						
						tempMallhours.add(new MallHour(daysWeek[i],openTime,closeTime,hourTemplate, showDoubleZero));
						// Only the first matching row per day counts; later duplicates are
						// ignored.
						break;
					}
					
				}
			}
		}
		catch(Exception e)
		{
			tempMallhours = null;
		}
		return tempMallhours;
	}
	
	public ArrayList<HolidayHour> getHolidayHours()
	{
		return getHolidayHours(hoursTimeTemplate, holidayHoursTimeTemplate, true);
	}
	
	public ArrayList<HolidayHour> getHolidayHours(String hourtemplate, String dateTemplate, boolean showDoubleZero)
	{
		// Builds one HolidayHour per holiday row, in mHourID order and unsorted, ignoring weekly
		// rows. Closed holidays pass "0" as their times. Any exception returns null for the whole
		// list: an unparsable holiday_date, for example, leaves getHoliday null, and setTime then
		// throws.
		ArrayList<HolidayHour> tempHolidayHours = null;
		
		try
		{
			tempHolidayHours = new ArrayList<HolidayHour>();
			
			for(int j =0;j<mHourID.size();j++)
			{
				int id = mHourID.get(j);
				boolean holidayStatus = getBoolean(id, "is_holiday");
				
				if (holidayStatus)
				{
					String holidayName = getString(id, "holiday_name");
					String holidayDate = getString(id, "holiday_date");
					
					// holiday_date is read as year-month-day. A holiday recurring every year is
					// moved into the current year.
					SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd");
					
					Date getHoliday = null;
					try {
						getHoliday = simpDate.parse(holidayDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar holiCal = Calendar.getInstance();
					Calendar getHolidayCal = Calendar.getInstance();
					Calendar getHolidayDateCal = Calendar.getInstance();
					getHolidayDateCal.setTime(getHoliday);
					int holidayYear = getBoolean(id, "is_holiday_recurring_every_year") ? holiCal.get(Calendar.YEAR) : getHolidayDateCal.get(Calendar.YEAR);
					// set with year, month and day leaves the current hour, minute and second in
					// place, so the stored millis are that date at the moment of the call.
					getHolidayCal.set(holidayYear, getHolidayDateCal.get(Calendar.MONTH), getHolidayDateCal.get(Calendar.DATE));
					long getHolidayInMillis = getHolidayCal.getTimeInMillis();
					
					boolean isClosed = getBoolean(id, "is_closed");
					if(isClosed)
					{
						tempHolidayHours.add(new HolidayHour(holidayName, getHolidayInMillis,"0","0",hourtemplate, dateTemplate, showDoubleZero));
					}
					else
					{
						String openTime = getString(id, "open_time");
						String closeTime = getString(id, "close_time");
						tempHolidayHours.add(new HolidayHour(holidayName, getHolidayInMillis, openTime, closeTime,hourtemplate, dateTemplate, showDoubleZero));
					}
					
				}
			}
		}
		catch(Exception e)
		{
			tempHolidayHours = null;
		}
		return tempHolidayHours;
	}
	
	/**
	 * Sort Holiday Hours by Ascending Order
	 */
	public void sortHolidayHours(ArrayList<HolidayHour> holidaysAL)
	{
		// Sorts the given list in place, earliest holidayDateInMillis first, so the caller's list
		// order changes.
		Collections.sort(holidaysAL, new holidayTimeComparator());
	}
	
	/**
	 * Comparator to sort Holiday Hours
	 */
	public class holidayTimeComparator implements Comparator<HolidayHour> {

		/**
		 * Ascending by holidayDateInMillis: returns 1 when the left holiday is later, 0 when the
		 * two are equal, and -1 when the left is earlier.
		 */
		@Override
		public int compare(HolidayHour leftHoliday, HolidayHour rightHoliday) {
			
			if (rightHoliday.holidayDateInMillis < leftHoliday.holidayDateInMillis) {
                return 1;
            }
            if (rightHoliday.holidayDateInMillis == leftHoliday.holidayDateInMillis) {
                return 0;
            }
            return -1;
		}
		
	}
	
	/**
	 * Splits HolidayHours into Open and Closed
	 */
	public void splitHolidayHourIntoClosedAndOpened(ArrayList<HolidayHour> holidayMallOpenAL,ArrayList<HolidayHour> holidayMallClosedAL, String hourtemplate, String dateTemplate, boolean showDoubleZero)
	{
		// Routes each holiday by the word CLOSED in time, which only closed holidays contain. A
		// null list from getHolidayHours adds nothing, and the two output lists are appended to,
		// never cleared.
		ArrayList<HolidayHour> holidayAL = getHolidayHours(hourtemplate, dateTemplate, showDoubleZero);
		
		for(int i = 0 ; holidayAL != null && i<holidayAL.size();i++)
		{
			HolidayHour holidayHour = holidayAL.get(i);
			if(!holidayHour.time.contains("CLOSED"))
			{
				holidayMallOpenAL.add(holidayHour);
			}
			else
			{
				holidayMallClosedAL.add(holidayHour);
			}
		}
	}
	
	/**
	 * Gives Upcoming Holiday Hours
	 * @return
	 */
	public HolidayHour getUpcomingHoliday()
	{
		return getUpcomingHoliday(hoursTimeTemplate, holidayHoursTimeTemplate,true);
	}
	
	public HolidayHour getUpcomingHoliday(String hourtemplate, String dateTemplate, boolean showDoubleZero)
	{
		// Scans the unsorted list for the smallest date later than now. Returns null when no
		// holiday is later, or on any exception such as a null list.
		HolidayHour upComingHoliday = null;
		try
		{
			ArrayList<HolidayHour> holidayAL = getHolidayHours(hourtemplate, dateTemplate, showDoubleZero);
			
			// Get current calendar
			Calendar curCal = Calendar.getInstance();
			// set(year, month, date) below keeps this calendar's own time of day, which is taken
			// just after curCal's.
			Calendar holidayCal = Calendar.getInstance();
			Calendar compareCal = Calendar.getInstance();
			long curTimeInMillis = curCal.getTimeInMillis();
			
			for (int i = 0; i < holidayAL.size(); i++)                          
			{
				compareCal.setTimeInMillis(holidayAL.get(i).holidayDateInMillis);
				// Recurring holidays are compared within the current year only. Ones already past
				// are not moved to next year, so after the last holiday of the year this returns
				// null.
				holidayCal.set(compareCal.get(Calendar.YEAR), compareCal.get(Calendar.MONTH), compareCal.get(Calendar.DATE));
				long holidayTimeInMillis = holidayCal.getTimeInMillis();
		
				if(holidayTimeInMillis > curTimeInMillis)
				{
					if(upComingHoliday != null)
					{
						// A later candidate replaces the current pick only if its date is earlier,
						// so the earliest future holiday wins.
						if(upComingHoliday.holidayDateInMillis > holidayTimeInMillis)
						{
							upComingHoliday = holidayAL.get(i);
						}
					}
					else
					{
						upComingHoliday = holidayAL.get(i);
					}
				}
			}
		}
		catch(Exception e)
		{
			upComingHoliday = null;
		}
		return upComingHoliday;
	}
	
	/**
	 * Returns the last index of the run of MallHour items with the same time, starting at currentGroupIndex
	 * @param timeToCompare
	 * @param mallHourAL
	 * @param currentGroupIndex
	 * @return
	 */
	public int getGroups(String timeToCompare, ArrayList<MallHour> mallHourAL,int currentGroupIndex)
	{
		// Recursively walks forward while time equals timeToCompare. Example: with times [A, A, A,
		// B], getGroups(A, list, 1) matches at index 1 and index 2, stops at B, and returns 2. The
		// caller must keep currentGroupIndex inside the list, because get is called before any
		// bounds check.
		if(timeToCompare.equals(mallHourAL.get(currentGroupIndex).time))
		{
			if((currentGroupIndex+1 <= mallHourAL.size()-1))
			{
				return getGroups(timeToCompare,mallHourAL, currentGroupIndex+1);
			}
			else
			{
				return currentGroupIndex;
			}
		}
		else
		{
			// The entry at currentGroupIndex differs, so the run ended one index earlier. When
			// called with i+1, as getGroupedHours does, a result of i means the next day did not
			// match.
			return currentGroupIndex-1;		
		}
	}
	
	/**
	 * takes ArrayList of MallHour for Sunday to Saturday and returns ArrayList of MallHour, starting on Monday, in which consecutive days with the same time are grouped
	 * @param mallHourAl
	 * @return
	 */
	public ArrayList<MallHour> getGroupedHours(ArrayList<MallHour> mallHourAl)
	{
		// Any size other than seven returns an empty list. The copy is shallow: rotate changes
		// only this list's order, but renaming day below changes the same MallHour objects the
		// caller holds.
		ArrayList<MallHour> mallHourAL = mallHourAl == null ? null : new ArrayList<MallHour>(mallHourAl) ;
		ArrayList<MallHour> groupedHours = new ArrayList<HourManager.MallHour>();
		if(mallHourAl != null)
		{
			if(mallHourAl.size()==7)
			{
				// Moves Sunday from the front to the end, so the order becomes Monday through
				// Saturday, then Sunday.
				Collections.rotate(mallHourAL, -1);
				for(int i = 0; i<mallHourAL.size();i++)
				{
					MallHour mallHour = mallHourAL.get(i);
					
					if(i == mallHourAL.size() -1)
					{
						groupedHours.add(mallHour);
						continue;
					}
					// Only consecutive days merge. Example: Monday to Friday at one time, Saturday
					// at another and Sunday CLOSED. getGroups returns 4 for i=0, giving "Monday to
					// Friday". For i=5 it returns 5, so Saturday stands alone, and Sunday is added
					// as the last entry.
					int currentGroupIndex = getGroups(mallHour.time,mallHourAL,i+1);
					if(i==currentGroupIndex)
					{
						groupedHours.add(mallHour);
					}
					else
					{
						mallHour.day = (mallHour.day + " to "+ mallHourAL.get(currentGroupIndex).day);
						groupedHours.add(mallHour);
					}
					// Jumping to the end of the run lets the loop's i++ start at the first day
					// after it; the check below stops once the run reaches the last entry.
					i = currentGroupIndex;
					
					if(i+1> mallHourAL.size() -1)
					{
						break;
					}
				}
			}
		}
		return groupedHours;
	}
	
	/**
	 * Returns True if Holiday is already grouped
	 * @param holidayName
	 * @param groupedHolidayHours
	 * @return
	 */
	public boolean isHolidayAlreadyGrouped(String holidayName,ArrayList<ArrayList<HolidayHour>> groupedHolidayHours)
	{
		// Compares holidayName only, across every group; a null group list gives false.
		if(groupedHolidayHours != null)
		{
			for(int i = 0 ; i<groupedHolidayHours.size();i++)
			{
				ArrayList<HolidayHour> group = groupedHolidayHours.get(i);
				for(int j = 0; j<group.size();j++)
				{
					HolidayHour holidayHour = group.get(j);
					if(holidayHour.holidayName.equals(holidayName))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * takes ArrayList of HolidayHour and Returns ArrayList of ArrayList<HolidayHour> in which each group has the same holiday time
	 * @param holidayHours ArrayList of HolidayHour
	 * @return returns ArrayList of ArrayList of HolidayHour
	 */
	public ArrayList<ArrayList<HolidayHour>> getGroupedHolidayHours(ArrayList<HolidayHour> holidayHours)
	{
		// Groups by equal hourAndMin across the whole list, not only neighbouring entries, keeping
		// first-appearance order. An entry whose name is already in a group is skipped, so a later
		// holiday sharing a name is not added again. Example: [Christmas CLOSED, New Year CLOSED,
		// July 4 10-6] gives [[Christmas, New Year], [July 4]].
		ArrayList<HolidayHour> holidayHourAL = holidayHours == null ? null : new ArrayList<HourManager.HolidayHour>(holidayHours) ;
		ArrayList<ArrayList<HolidayHour>> groupedHolidayHours = new ArrayList<ArrayList<HolidayHour>>();
		if(holidayHours != null)
		{
			for(int i = 0; i<holidayHourAL.size();i++)
			{
			HolidayHour holidayHour = holidayHourAL.get(i);
			if(!isHolidayAlreadyGrouped(holidayHour.holidayName,groupedHolidayHours))
			{
				if(i == holidayHourAL.size() -1)
				{
					ArrayList<HolidayHour> groupedHoliday = new ArrayList<HourManager.HolidayHour>();
					groupedHoliday.add(holidayHour);
					groupedHolidayHours.add(groupedHoliday);
					continue;
				}
				else
				{
					ArrayList<HolidayHour> groupedHoliday = new ArrayList<HourManager.HolidayHour>();
					groupedHoliday.add(holidayHour);
					for(int j =i+1;j<holidayHourAL.size();j++)
					{
						if(holidayHour.hourAndMin.equals(holidayHourAL.get(j).hourAndMin))
						{
							groupedHoliday.add(holidayHourAL.get(j));
						}
					}
					groupedHolidayHours.add(groupedHoliday);
				}
			}
		}
		}
		return groupedHolidayHours;
	}
	
	/**
	 * Get Current Year
	 * @return returns Current Year
	 */
	public int getCurYear()
	{
		// Uses the device's default calendar and time zone.
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}
}
