/*
 * Holds the parsed list of mall servers as one detail map per server id, plus two id lists: one
 * for all servers and one for active servers only. parseJSON rebuilds all three from a JSON array
 * on each call and passes the map and full id list to the superclass's setHashMap before filling
 * them. sortArrayListByCloseStore then writes each server's distance from a given location into
 * its map and reorders both lists nearest first through distanceComparator. One shared instance is
 * reached through getInstance.
 */
package com.ixvano.mallmanager;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerListManager extends MFMallSuperClass implements MFMallInterface {
	public final String PROPERTY_NAME = "property_name";
	public final boolean DEFAULT_VALUE_IS_ACTIVE = true;
	public final String KEY_ICON = "app_icon_url";
	public final String KEY_ANDROID_MARKET_URL = "android_market_url";

	/**
	 * Keyed by the server's "id", or 0 when it is missing; a later entry with the same id replaces
	 * the earlier one.
	 */
	public HashMap<Integer,HashMap<String,Object>> mServer;
	public ArrayList<Integer> mServerIDList;
	/**
	 * Ids of servers whose is_active is true or absent; sorted by name after parsing and by
	 * distance after sortArrayListByCloseStore.
	 */
	public ArrayList<Integer> mServerIDListFiltered;
	/**
	 * Set on every call to sortArrayListByCloseStore, including to null.
	 */
	public Location mLastLocation;
	
	// create reference to the server list manager
	private static final ServerListManager serverManager = new ServerListManager();
	
	// Constructor
	private ServerListManager() {
		
	}
	
	// put ourself within thread safe area
	public static synchronized ServerListManager getInstance(){
			return serverManager;
	}
	
	@Override
	public void parseJSON(String JSONstring) {
		// New collections on each call, so servers from an earlier parse never mix in; they are
		// handed to the superclass before any entry is added.
		mServer = new HashMap<Integer,HashMap<String,Object>>();
		mServerIDList = new ArrayList<Integer>();
		mServerIDListFiltered = new ArrayList<Integer>();
		
		super.setHashMap(mServer, mServerIDList, KEY_ABLE_ID);
		
		try {
			// parse SERVER
			JSONArray serverArray = new JSONArray(JSONstring);
			
			for(int i=0;i<serverArray.length();i++) {
				JSONObject server = serverArray.optJSONObject(i);
				
				HashMap<String,Object> serverDetail = new HashMap<String,Object>();
				serverDetail.put("id",server.optInt("id",0));
				serverDetail.put("name",server.optString("name",""));
				serverDetail.put(PROPERTY_NAME,server.optString(PROPERTY_NAME,""));
				serverDetail.put("apiVersion",server.optString("apiVersion",""));
				serverDetail.put("is_active",server.optBoolean("is_active",DEFAULT_VALUE_IS_ACTIVE));
				
				// The literal JSON null comes back from optString as "null" and is stored as 0.0;
				// a missing key gives "0.0", and an unparsable number also falls back to 0.0.
				try {
					if(server.optString("latitude","0.0").equals("null")) {
						serverDetail.put("latitude",0.0);
					} else {
						serverDetail.put("latitude",Double.valueOf(server.optString("latitude","0.0")));
					}
				} catch (NumberFormatException e) {
					serverDetail.put("latitude",0.0);
				}
				
				try {
					if(server.optString("longitude","0.0").equals("null")) {
						serverDetail.put("longitude",0.0);
					} else {
						serverDetail.put("longitude",Double.valueOf(server.optString("longitude","0.0")));
					}
				} catch (NumberFormatException e) {
					serverDetail.put("longitude",0.0);
				}
								
				// Placeholder Float so reading "distance" works before any location is known;
				// sortArrayListByCloseStore overwrites it with meters.
				serverDetail.put("distance",0.0f);
				
				mServer.put(server.optInt("id",0),serverDetail);
				
				if(server.optBoolean("is_active",DEFAULT_VALUE_IS_ACTIVE)) {
					Util.addIfNotExist(mServerIDListFiltered, server.optInt("id",0));
				}
				
				//Try to parse out a primary_app JSONObject from the server response JSON string
				try {
					// optString returns an object value as its JSON text, which is parsed again
					// here; a missing key gives "", whose parse throws and lands in the defaults
					// below.
					JSONObject primary_app = new JSONObject(server.optString("primary_app",""));
					if(primary_app != null) {
						serverDetail.put("primary_app_name",primary_app.optString("name",""));
						serverDetail.put(KEY_ANDROID_MARKET_URL,primary_app.optString(KEY_ANDROID_MARKET_URL,""));
						serverDetail.put(KEY_ICON,primary_app.optString(KEY_ICON,""));	
					}
				}
				//If there it is not a valid JSON object, use the down the road defaults
				catch (JSONException e) {					
					serverDetail.put("primary_app_name","");
					serverDetail.put(KEY_ANDROID_MARKET_URL,"");
					serverDetail.put(KEY_ICON,"");						
				}

			}
			
		} catch (JSONException e) {
			
			Log.e("error","parse error in ServerListManager: "+e);
			e.printStackTrace();
		}
		
		// Runs even after a parse error, so the servers read before the failure are still sorted.
		Util.sortHashMap(mServer, mServerIDList);
		Util.sortIDListByName(mServer, mServerIDListFiltered);
	}
	
	
	public void sortArrayListByCloseStore(Location currentLocation) {
		mLastLocation = currentLocation;
		
		// A null location leaves every distance and both orders untouched.
		if( mLastLocation != null ) {
			for(int i = 0; mServerIDList != null && i< mServerIDList.size(); i++) {
				// get distance between current location and server's location
				Location targetLocation = new Location("");
				targetLocation.setLatitude(getDouble(mServerIDList.get(i),"latitude"));
				targetLocation.setLongitude(getDouble(mServerIDList.get(i),"longitude"));
				// Straight-line distance in meters; a server stored with 0.0, 0.0 is measured from
				// that point.
				float distanceBtn = targetLocation.distanceTo(mLastLocation);
				
				mServer.get(mServerIDList.get(i)).put("distance", distanceBtn);

			}
			
			if(mServerIDList!=null) {
				// Ascending distance: comparing 80.0 with 120.5 gives a negative result, so the
				// 80.0 server comes first.
				Collections.sort(mServerIDList, new distanceComparator());
			}
			
			if(mServerIDListFiltered!=null) {
				Collections.sort(mServerIDListFiltered, new distanceComparator());
			}
			
		}
	}
	
	
	/**
	 * Inner class so it reads distances through the manager's getFloat; orders ids by the
	 * "distance" value written in sortArrayListByCloseStore.
	 */
	public class distanceComparator implements Comparator<Integer> {
	    @Override
	    public int compare(Integer a1, Integer a2) {
	    	int result = 0;
	    	try {
	    		// get distance
	    		float distance1 = getFloat(a1,"distance");
		    	float distance2 = getFloat(a2,"distance");
		    	
		    	Double distance1InDoubleType = Double.valueOf(distance1);
		    	Double distance2InDoubleType = Double.valueOf(distance2);
		    	result = distance1InDoubleType.compareTo(distance2InDoubleType);
		    	
	    	} catch(Exception e) {
	    		// catch exception if there's null type
	    		result = 1;
	    		Log.e("ServerListManager","error found");
	    	}
	    	
	    	// return result
	        return result;
	    }
	}

}
