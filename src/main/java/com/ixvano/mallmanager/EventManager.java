/*
 * Holds the mall's events as a map from event ID to a map of field values, filled by parseJSON
 * from a JSON array string, and builds an event's web address from those stored fields. parseJSON
 * must run before getEventWebsite has data: it replaces mEvents and mEventIDList with new objects,
 * registers them with the superclass through setHashMap, fills the map, then hands both to
 * Util.sortHashMap. getEventWebsite reads fields back through the inherited getString.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManager extends MFMallSuperClass implements MFMallInterface{

	/**
	 * Created eagerly when the class loads, so getInstance always returns this one object and
	 * every caller shares the state set by parseJSON.
	 */
	private static final EventManager eventManager = new EventManager();
	public HashMap<Integer,HashMap<String,Object>> mEvents; // HashMap for events
	/**
	 * Only the leading yyyy-MM-dd part is read, because parse(String) ignores any text after it,
	 * so a value with a time part still yields midnight of that day in the default time zone.
	 */
	private SimpleDateFormat eventDateFormatter=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public ArrayList<Integer> mEventIDList;		// List for events ID
	public final String KEY_ABLE_ID = "eventable_id";	// Key for eventable ID
	private final String KEY_ALT_URL = "alt_url";		// Key for alternative URL
	private final String KEY_SLUG = "slug";				// Key for slug
	private final String WEBSITE_PRESET = "/events/";
	public final String KEY_IMAGE_URL = "event_image_url_abs";
	
	/*
	 * Prevent clients from using constructor
	 */
	private EventManager() {}
	
	/**
	 * Instantiate shared EventManager instance
	 * 
	 * @return the shared EventManager of the app
	 */ 
	public static synchronized EventManager getInstance() {
		return eventManager;
	}
	
	/**
	 * Get website URL from 'alt_url' or 'slug'
	 * 
	 * @param eventID Event ID
	 * @param mallWebsitePreset Address of mall website
	 * @return event website URL
	 */ 
	public String getEventWebsite (int eventID, String mallWebsitePreset)
	{
		// Returned unchanged for ID 0, when neither field yields an address, or when any exception
		// is thrown below.
		String strReturn = "http://";
		
		try
		{
			if( eventID!= 0)
			{
				
				String alt_url = getString(eventID, KEY_ALT_URL);
				String slug = getString(eventID, KEY_SLUG);
				// An empty alt_url or the text "null" counts as missing, and the slug is then
				// joined to the mall website, e.g. preset "M" and slug "sale" give
				// "M/events/sale".
				if (alt_url==null || alt_url.equals("") || alt_url.equals("null"))
				{
					if (slug==null || slug.equals("null"))
					{
						strReturn = "http://";
					}
					else
						strReturn = mallWebsitePreset+WEBSITE_PRESET+slug;
				}
				else
				{
					if (alt_url.contains("http://") || alt_url.contains("https://"))
					{
						strReturn = alt_url;
					}
					else
					{
						strReturn = "http://"+alt_url;
					}
					
				}
					
			}
		}
		catch (Exception e)
		{
			
		}
		return strReturn;
	}

	@Override
	public void parseJSON(String JSONstring) {
		// New objects on each call, so earlier parsed data is dropped and references taken before
		// the call keep the old contents.
		mEvents = new HashMap<Integer,HashMap<String,Object>>();
		mEventIDList = new ArrayList<Integer>();
		
		super.setHashMap(mEvents, mEventIDList, KEY_ABLE_ID, KEY_IMAGE_URL, WEBSITE_PRESET);
	
		try
		{
			JSONArray eventArray = new JSONArray(JSONstring);	// get all events from String

			for (int i = 0; i < eventArray.length(); i++)
			{	
				JSONObject event = eventArray.optJSONObject(i);
				HashMap<String,Object> eventDetail = new HashMap<String,Object>();
				eventDetail.put("id", event.optInt("id", 0));
				eventDetail.put("name", event.optString("name", ""));
				eventDetail.put("description", event.optString("description", ""));
				eventDetail.put("rich_description", event.optString("rich_description", ""));
				eventDetail.put("html", event.optString("html", ""));
				eventDetail.put("eventable_id", event.optInt("eventable_id", 0));
				eventDetail.put("eventable_type", event.optString("eventable_type", ""));
				eventDetail.put("start_date", event.optString("start_date", ""));
				eventDetail.put("end_date", event.optString("end_date", ""));
				
				try {
					// All three conversions share one try, so if start_date is empty or not a
					// date, the ParseException also skips the end and updated values, and the
					// entry is stored without any of them.
					eventDetail.put("start_date_in_long", eventDateFormatter.parse(event.optString("start_date", "")).getTime());
					eventDetail.put("end_date_in_long", eventDateFormatter.parse(event.optString("end_date", "")).getTime());
					eventDetail.put("updated_date_in_long", eventDateFormatter.parse(event.optString("updated_at", "")).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				eventDetail.put("show_on_web_date", event.optString("show_on_web_date", ""));
				eventDetail.put("created_at", event.optString("created_at", ""));
				eventDetail.put("updated_at", event.optString("updated_at", ""));
				eventDetail.put("event_image_url", event.optString("event_image_url", ""));
				eventDetail.put("event_image_url_abs", event.optString("event_image_url_abs", ""));
				eventDetail.put("event_image_updated_at", event.optString("event_image_updated_at", ""));
				eventDetail.put("slug", event.optString("slug", ""));
				eventDetail.put("alt_url", event.optString("alt_url", ""));
				// Keyed by id, which defaults to 0; a later element with the same id replaces the
				// earlier one.
				mEvents.put(event.optInt("id", 0), eventDetail);	// put event to HashMap
			}


		}catch(JSONException e)
		{
			// Only the JSONArray constructor can throw here, since the opt methods return
			// defaults; on a bad string the map stays empty.
			Log.e("error", "parse error in EventManager: " + e);
			e.printStackTrace();
		}
		// Runs even after a parse error; the loop never adds to mEventIDList, which reaches this
		// call empty.
		Util.sortHashMap(mEvents, mEventIDList);
	}
	
}
