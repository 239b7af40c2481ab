package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FashionManager extends MFMallSuperClass implements MFMallInterface{

	private static final String TAG = "FashionManager";
	
	private static final FashionManager fashionManager = new FashionManager();
	public HashMap<Integer,HashMap<String,Object>> mFashions; // HashMap for fashions
	public HashMap<String,HashMap<String,Object>> mFashionsByName;
	public ArrayList<Integer> mFashionIDList;		// List for fashion IDs
	public HashMap<Integer,HashMap<String,Object>> mFashionImages; // HashMap for fashion images
	public ArrayList<Integer> mFashionImageIDList;		// List for fashion image IDs
	private final String WEBSITE_PRESET = "/fashions/";
	private final String KEY_FASHION_MOBILE = "Fashion Mobile";
	/**
	 * This is never reset by parseJSON. A payload without a "Fashion Mobile" entry keeps the
	 * previous title.
	 */
	private String mFashionTitle = "";
		
	/*
	 * Prevent clients from using constructor
	 */
	private FashionManager() {}
	
	/**
	 * Instantiate shared FashionManager instance
	 * 
	 * @return the shared FashionManager of the app
	 */ 
	public static synchronized FashionManager getInstance() {
		return fashionManager;
	}
	
	/**
	 * Get fashion title
	 * 
	 * @return title
	 */ 
	public String getFashionTitle()
	{
		return mFashionTitle;
	}
	
	/**
	 * Get image url address of one given fashion image id
	 * 
	 * @param ID	ID of fashion image
	 * @return		Fashion Image URL
	 */
	public String getImageUrl(Integer ID){
		String imageURL = "http://";
		try {
			imageURL = (String) mFashionImages.get(ID).get("photo_url");
		}
		catch (Exception e)
		{
			Log.e(TAG, "getString " +e );
		}
		return imageURL; 
	}
	
	/**
	 * Get image url list of all fashion images
	 * 
	 * @return		An array which containing URLs of fashion images
	 */
	public ArrayList<String> getFashionURL(){
		ArrayList<String> imageURLAL = new ArrayList<String>();
		try {
			// Any failure ends the loop, and the URLs collected up to that point are returned. A
			// null id fails on unboxing.
			for (int ID:mFashionImageIDList)
				imageURLAL.add(mFashionImages.get(ID).get("photo_url").toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, "getString " +e );
		}
		return imageURLAL; 
	}

	@Override
	public void parseJSON(String JSONstring) {
		mFashions = new HashMap<Integer,HashMap<String,Object>>();
		mFashionIDList = new ArrayList<Integer>();
		
		mFashionImages = new HashMap<Integer,HashMap<String,Object>>();
		mFashionImageIDList = new ArrayList<Integer>();
		
		// Empty strings stand in for the able-id and image keys, which fashions do not use.
		super.setHashMap(mFashions, mFashionIDList, "", "", WEBSITE_PRESET);
		
		try
		{
			JSONArray fashionArray = new JSONArray(JSONstring);

			for (int i = 0; i < fashionArray.length(); i++)
			{	
				JSONObject fashion = fashionArray.optJSONObject(i);  // get all properties from fashion
				HashMap<String,Object> fashionDetail = new HashMap<String,Object>();
				fashionDetail.put("id", fashion.optInt("id", 0));
				fashionDetail.put("name", fashion.optString("name", ""));
				fashionDetail.put("description", fashion.optString("description", ""));
				// Only an exact, case-sensitive name match sets the title. With several matches,
				// the last one wins.
				if (fashion.optString("name", "").equals(KEY_FASHION_MOBILE))
				{
					mFashionTitle = fashion.optString("description", "");
				}
				fashionDetail.put("fashion_type", fashion.optString("fashion_type", ""));
				fashionDetail.put("slug", fashion.optString("slug", ""));
				
				// optJSONArray returns null when the key is missing or not an array: such a fashion
				// has no images.
				JSONArray fashionImagesArray = fashion.optJSONArray("fashion_images");
				ArrayList<HashMap<String,Object>> fashionImages = new ArrayList<HashMap<String,Object>>();
				for (int j = 0; fashionImagesArray != null && j < fashionImagesArray.length(); j++)
				{
					HashMap<String,Object> fashionImageDetail = new HashMap<String,Object>();
					JSONObject fashionImagesObject = fashionImagesArray.optJSONObject(j);
					fashionImageDetail.put("id", fashionImagesObject.optInt("id", 0));
					fashionImageDetail.put("caption", fashionImagesObject.optString("caption", ""));
					fashionImageDetail.put("description", fashionImagesObject.optString("description", ""));
					fashionImageDetail.put("fashion_id", fashionImagesObject.optInt("fashion_id", 0));
					fashionImageDetail.put("created_at", fashionImagesObject.optString("created_at", ""));
					fashionImageDetail.put("updated_at", fashionImagesObject.optString("updated_at", ""));
					fashionImageDetail.put("photo_url", fashionImagesObject.optString("photo_url", ""));
					fashionImageDetail.put("photo_updated_at", fashionImagesObject.optString("photo_updated_at", ""));
					
					// Only images of the "Fashion Mobile" fashion reach the image collections. A
					// repeated id appears twice in the list, while the map keeps the last one.
					if (fashion.optString("name", "").equals(KEY_FASHION_MOBILE))
					{
						mFashionImages.put(fashionImagesObject.optInt("id", 0), fashionImageDetail);	// put fashion image to HashMap
						mFashionImageIDList.add(fashionImagesObject.optInt("id", 0));
					}

					fashionImages.add(fashionImageDetail);
				}
				fashionDetail.put("fashion_images", fashionImages);
				mFashions.put(fashion.optInt("id", 0), fashionDetail);	// put fashion to HashMap
			}


		}catch(JSONException e)
		{
			Log.e("error", "parse error in FashionManager: " + e);
			e.printStackTrace();
		}
		// Only the fashion collections go through sortHashMap. The image id list stays in JSON
		// order.
		Util.sortHashMap(mFashions, mFashionIDList);
	}
	
}
