/*
 * Parses a JSON array of fashion images into a map from image ID to field values, plus a list of
 * IDs. parseJSON replaces both collections on each call and registers the new, still-empty objects
 * with the superclass through setHashMap before filling them.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FashionImageManager extends MFMallSuperClass implements MFMallInterface{

	private static final FashionImageManager fashionImageManager = new FashionImageManager();
	public HashMap<Integer,HashMap<String,Object>> mFashionImages; // HashMap for fashion images
	public ArrayList<Integer> mFashionImageIDList;		// List for fashion image IDs
		
	/*
	 * Prevent clients from using constructor
	 */
	private FashionImageManager() {}
	
	/**
	 * Instantiate shared FashionImageManager instance
	 * 
	 * @return the shared FashionImageManager of the app
	 */ 
	public static synchronized FashionImageManager getInstance() {
		return fashionImageManager;
	}
	
	@Override
	public void parseJSON(String JSONstring) {
		mFashionImages = new HashMap<Integer,HashMap<String,Object>>();
		mFashionImageIDList = new ArrayList<Integer>();
		
		super.setHashMap(mFashionImages, mFashionImageIDList);
	
		try
		{
			// An empty string skips parsing and leaves both collections empty instead of raising a
			// JSONException.
			if (!JSONstring.equals(""))
			{
				JSONArray fashionImageArray = new JSONArray(JSONstring);	// get all fashion images from String
				
				for (int i = 0; i < fashionImageArray.length(); i++)
				{	
					JSONObject fashionImage = fashionImageArray.optJSONObject(i);
					HashMap<String,Object> fashionImageDetail = new HashMap<String,Object>();
					fashionImageDetail.put("id", fashionImage.optInt("id", 0));
					fashionImageDetail.put("caption", fashionImage.optString("caption", ""));
					fashionImageDetail.put("fashion_id", fashionImage.optInt("fashion_id", 0));
					fashionImageDetail.put("created_at", fashionImage.optString("created_at", ""));
					fashionImageDetail.put("updated_at", fashionImage.optString("updated_at", ""));
					fashionImageDetail.put("photo_url", fashionImage.optString("photo_url", ""));
					fashionImageDetail.put("photo_updated_at", fashionImage.optString("photo_updated_at", ""));
					
					mFashionImages.put(fashionImage.optInt("id", 0), fashionImageDetail);	// put fashion image to HashMap
					// A repeated id replaces the earlier map entry, while the list goes through
					// Util.addIfNotExist; no sort is applied after the loop.
					Util.addIfNotExist(mFashionImageIDList, fashionImage.optInt("id", 0));
				}
			}

		}catch(JSONException e)
		{
			// Only the JSONArray constructor can throw here; on failure both collections stay
			// empty.
			Log.e("error", "parse error in FashionImageManager: " + e);
			e.printStackTrace();
		}
	}
	
}
