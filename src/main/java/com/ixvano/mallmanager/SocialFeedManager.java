/*
 * Collects social posts from a JSON object's "social" section into one flat list of detail maps,
 * each tagged with its source type. parseJSON reads the twitter, facebook and blog arrays in that
 * order and passes each to parseArray, which appends to the list. sortArrayList must then be
 * called to order the list newest first through createdTimeComparator. Post times are tried
 * against two formats in turn and stored both as epoch milliseconds and as display text, and
 * getPassedTime turns such milliseconds into a rough age string.
 */
package com.ixvano.mallmanager;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFeedManager implements MFMallInterface{
	public ArrayList<HashMap<String,Object>> mSocialFeeds;
	public final String TYPE_FACEBOOK = "facebook";
	public final String TYPE_TWITTER = "twitter";
	public final String TYPE_BLOG = "blog";
	/**
	 * Tried first on every "created_at"; the English locale lets month and AM/PM text parse the
	 * same on any device language.
	 */
	private SimpleDateFormat 	facebookDateFormatter = new SimpleDateFormat("MM/dd/yyyy, h:mm a",Locale.ENGLISH);
	/**
	 * The Z is quoted as a literal; the time is read in UTC, which the Z marks.
	 */
	private SimpleDateFormat	blogDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	{
		blogDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Output pattern given to DateFormat.format for the created_time_in_format text.
	 */
	private static final String dateTemplate = "MMM d, yyyy, h:mm aa";
	
	private final DateFormat dateFormatter = new DateFormat();
	
	private static final SocialFeedManager socialFeedManager = new SocialFeedManager();
	
	public static synchronized SocialFeedManager getInstance(){
		return socialFeedManager;
	}
	
	
	public void sortArrayList() {
		// Sorts in place; mSocialFeeds stays null until parseJSON has run.
		Collections.sort(mSocialFeeds, new createdTimeComparator());
	}

	public class createdTimeComparator implements Comparator<HashMap<String,Object>> 
	{
	    public int compare(HashMap a1, HashMap a2) {
	    	// Newest first: a larger time in a2 returns 1, putting a2 ahead. Items without a parsed
	    	// time count as the oldest.
	    	long time1 = a1.containsKey("created_time_in_long") ? (Long)a1.get("created_time_in_long") : Long.MIN_VALUE;
	    	long time2 = a2.containsKey("created_time_in_long") ? (Long)a2.get("created_time_in_long") : Long.MIN_VALUE;
	    	return time2 > time1 ? 1 : time2 == time1 ? 0 : -1;
		}
	}
	
	public String getPassedTime( long created_time){
		Date past = new Date(created_time);
		
		// get current time
		Date now = new Date();
		
		// All three units truncate the same span, e.g. 90 minutes gives mins 90, hours 1, days 0,
		// so "1 hours ago" is chosen.
		long mins = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
		long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
		long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());
		
		String timePassedString = "";

		if( days > 0 ) {
			timePassedString = days+" days ago";
		} else if( hours > 0 && hours < 24) {
			timePassedString = hours+" hours ago";
		} else if( mins > 0 && mins < 60) {
			timePassedString = mins+" mins ago";
		}
		
		// Empty when less than a minute has passed or the time lies in the future, since every
		// branch needs a positive count.
		return timePassedString;
	}
	
	@Override
	public void parseJSON(String JSONstring) {
		// Replaced on each call; a missing "social" object throws from getJSONObject, is logged,
		// and leaves this list empty.
		mSocialFeeds = new ArrayList<HashMap<String,Object>>();
		
		try {
			// parse SOCIAL
			JSONObject socialJSON = new JSONObject(JSONstring);
			JSONObject socialObject = socialJSON.getJSONObject("social");
			
			//parse Twitter
			JSONArray twitterArray = socialObject.optJSONArray(TYPE_TWITTER);
			JSONArray facebookArray = socialObject.optJSONArray(TYPE_FACEBOOK);
			JSONArray blogArray = socialObject.optJSONArray(TYPE_BLOG);
			
			// optJSONArray gives null for an absent or non-array list, which parseArray treats as
			// empty.
			parseArray(twitterArray,TYPE_TWITTER);
			parseArray(facebookArray,TYPE_FACEBOOK);
			parseArray(blogArray,TYPE_BLOG);

		} catch (JSONException e) {
			Log.e("error","parse error in HourManager: "+e);
			e.printStackTrace();
		}
	}
	
	public void parseArray(JSONArray array, String type) {
		// A list missing from the feed adds nothing.
		for(int i=0;array != null && i<array.length();i++) {
			JSONObject social = array.optJSONObject(i);
			
			HashMap<String,Object> socialDetail = new HashMap<String, Object>();
			socialDetail.put("username",social.optString("username",""));
			socialDetail.put("text",social.optString("text",""));
			socialDetail.put("link",social.optString("link",""));
			socialDetail.put("hr_picture",social.optString("hr_picture",""));
			socialDetail.put("picture",social.optString("picture",""));
			socialDetail.put("created_at",social.optString("created_at",""));
			
			try {
				// parse throws ParseException when the text does not match from its start, which
				// moves on to the blog format; if both fail, the map just lacks the two time keys.
				long created_time_in_long = facebookDateFormatter.parse(social.optString("created_at","")).getTime();
				socialDetail.put("created_time_in_long", created_time_in_long);
				socialDetail.put("created_time_in_format", (String) dateFormatter.format( dateTemplate, created_time_in_long ));
			} catch (ParseException e) {
				try {
					long created_time_in_long = blogDateFormatter.parse(social.optString("created_at","")).getTime();
					socialDetail.put("created_time_in_long", created_time_in_long);
					socialDetail.put("created_time_in_format", (String) dateFormatter.format( dateTemplate, created_time_in_long ));
				} catch (ParseException f) {
				}
			}
			
			socialDetail.put("created_at_epoch",social.optString("created_at_epoch",""));
			socialDetail.put("type",type);
			
			mSocialFeeds.add(socialDetail);
		}
	}
}
