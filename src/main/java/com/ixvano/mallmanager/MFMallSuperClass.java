/*
 * Base for managers that keep records as an id-to-field map plus an ordered id list, which a
 * subclass registers through setHashMap along with optional key names. Typed getters cast a
 * record's field and return a default, logging the error, when the record is missing or the type
 * is wrong. Comparators sort id lists by a long date field or by store name. Store lookups go
 * through StoreManager, using the record's KEY_ABLE_ID field as the store id. Website helpers pick
 * between alt_url, website and a slug fallback.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MFMallSuperClass {
	private static final String TAG = "MFMallSuperClass";
	
	/**
	 * These are assigned only by setHashMap. While they are null, getHM and getHMList return new
	 * empty collections.
	 */
	public HashMap<Integer,HashMap<String,Object>> mHm;
	public ArrayList<Integer> mHmList;
	
	/**
	 * KEY_ABLE_ID names the record field that holds a store id. When it is empty, getStoreName and
	 * getStoreNumber use the record id itself as the store id, and
	 * getStoreLogoImageURLFromKeyableID treats the record as having no store.
	 */
	public String KEY_ABLE_ID = "";
	public String KEY_IMAGE_URL = "";
	public String KEY_NAME = "name";
	public String KEY_WEBSITE_PRESET = "";
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	private final String KEY_WEBSITE = "website";
	
	/**
	 * Each longer overload also sets more key names. Keys that an overload does not take keep
	 * their current values.
	 */
	public void setHashMap(	HashMap hm, ArrayList hmList)
	{
		mHm = hm;
		mHmList = hmList;
	}
	
	public void setHashMap(	HashMap hm, ArrayList hmList, String key_able_id)
	{
		mHm = hm;
		mHmList = hmList;
		KEY_ABLE_ID = key_able_id;
	}

	public void setHashMap(	HashMap hm, ArrayList hmList, String key_able_id, String key_image_url)
	{
		mHm = hm;
		mHmList = hmList;
		KEY_ABLE_ID = key_able_id;
		KEY_IMAGE_URL = key_image_url;
	}

	public void setHashMap(	HashMap hm, ArrayList hmList, String key_able_id, String key_image_url, String key_website_preset)
	{
		mHm = hm;
		mHmList = hmList;
		KEY_ABLE_ID = key_able_id;
		KEY_IMAGE_URL = key_image_url;
		KEY_WEBSITE_PRESET = key_website_preset;
	}
	
	/**
	 * Reads each record's store id through the key captured at construction, looks up that store's
	 * name, and orders the names ascending without regard to case.
	 */
	public class storeNameComparator implements Comparator<Integer>{

		private String KEY_ABLE_ID;
		
		public storeNameComparator(String keyAbleID)
		{
			KEY_ABLE_ID = keyAbleID;
		}
		
		@Override
		public int compare(Integer o1, Integer o2) {
			Integer promotionableID1 = getInt(o1, KEY_ABLE_ID);
  			Integer promotionableID2 = getInt(o2, KEY_ABLE_ID);
  			String name1 = StoreManager.getInstance().getString(promotionableID1, "name");
  			String name2 = StoreManager.getInstance().getString(promotionableID2, "name");
  			// A record without the able id or a store without a name sorts as an empty name.
  			return (name1 == null ? "" : name1).toLowerCase().compareTo((name2 == null ? "" : name2).toLowerCase());
		}
	}
	
	public void sortArrayListByStores(ArrayList<Integer> IDList)
	{
		if(IDList!=null)
		{
			Collections.sort(IDList, new storeNameComparator(KEY_ABLE_ID));
		}
	}
	
	
	/**
	 * Orders ascending by updated_date_in_long, so smaller values come first. Records lacking the
	 * field read as 0 through getLong and sort to the front.
	 */
	public class updateTimeComparator implements Comparator<Integer>{

		@Override
		public int compare(Integer o1, Integer o2) {
  			return ((getLong(o1, "updated_date_in_long")>getLong(o2, "updated_date_in_long"))? 1 : ((getLong(o1, "updated_date_in_long")==getLong(o2, "updated_date_in_long"))?0:-1));
		}
	}
	
	public void sortArrayListByNewestAddedDates(ArrayList<Integer> IDList) {
		if(IDList!=null)
		{
			Collections.sort(IDList, new updateTimeComparator());
		}
	}
	
	/**
	 * Orders ascending by start_date_in_long, with the same treatment of missing fields as 0.
	 */
	public class startTimeComparator implements Comparator<Integer>{
		@Override
		public int compare(Integer o1, Integer o2) {
  			return ((getLong(o1, "start_date_in_long")>getLong(o2, "start_date_in_long"))? 1 : ((getLong(o1, "start_date_in_long")==getLong(o2, "start_date_in_long"))?0:-1));
		}
	}
	
	public class endTimeComparator implements Comparator<Integer>
	{
		@Override
		public int compare(Integer o1, Integer o2) {
  			return ((getLong(o1, "end_date_in_long")>getLong(o2, "end_date_in_long"))? 1 : ((getLong(o1, "end_date_in_long")==getLong(o2, "end_date_in_long"))?0:-1));
		}
	}
	
	/**
	 * Ascending end dates put the earliest end first. Records without end_date_in_long read as 0
	 * and come ahead of all dated ones.
	 */
	public void sortArrayListByExpiringSoonDates(ArrayList<Integer> IDList){
		if(IDList!=null)
		{
			Collections.sort(IDList, new endTimeComparator());
		}
	}
	
	public ArrayList<String> getStoreNameList(ArrayList<Integer> mIDList)	{
		return getStoreNameList(mIDList, "");
	}
	/**
	 * Produces one name per id, in list order. An id whose store has no name gets defaultName,
	 * because getStoreName(ID) falls back to "". The list must not be null.
	 */
	public ArrayList<String> getStoreNameList(ArrayList<Integer> mIDList, String defaultName)	{	
		ArrayList<String> storeNameList = new ArrayList<String>();
		for(int ID: mIDList)
			{
			String storeName = getStoreName(ID);
			if(storeName.equals(""))
				storeName = defaultName;
			storeNameList.add(storeName);
			}
		return storeNameList;
	}
	
	public HashMap<Integer,HashMap<String,Object>> getHM(){
		if(mHm==null)
			return new HashMap<Integer,HashMap<String,Object>> ();
		return mHm;
	}
	public ArrayList<Integer> getHMList(){
		if(mHmList==null)
			return new ArrayList<Integer>();
		return mHmList;
	}
	
	/**
	 * Returns "" when the record is missing or the value is not a String. An absent key gives
	 * null, because casting null succeeds.
	 */
	public String getString(Integer ID, String key){
		String value = "";
		try{
			value = (String) mHm.get(ID).get(key);
		} catch (Exception e){
			Log.e(TAG, "getString "+e );
		}
		return value;
	}
	
	/**
	 * Returns the first id, in list order, whose name starts with the given text regardless of
	 * case: "mac" matches "Macys". Returns 0 when nothing matches, so 0 also means not found.
	 */
	public int getIDWithThisName(String name){
		for(int ID:getHMList())
			if(getString(ID, "name") != null && getString(ID, "name").toLowerCase().startsWith(name.toLowerCase()))return ID;
		return 0;
	}
	
	
	public String getDescription(Integer ID){
		String value = "";
		try{
			value = (String) mHm.get(ID).get("description");
		} catch (Exception e){
			Log.e(TAG, "getDescription "+e );
		}
		return value;
	}
	
	public String getTitle(Integer ID){
		String value = "";
		try{
			value = (String) mHm.get(ID).get(KEY_NAME);
		} catch (Exception e){
			Log.e(TAG, "getImageURL "+e );
		}
		return value;
	}	
	
	public String getStoreLogoImageURLFromKeyableID(Integer ID){
		String value = "http://";
		try{
			int storeID = (KEY_ABLE_ID.equals("")?0 : getInt(ID, KEY_ABLE_ID));
			if(storeID!=0)
			{
			   value = StoreManager.getInstance().getStoreImageUrl(storeID);
			}
		} catch (Exception e){
			Log.e(TAG, "getStoreLogoImageURLFromKeyableID "+e );
		}
		return value;
	}
	
	
	public String getImageURL(Integer ID){
		String value = "http://";
		try{
			value = (String) mHm.get(ID).get(KEY_IMAGE_URL);
		} catch (Exception e){
			Log.e(TAG, "getImageURL "+e );
		}
		if(value==null || value.equals(""))value = "http://";
		return value;
	}
	
	/**
	 * Returns 0 when the record is missing or holds another type, but null when the key is absent.
	 * A caller that unboxes that null into an int will throw.
	 */
	public Integer getInt(Integer ID, String key){
		Integer value = 0;
		try{
			value = (Integer) mHm.get(ID).get(key);
		} catch (Exception e){
			Log.e(TAG, "getInt "+e );
		}
		return value;
	}
	
	public Double getDouble(Integer ID, String key){
		Double value = 0.0;
		try{
			value = (Double) mHm.get(ID).get(key);
		} catch (Exception e){
			Log.e(TAG, "getInt "+e );
		}
		return value;
	}
	
	public Float getFloat(Integer ID, String key){
		Float value = 0.0f;
		try{
			value = (Float) mHm.get(ID).get(key);
		} catch (Exception e){
			Log.e(TAG, "getInt "+e );
		}
		return value;
	}
	
	public ArrayList<Integer> getArrayListFromArray(Integer ID, String key){
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		try
		{
			int storesArray[] = getIntArray(ID, key);
			for(int i:storesArray)
				arrayList.add(i);
		} catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "getArrayListFromArray "+e);
		}
		return arrayList;
	}
	
	/**
	 * An absent key yields null. getArrayListFromArray then throws on the null while looping,
	 * catches it, and returns an empty list.
	 */
	public int[]  getIntArray(Integer ID, String key){
		int[] value = new int[0];
		try{
			value = (int[]) mHm.get(ID).get(key);
		} catch(Exception e){
			Log.e(TAG, "getIntArray "+e);
		}
		return value;
	}
	
	/**
	 * The value goes into a primitive local, so an absent key throws while unboxing and the result
	 * falls back to false rather than null.
	 */
	public Boolean  getBoolean(Integer ID, String key){
		boolean value = false;
		try{
			value = (Boolean) mHm.get(ID).get(key);
		} catch(Exception e) {
			Log.e(TAG, "getBoolean "+e);
		}
		return value;
	}
	
	/**
	 * An absent key or a missing record gives 0. The date comparators rely on this 0 to order
	 * undated records.
	 */
	public long getLong( Integer ID, String key ) {
		long value = 0;
		try{
			value = (Long)mHm.get(ID).get(key);
		} catch(Exception e){
			Log.e(TAG, "getLong "+e);
		}
		return value;
	}
	
	/**
	 * Reads the job record from JobManager rather than from this manager's map. The preset text is
	 * returned only if that call throws.
	 */
	public String getJobType(int ID)
	{
		String jobType = "Part Time/Full Time";
		try
		{
			jobType = JobManager.getInstance().getString(ID, "job_type");
		} catch(Exception e)
		{
			Log.e(TAG, "getJobType "+e);
		}
		return jobType;
	}
	
	public String getStoreName(int ID){
		return getStoreName(ID, "");
	}

	//Gets the store name from an id
	public String getStoreName(int ID, String defaultName)
	{
		try
		{
			int ableID = ( KEY_ABLE_ID.equals("")? ID : getInt(ID, KEY_ABLE_ID));
			String storeName = StoreManager.getInstance().getString(ableID,"name");
			if(!storeName.equals(""))
				defaultName = storeName;
		} catch(Exception e)
		{
			Log.e(TAG,"getStoreName "+e);
		}
		return defaultName;
	}
	
	/**
	 * Passes on whatever StoreManager returns, which may be null, and returns "" only when the
	 * lookup throws.
	 */
	public String getStoreNumber(int ID)
	{
		try
		{
			int ableID = ( KEY_ABLE_ID.equals("")? ID : getInt(ID, KEY_ABLE_ID));
			return StoreManager.getInstance().getString(ableID, "phone");
		} catch(Exception e)
		{
			Log.e(TAG,"getStoreNumber "+e);
		}
		return "";
	}

	// Gets the store id
	public int getStoreId(int promoID){
		int storeID = 0;
		try{
			int ableID = getInt(promoID, KEY_ABLE_ID);
			 storeID = StoreManager.getInstance().getInt(ableID, "id");
		}catch(Exception e){
			storeID = 0;
			Log.e(TAG,"getStoreId "+e);
		}
		return storeID;
	}

	//Builds the website link
	public String getWebsite(int promoID, String mallWebsitePreset) {
		String websiteString = "http://";
		try {
			if( promoID != 0) {
				String altString = getString(promoID, KEY_ALT_URL);
				String website = getString(promoID, KEY_WEBSITE);
				String slug = getString(promoID, KEY_SLUG);
				if(altString!=null && !altString.equals("") && !altString.equals("null"))
				{
					if(!altString.contains("http://") && !altString.contains("https://"))
						altString = "http://"+altString;
					websiteString = altString;
				} 
				else if(website!=null && !website.equals("") && !website.equals("null"))
				{
					if(!website.contains("http://") && !website.contains("https://"))
						website = "http://"+website;
					websiteString = website;
				} else if(slug!=null && !slug.equals("null")) {
					//Falls back to the mall website preset followed by the slug
					websiteString = mallWebsitePreset + KEY_WEBSITE_PRESET + slug;
					
				}
			}
				
		} catch(Exception e) {
			Log.e(TAG,"getWebsite");
		}
		
		return websiteString;
	}
	
	/**
	 * Applies the same three checks as getWebsite. Because getString returns "" for a missing
	 * record, the empty slug passes, so any nonzero id gives true.
	 */
	public boolean isWebsiteAvailable(int storeID) {
		boolean websiteAvailable = false;
		try {
			if( storeID != 0) {
				String altString = getString(storeID, KEY_ALT_URL);
				String website = getString(storeID, KEY_WEBSITE);
				String slug = getString(storeID, KEY_SLUG);
				if(altString!=null && !altString.equals("") && !altString.equals("null"))
				{
					websiteAvailable = true;
				} else if(website!=null && !website.equals("") && !website.equals("null"))
				{
					websiteAvailable = true;
				} else if(slug!=null && !slug.equals("null")) {
					websiteAvailable = true;
				}
			}
				
		} catch(Exception e) {
			Log.e(TAG,"isWebsiteAvailable "+e);
		}
		
		return websiteAvailable;
	}
	
}
