/*
 * Parses a JSON array of mall stores into detail maps indexed both by store id and by retailer id,
 * and answers lookups over them: category names, promotion presence, door position, nearest store
 * to a location, website link, name prefix search and category filters. parseJSON must run before
 * the lookups, since they read mStores and mStoreIDList through the inherited getters. Both maps
 * hold the same detail map objects, so a store reached by retailer id is the same entry as by
 * store id. Category names come from CategoryManager.
 */
package com.ixvano.mallmanager;

import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManager extends MFMallSuperClass implements MFMallInterface{
	private			static final String 	TAG = "StoreManager";
	
	private 		static StoreManager storeManager = new StoreManager();
	
	/**
	 * Keyed by store "id", or 0 when absent; a repeated id keeps only the last store.
	 */
	public 			HashMap<Integer,HashMap<String,Object>> 	mStores;
	/**
	 * Keyed by "retailer_id"; when several stores share a retailer id, the last one parsed wins.
	 */
	public 			HashMap<Integer,HashMap<String,Object>> 	mStoresByRetailerID;
	
	public 			ArrayList<Integer>						mStoreIDList;
	/**
	 * One entry per parsed store in input order, repeats and 0 included; getStoresIDWithRetailerID
	 * only checks it for null.
	 */
	public 			ArrayList<Integer>						mRetailerIDList;
	
	
	/**
	 * Path segment placed between the mall domain and a slug in getStoreWebsite; also handed to
	 * the superclass in parseJSON.
	 */
	private final	String									KEY_WEBSITE_PRESET			= "/stores/";
	private final	String									KEY_WEBSITE					= "website";
	private final	String 									KEY_ALT_URL					= "alt_url";
	private final	String									KEY_SLUG					= "slug";
	
	public			final	String							KEY_IMAGE_URL				= "store_front_url_abs";
	
	// Constructor
	private StoreManager() {
		
	}
	
	// put ourself within thread safe area
	public static synchronized StoreManager getInstance() {
		if (storeManager == null) {
			storeManager = new StoreManager();
		}
		return storeManager;
	}
	
	/**
	 * Joins names in the store's stored category order, e.g. categories [3, 7] named Shoes and
	 * Kids give "Shoes, Kids"; if an exception is thrown part way, the names joined so far are
	 * returned.
	 */
	public String getCategoryNames(int storeID){
		String categoryNames = "";
		try{
			int[] category = getIntArray(storeID, "categories");

			for(int categoryID : category) {
				if( !categoryNames.equals("")) {
					categoryNames = categoryNames + ", ";
				}
				categoryNames = categoryNames + CategoryManager.getInstance().getString(categoryID, "name");
			}
		}catch(Exception e){
			Log.e(TAG, "getCategoryNames "+e);
		}
		return categoryNames;
	}
	
	public boolean isPromoThere(int storeID){
		boolean promoIsThere = false;
		// Id 0 is what parsing stores for a store without an id and what the lookups below return
		// on no match, so it answers false without a lookup.
		if(storeID!=0){
			int[] promotions = getIntArray(storeID, "promotions");
			// Parsing always stores an int array, empty when the store lists no promotions.
			if(promotions.length>0)
				promoIsThere = true;
		}
		return promoIsThere;
	}
	public String getStoreImageUrl(int storeID){
		// Returned unchanged when getImageURL throws.
		String stringToReturn = "http://";
		try {
			stringToReturn = getImageURL(storeID);
		}
		catch (Exception e) {
			// did not find any, return default value
		}
		return stringToReturn;
	}
	
	@Override
	public String getStoreName(int storeID){
		String stringToReturn = "";
		try{
			stringToReturn = getString(storeID, "name");
		}catch(Exception e){
		}
		return stringToReturn;
	}
	
	public Point getPointForStoreDoor(int storeID){
		// Stays at (0, 0) when either door coordinate cannot be read.
		Point point = new Point(0,0);
		try{
			int x = getInt(storeID, "door_x");
			int y = getInt(storeID, "door_y");
			point.x = x;
			point.y = y;
		}catch(Exception e){
			e.printStackTrace();
			Log.e(RoutingManager.getInstance().TAG, "error get point for the store door: "+e);
		}
		return point;
	}
	
	
	/**
	 * distanceFromClosest is an out parameter: its first slot receives the smallest distance found
	 * in meters, or 0 when no store has coordinates, so callers must pass an array of at least one
	 * element; a null location returns before writing to it.
	 */
	public int getClosestStoreFromThisPoint(Location location, int minimumDistance, Float[] distanceFromClosest) {
		int closestStoreID = 0;
		if( location == null) {
			return closestStoreID;
		}
		
		float smallestDistanceInMeters = 0;
		
		try {
			for(int i=0;i<mStoreIDList.size();i++) {
				int targetStoreID = mStoreIDList.get(i);

				double latitude = getDouble(targetStoreID,"latitude");
				double longitude = getDouble(targetStoreID,"longitude");
				
				// Coordinates of exactly 0 are the parse fallback for missing or unparsable
				// values, so those stores are skipped.
				if(latitude!=0 && longitude != 0) {
					// get distance between target point and current location
					Location targetLocation = new Location("");
					targetLocation.setLatitude(latitude);
					targetLocation.setLongitude(longitude);
					float distanceInMeters = targetLocation.distanceTo(location);
					
					// A smallest distance of 0 means none found yet, so the first store with
					// coordinates always becomes the current closest.
					if( smallestDistanceInMeters == 0 || smallestDistanceInMeters > distanceInMeters ) {
						// closer store found
						smallestDistanceInMeters = distanceInMeters;
						closestStoreID =  targetStoreID; 
					}
				}
			}
			
			distanceFromClosest[0] = smallestDistanceInMeters;
			
			// The distance is still reported when the store is too far: a closest store at 150 m
			// with minimumDistance 100 writes 150 to the out slot but returns 0.
			if( smallestDistanceInMeters > minimumDistance) {
				closestStoreID = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			closestStoreID = 0;
			Log.e(TAG,"error in getClosestStoreFromThisPoint"+e);
		}
		
		return closestStoreID;
	}
	
	
	public String getStoreWebsite(int storeID, String mallDomain) {
		String stringToReturn = "http://";
		try {
			if( storeID != 0 ) {
				String altURL = getString(storeID,KEY_ALT_URL);
				String website = getString(storeID,KEY_WEBSITE);
				String slug = getString(storeID,KEY_SLUG);
				
				if( altURL != null && !altURL.equals("") && !altURL.equals("null")) {
					stringToReturn = altURL;
					if( !altURL.contains("http://") && !altURL.contains("https://")) {
						stringToReturn = "http://" + altURL;
					}
				} else if(website != null && !website.equals("") && !website.equals("null")) {
					stringToReturn = website;
					if( !website.contains("http://") && !website.contains("https://")) {
						stringToReturn = "http://" + website;
					}
				} else if(slug != null && !slug.equals("null")) {
					stringToReturn = mallDomain+KEY_WEBSITE_PRESET+slug;
				}
			}
		}
		catch(Exception e) {
			
		}
		return stringToReturn;
	}
	
	public int getStoresIDWithThisName(String keyword) {
		int storeID = 0;
		
		if(mStoreIDList!=null && mStores!= null) {
			for(int i=0;i<mStoreIDList.size();i++) {
				int targetStoreID = mStoreIDList.get(i);
				 // Case-insensitive prefix match on the name; the first hit in mStoreIDList order
				 // wins, and an empty keyword matches the first store.
				 if(getString(targetStoreID, "name").toLowerCase().startsWith(keyword.toLowerCase()) ) {
					return targetStoreID; 
				 }
			}
		}

		return storeID;
	}
	
	public int getStoresIDWithRetailerID(int RetailerID) {
		int ID = 0;
		try {
		if(mRetailerIDList!=null && mStoresByRetailerID!= null) {
			// An unknown retailer id makes get return null, and the resulting exception is caught
			// so 0 is returned.
			ID =  (Integer) mStoresByRetailerID.get(RetailerID).get("id");
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ID;
	}
	
	public ArrayList<Integer> getStoresIDWithThisCategory(String[] sortDiningArray) {
		
		ArrayList<Integer> diningCategoryIdList = new ArrayList<Integer>();
		
		// Names are compared with equals, so matching is exact and case-sensitive; each matching
		// category adds its "id".
		Iterator it = CategoryManager.getInstance().mCategories.entrySet().iterator();
		
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            
            boolean categoryExist = false;
            
            for(int i=0;i<sortDiningArray.length;i++) {
            	if(((HashMap<String, Object>) pairs.getValue()).get("name").equals(sortDiningArray[i])) {
            		categoryExist = true;
            		break;
            	}
            }
            
            if(categoryExist) {
            	diningCategoryIdList.add((Integer) ((HashMap<String, Object>) pairs.getValue()).get("id"));
            }
        }
		
		// If no name matched, the id list is empty and no store is returned.
		return getStoresIDWithThisCategory(diningCategoryIdList);
	}
	
	public ArrayList<Integer> getStoresIDWithThisCategory(ArrayList<Integer> categoryToInclude) {
		ArrayList<Integer> storeIDList = new ArrayList<Integer>();
		
		// loop through all stores
		for( int i = 0; i < mStoreIDList.size(); i++ ) {
			// Parsing stores an int array for every store, possibly empty, so a store with no
			// categories matches nothing.
			int[] storeCategory = (int[]) mStores.get(mStoreIDList.get(i)).get("categories");

			boolean alreadyExist = false;
			
			for(int j=0;j<storeCategory.length;j++) {
				
				for(int k=0;k<categoryToInclude.size();k++) {					
					// Compares by value: the Integer from the list is unboxed against the int.
					if(storeCategory[j] == categoryToInclude.get(k)) {
						alreadyExist = true;
						// One shared category is enough; both loops stop at the first match.
						break;
					}
				}
				
				if(alreadyExist)
					break;
				
			}
			
			// The result keeps mStoreIDList order; e.g. a store with categories [2, 5] is included
			// for [5].
			if(alreadyExist) {
				storeIDList.add(mStoreIDList.get(i));
			}
		}
		
		return storeIDList;
	}
	
	/**
	 * Complement of the list-based getStoresIDWithThisCategory: a store with categories [2, 5] is
	 * left out for [5], and a store with no categories is always kept.
	 */
	public ArrayList<Integer> getStoresIDWithoutThisCategory(ArrayList<Integer> categoryToExcept) {
		ArrayList<Integer> storeIDList = new ArrayList<Integer>();
		
		// loop through all stores
		for( int i = 0; i < mStoreIDList.size(); i++ ) {
			int[] storeCategory = (int[]) mStores.get(mStoreIDList.get(i)).get("categories");

			boolean alreadyExist = false;
			
			for(int j=0;j<storeCategory.length;j++) {
				
				for(int k=0;k<categoryToExcept.size();k++) {					
					if(storeCategory[j] == categoryToExcept.get(k)) {
						alreadyExist = true;
						break;
					}
				}
				
				if(alreadyExist)
					break;
				
			}
			
			if(!alreadyExist) {
				storeIDList.add(mStoreIDList.get(i));
			}
		}
		
		return storeIDList;
	}
	
	//JSON Parser
	@Override
	public void parseJSON(String JSONstring) {
		// All four collections are replaced on each call, so lookups never see a previous parse.
		mStores= new HashMap<Integer,HashMap<String,Object>>();
		mStoresByRetailerID= new HashMap<Integer,HashMap<String,Object>>();
		
		mStoreIDList= new ArrayList<Integer>();
		mRetailerIDList= new ArrayList<Integer>();
		
		// Passes the new, still empty store map and id list to the superclass before they are
		// filled.
		super.setHashMap(mStores, mStoreIDList, "", KEY_IMAGE_URL, KEY_WEBSITE_PRESET);
		
		try {
			// parse STORE
			JSONArray storeArray = new JSONArray(JSONstring);
			
			for(int i=0;i<storeArray.length();i++) {
				JSONObject store = storeArray.optJSONObject(i);
				
				HashMap<String,Object> storeDetail = new HashMap<String,Object>();
				storeDetail.put("id",store.optInt("id",0));
				storeDetail.put("retailer_id",store.optInt("retailer_id",0));
				storeDetail.put("name",store.optString("name",""));
				storeDetail.put("description",store.optString("description",""));
				storeDetail.put("rich_description",store.optString("rich_description",""));
				storeDetail.put("created_at",store.optString("created_at",""));
				storeDetail.put("updated_at",store.optString("updated_at",""));
				storeDetail.put("property_id",store.optInt("property_id",0));
				storeDetail.put("phone",store.optString("phone",""));
				storeDetail.put(KEY_WEBSITE,store.optString(KEY_WEBSITE,""));
				storeDetail.put(KEY_ALT_URL,store.optString(KEY_ALT_URL,""));
				storeDetail.put("store_front_url",store.optString("store_front_url",""));
				storeDetail.put(KEY_IMAGE_URL,store.optString(KEY_IMAGE_URL,""));
				storeDetail.put("store_front_updated_at",store.optString("store_front_updated_at",""));
				storeDetail.put("x_coordinate",store.optInt("x_coordinate",0));
				storeDetail.put("y_coordinate",store.optInt("y_coordinate",0));
				storeDetail.put("z_coordinate",store.optInt("z_coordinate",0));
				
				
				// Added for every store, even one without a retailer id, so 0 and repeats can
				// appear.
				mRetailerIDList.add(store.optInt("retailer_id",0));
				
				try {
					// A JSON null arrives as the text "null" and is stored as 0.0, as are missing
					// and unparsable values; getClosestStoreFromThisPoint treats 0 as no
					// coordinate.
					if(store.optString("latitude","0.0").equals("null")) {
						storeDetail.put("latitude",0.0);
					} else {
						storeDetail.put("latitude",Double.parseDouble(store.optString("latitude","0.0")));
					}
					
				} catch (NumberFormatException e) {
					storeDetail.put("latitude",0.0);
				}
				
				try {
					if(store.optString("longitude","0.0").equals("null")) {
						storeDetail.put("longitude",0.0);
					} else {
						storeDetail.put("longitude",Double.parseDouble(store.optString("longitude","0.0")));
					}
				} catch (NumberFormatException e) {
					storeDetail.put("longitude",0.0);
				}
				
				storeDetail.put(KEY_SLUG,store.optString(KEY_SLUG,""));
				storeDetail.put("name_2",store.optString("name_2",""));
				storeDetail.put("description_2",store.optString("description_2",""));
				storeDetail.put("is_new_store",store.optBoolean("is_new_store",false));
				storeDetail.put("exterior_retailer",store.optBoolean("exterior_retailer",false));
				
				storeDetail.put("intersection_x",store.optInt("intersection_x",0));
				storeDetail.put("intersection_y",store.optInt("intersection_y",0));
				storeDetail.put("intersection_path_start",store.optString("intersection_path_start",""));
				storeDetail.put("intersection_path_end",store.optString("intersection_path_end",""));
				storeDetail.put("closest_junction_point",store.optString("closest_junction_point",""));
				
				storeDetail.put("door_x",store.optInt("door_x",0));
				storeDetail.put("door_y",store.optInt("door_y",0));
				
				
				if(store.optBoolean("exterior_retailer",false)) {
					
				}
				
				storeDetail.put("new_store_open_date",store.optInt("new_store_open_date",0));
				
				JSONArray storeHoursArray = store.optJSONArray("store_hours");
				
				// An absent or non-array value yields an empty array rather than null, which the
				// category and promotion lookups rely on.
				int length_sh = storeHoursArray == null ? 0 : storeHoursArray.length();
				
				int[] storeHours = new int[length_sh];
				for(int j=0;j<length_sh;j++) {
					// optInt gives 0 for an entry that is not a number.
					storeHours[j] = storeHoursArray.optInt(j);
				}
				
				storeDetail.put("store_hours",storeHours);
				
				JSONArray categoriesArray = store.optJSONArray("categories");
				
				int length_c = categoriesArray == null ? 0 : categoriesArray.length();
				
				int[] categories = new int[length_c];
				for(int j=0;j<length_c;j++) {
					categories[j] = categoriesArray.optInt(j);
				}
				
				storeDetail.put("categories",categories);
				
				JSONArray promotionsArray = store.optJSONArray("promotions");
				
				int length_p = promotionsArray == null ? 0 : promotionsArray.length();
				
				int[] promotions = new int[length_p];
				for(int j=0;j<length_p;j++) {
					promotions[j] = promotionsArray.optInt(j);
				}
				
				storeDetail.put("promotions",promotions);
				
				JSONArray jobsArray = store.optJSONArray("jobs");
				
				int length_j = jobsArray == null ? 0 : jobsArray.length();
				
				int[] jobs = new int[length_j];
				for(int j=0;j<length_j;j++) {
					jobs[j] = jobsArray.optInt(j);
				}
				
				storeDetail.put("jobs",jobs);
				
				storeDetail.put("menu",store.optString("menu",""));
				
				JSONArray galleryArray = store.optJSONArray("gallery");
				int length_g = galleryArray == null ? 0 : galleryArray.length();
				
				String[] gallery = new String[length_g];
				for(int j=0;j<length_g;j++) {
					gallery[j] = galleryArray.optString(j);
				}
				
				storeDetail.put("gallery",gallery);
				
				// The same storeDetail object goes into both maps, so a change made through one is
				// seen through the other.
				mStores.put(store.optInt("id",0),storeDetail);
				mStoresByRetailerID.put(store.optInt("retailer_id",0),storeDetail);
				
				
			}
			
		} catch (JSONException e) {
	  
			Log.e("error","parse error in StoreManager: "+e);
			e.printStackTrace();
		}
		
		// Runs even after a parse error, so stores read before the failure are still sorted.
		Util.sortHashMap(mStores, mStoreIDList);
	}
	
	
	
	
	
}
