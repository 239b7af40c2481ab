/*
 * Holds the mall's job listings as a singleton. parseJSON turns a JSON array into a map from job
 * id to a map of fields and registers that map and an ID list with the MFMallSuperClass base.
 * sortHashMapByJobType later reorders the ID list by job type and registers it again, and
 * getJobWebsite builds a link for one job from its stored fields through the inherited getString.
 * parseJSON must run first, since the other methods read mJobs and mJobIDList, which start out
 * null.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobManager extends MFMallSuperClass implements MFMallInterface
{
	/**
	 * Maps job id to fields. Each value from parseJSON is a String, an Integer or, for the
	 * *_in_long keys, a Long of epoch milliseconds.
	 */
	public HashMap<Integer, HashMap<String, Object>> mJobs;
	public ArrayList<Integer> mJobIDList;
	
	/**
	 * Parses only the date part; DateFormat.parse reads from the start of the string and ignores
	 * trailing text, so a value with a time after the date still parses.
	 */
	private SimpleDateFormat jobDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	
	private static final JobManager jobManager = new JobManager();
	
	public final String KEY_ABLE_ID = "jobable_id";
	public final String KEY_IMAGE_URL = "job_image_url";
	
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	private final String WEBSITE_PRESET = "/jobs/";
	
	public final String JOB_TYPE_FULL_TIME = "Full Time";
	public final String JOB_TYPE_PART_TIME = "Part Time";
	public final String JOB_TYPE_FULL_AND_PART_TIME = "Part Time/Full Time";
	
	public static synchronized JobManager getInstance()
	{
		return jobManager;
	}
	
	private JobManager()
	{
	}
	
	/**
	 * Keeps the order and length of the given list, so index i of the result is the type of the
	 * i-th ID; getJobType is inherited.
	 */
	public ArrayList<String> getJobTypeList(ArrayList<Integer> mIDList){
		ArrayList<String> jobTypeList = new ArrayList<String>();
		for(int ID : mIDList){
			String jobType = getJobType(ID);
			jobTypeList.add(jobType);
		}
		return jobTypeList;
	}
	
	public void sortHashMapByJobType(){
		ArrayList<Integer> partTimeJobList = new ArrayList<Integer>();
		ArrayList<Integer> fullTimeJobList = new ArrayList<Integer>();
		ArrayList<Integer> partAndFullTimeJobList = new ArrayList<Integer>();
		for(int ID : mJobIDList){
			String jobType = this.getString(ID, "job_type");
			if(jobType.equals(JOB_TYPE_FULL_TIME)){
				fullTimeJobList.add(ID);
			}else if(jobType.equals(JOB_TYPE_PART_TIME)){
				partTimeJobList.add(ID);
			}else if(jobType.equals(JOB_TYPE_FULL_AND_PART_TIME)){
				partAndFullTimeJobList.add(ID);
			}
		}
		// The list is rebuilt in three groups: part time, then full time, then both, each keeping
		// its previous relative order. A job whose job_type matches none of the three strings
		// exactly, case and spacing included, is dropped from the list but stays in mJobs. For
		// example, IDs [5 full, 7 part, 9 both, 4 full] become [7, 5, 4, 9].
		mJobIDList.clear();
		mJobIDList.addAll(partTimeJobList);
		mJobIDList.addAll(fullTimeJobList);
		mJobIDList.addAll(partAndFullTimeJobList);
		// The reordered list is handed to the superclass again so it works with the new order.
		super.setHashMap(mJobs, mJobIDList);
	}
	
	public String getJobWebsite(int jobID, String mallWebsitePreset){
		String url = "http://";
		try{
			if (jobID != 0){
				url = this.getString(jobID, KEY_ALT_URL);			
				String slug = this.getString(jobID, KEY_SLUG);
				// The text "null" is checked as well because optString returns "null" for a JSON
				// null value.
				if (url == null || url.equals("") || url.equals("null")){
					if (slug == null || slug.equals("null")){
						url = "http://";
					} else {
						url = mallWebsitePreset + WEBSITE_PRESET + slug;
					}
				} else {
					if (!url.contains("http://") && !url.contains("https://")){
						url = "http://" + url;
					}
				}
			} else {
				url = "http://";
			}
		} catch (Exception e){
			url = "http://";
		}
		return url;
	}
	
	public class jobTypeComparator implements Comparator<HashMap>{
		/**
		 * Compares job_type case-insensitively. If either map lacks the key, the exception is
		 * swallowed and the pair counts as equal.
		 */
		public int compare(HashMap o1, HashMap o2) {
			int result = 0;
			try {
				result = o1.get("job_type").toString().toLowerCase().compareTo(
						   o2.get("job_type").toString().toLowerCase());
			} catch (Exception e) {
			}
			return result;
		}
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		// A fresh map and list replace any earlier parse. They are registered with the superclass,
		// with the id key, image key and "/jobs/" path, before they are filled.
		mJobs = new HashMap<Integer, HashMap<String, Object>>();
		mJobIDList = new ArrayList<Integer>();
		super.setHashMap(mJobs, mJobIDList, KEY_ABLE_ID, KEY_IMAGE_URL, WEBSITE_PRESET);
		try {
			// If the text is not a JSON array, the catch below leaves the map empty; an error
			// midway keeps the jobs already added.
			JSONArray jobArray = new JSONArray(JSONstring);
			
			for (int i = 0; i < jobArray.length(); i++){
				JSONObject job = jobArray.optJSONObject(i);
				HashMap<String, Object> jobDetail = new HashMap<String, Object>();
				
				jobDetail.put("id", job.optInt("id", 0));
				jobDetail.put("name", job.optString("name", ""));
				jobDetail.put("description", job.optString("description", ""));
				jobDetail.put("rich_description", job.optString("rich_description", ""));
				jobDetail.put("jobable_id", job.optInt("jobable_id", 0));
				jobDetail.put("jobable_type", job.optString("jobable_type", ""));
				jobDetail.put("contact_name", job.optString("contact_name", ""));
				jobDetail.put("contact_email", job.optString("contact_email", ""));
				jobDetail.put("contact_website", job.optString("contact_website", ""));
				jobDetail.put("contact_phone", job.optString("contact_phone", ""));
				jobDetail.put("message", job.optString("message", ""));
				
				jobDetail.put("start_date", job.optString("start_date", ""));
				jobDetail.put("end_date", job.optString("end_date", ""));
				jobDetail.put("job_type", job.optString("job_type", ""));

				//following adds long type of date to jobDetail for date related sorting
				try {
				    // All three dates share one try, so the first unparsable one skips the rest.
				    // An empty end_date, for example, stores start_date_in_long only, and
				    // updated_date_in_long is missing too.
				    jobDetail.put("start_date_in_long", jobDateFormatter.parse(job.optString("start_date", "")).getTime());
				    jobDetail.put("end_date_in_long", jobDateFormatter.parse(job.optString("end_date", "")).getTime());
				    jobDetail.put("updated_date_in_long", jobDateFormatter.parse(job.optString("updated_at", "")).getTime());
				}catch (ParseException e) {
				    e.printStackTrace();
				}
				jobDetail.put("show_on_web_date", job.optString("show_on_web_date", ""));
				
				jobDetail.put("created_at", job.optString("created_at", ""));
				jobDetail.put("updated_at", job.optString("updated_at", ""));
				jobDetail.put("slug", job.optString("slug", ""));

				jobDetail.put("name_2", job.optString("name_2", ""));
				jobDetail.put("description_2", job.optString("description_2", ""));
				jobDetail.put("message_2", job.optString("message_2", ""));

				jobDetail.put("job_type", job.optString("job_type", ""));
				
				jobDetail.put("alt_url", job.optString("alt_url", ""));
				jobDetail.put("job_image_url", job.optString("job_image_url", ""));

				// Keyed by id, with 0 for a missing one, so entries with the same id overwrite
				// each other and the last one wins.
				mJobs.put(job.optInt("id", 0), jobDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in StoreManager: " + e);
			e.printStackTrace();
		}
		
		// Util.sortHashMap receives the filled map and the ID list, which this method has not
		// added to.
		Util.sortHashMap(mJobs, mJobIDList);
	}
}
