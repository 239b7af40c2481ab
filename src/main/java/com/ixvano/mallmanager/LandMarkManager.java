/*
 * Keeps mall landmark records parsed from a JSON array, each stored as a field map keyed by its
 * id, plus an id list that later lookups walk in order. parseJSON must run before the lookups: it
 * replaces both collections and hands them to the superclass through setHashMap, so inherited
 * getters such as getString read the same map. The lookups filter ids by landmark type and find
 * the landmark of a type nearest a point by straight-line distance. A separate fixed table of four
 * parking entries is built by createParkingHashMap and read through Util helpers.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandMarkManager extends MFMallSuperClass implements MFMallInterface{
	
	//singleton pattern, only has one object
	private static final LandMarkManager landMarkManager=new LandMarkManager();
	
	//MAIN DATA STRUCTURE: uses hashmap and arraylist
	public HashMap<Integer,HashMap<String,Object>> mLandMarks;
	public ArrayList<Integer> mLandMarkIDList;
	public HashMap<Integer,HashMap<String,Object>> mLandMarksParking;
	public ArrayList<Integer> mLandMarkIDListParking;

	private LandMarkManager() { }
	public static synchronized LandMarkManager getInstance(){
		return landMarkManager;
	}
	
	/**
	 * The null check makes repeat calls keep the first table. Each call that builds it creates ids
	 * 0 to 3, each with a description and a z_coordinate of 1, and lists the ids in that same
	 * order.
	 */
	public void createParkingHashMap()
	{
		if( mLandMarksParking==null )
		{
			mLandMarksParking = new HashMap<Integer,HashMap<String,Object>>();
			mLandMarkIDListParking = new ArrayList<Integer>();
			HashMap<String,Object> landPark = new HashMap<String,Object>();
		        
			landPark.put("description", "dillard");
			landPark.put("z_coordinate", 1);
		    mLandMarksParking.put(0,landPark); 
		    
		    landPark = new HashMap<String, Object>();
		    landPark.put("description", "macys");
		    landPark.put("z_coordinate",1);
		    mLandMarksParking.put(1,landPark);
		        
		    landPark = new HashMap<String, Object>();
		    landPark.put("description", "neiman");
		    landPark.put("z_coordinate", 1);
		    mLandMarksParking.put(2,landPark);
		    
		    landPark = new HashMap<String, Object>();
		    landPark.put("description", "nordstrom");
		    landPark.put("z_coordinate", 1);
		    mLandMarksParking.put(3,landPark);
		        
		    mLandMarkIDListParking.add(0);
		    mLandMarkIDListParking.add(1);
		    mLandMarkIDListParking.add(2);
		    mLandMarkIDListParking.add(3);
		}
	}
	
	/**
	 * Both parking getters read the table built by createParkingHashMap, so that method has to be
	 * called first.
	 */
	public String getStringForParking(Integer landMarkID, String key){
		return Util.getString(mLandMarksParking, landMarkID, key);
	}
	
	public Integer getIntForParking(Integer landMarkID, String key){
		return Util.getInt(mLandMarksParking, landMarkID, key);
	}
	
	public class ParkingObj{
		
	}
	
	/**
	 * Requires parseJSON to have run, since there is no null check on the list here. Every record
	 * from parseJSON stores a String landmark_type, defaulting to "", so the equals call always
	 * has a value to compare.
	 */
	public ArrayList<Integer> getLandMarkIDWithThisLandMarkType(String landMarkType){
		ArrayList<Integer> landMarkIDList = new ArrayList<Integer>();
		for(int i=0 ; i<mLandMarkIDList.size(); i++)
		{
			if(mLandMarks.get(mLandMarkIDList.get(i)).get("landmark_type").equals(landMarkType))
				landMarkIDList.add(mLandMarkIDList.get(i));
		}
		return landMarkIDList;
	}
	
	/**
	 * Before parseJSON the list is null and this returns false instead of scanning.
	 */
	public boolean doesThisLandMarkTypeExist(String landMarkType){
		if(mLandMarkIDList!=null)
		{
			for(int i=0 ; i<mLandMarkIDList.size(); i++)
			{
				if(mLandMarks.get(mLandMarkIDList.get(i)).get("landmark_type").equals(landMarkType))
					return true;
			}
		} 
		return false;
	}
	
	/**
	 * Linear scan: the first landmark of the type seeds the best distance, and later ones replace
	 * it only when strictly closer, so ties keep the earlier id in list order. From (0,0),
	 * landmarks at (3,4) and (6,8) give 5.0 and 10.0, so the first is kept. Returns null when no
	 * landmark has the type, and an empty map when anything throws, for example when parseJSON has
	 * not run.
	 */
	public HashMap<String,Object> getClosestLandmarkFrom(int x1, int y1, String landmark)
	{	
		HashMap<String,Object> currentClosestLandMark;
		try{
			currentClosestLandMark = null;
			double currentClosestDistance = 0;
			for(int i=0 ; i<mLandMarkIDList.size(); i++)
			{		
				HashMap<String,Object> newLandMark;
				int landMarkID = mLandMarkIDList.get(i);
				if(getString(landMarkID, "landmark_type").equals(landmark))
				{
					newLandMark = mLandMarks.get(landMarkID);
					if(currentClosestLandMark==null)
					{
						currentClosestLandMark = newLandMark;
						int x2 = getXCoordinate(currentClosestLandMark);
						int y2 = getYCoordinate(currentClosestLandMark);
						currentClosestDistance = getDistanceBetweenTwoPoints(x1, y1, x2, y2);
					} else {
						int x3 = getXCoordinate(newLandMark);
						int y3 = getYCoordinate(newLandMark);
						double newDistanceToCompare = getDistanceBetweenTwoPoints(x1, y1, x3, y3);
						if(newDistanceToCompare<currentClosestDistance)
						{
							currentClosestLandMark = newLandMark;
							currentClosestDistance = newDistanceToCompare;
						}
					}
				}
			}
		} catch (Exception e){
			currentClosestLandMark = new HashMap<String, Object>();
		}
		return currentClosestLandMark;
	}
	
	/**
	 * Each squared difference goes through Math.pow and is then truncated to int. From (0,0) to
	 * (3,4): 9 + 16 = 25, and the square root is 5.0.
	 */
	public double getDistanceBetweenTwoPoints(int x1, int y1, int x2, int y2)
	{
		double distanceBetweenTwoPoints = 0;
		try{
			int xDif = (int) Math.pow(x1-x2, 2);
			int yDif = (int) Math.pow(y1-y2, 2);
			distanceBetweenTwoPoints = Math.sqrt(xDif + yDif);
		} catch (Exception e){
			
		}
		return distanceBetweenTwoPoints;
	}
	
	/**
	 * A missing key makes the unboxing of null throw, which is caught, so the result is 0. Records
	 * from parseJSON always hold both coordinates.
	 */
	public int getXCoordinate(HashMap<String, Object> landMark)
	{
		int xCoordinate = 0;
		try{
			xCoordinate = (Integer)landMark.get("x_coordinate");
		} catch (Exception e) {
			
		}
		return xCoordinate;
	}
	
	public int getYCoordinate(HashMap<String, Object> landMark)
	{
		int yCoordinate = 0;
		try{
			yCoordinate = (Integer)landMark.get("y_coordinate");
		} catch (Exception e) {
			
		}
		return yCoordinate;
	}
	
	/**
	 * An absent name casts null without error and so returns null. A value that is not a String is
	 * caught and leaves "".
	 */
	public String getLandMarkName(HashMap<String, Object> landMark)
	{
		String nameString = "";
		try{
			nameString = (String)landMark.get("name");
		} catch (Exception e)
		{
			
		}
		return nameString;
	}
	
	/**
	 * Matches ids through the inherited getString, so it only works after setHashMap has pointed
	 * mHm at mLandMarks. Any exception gives an empty list instead of a partial one.
	 */
	public ArrayList<Integer> getLandMarkIDListForType(String landmark)
	{
		ArrayList<Integer> landmarkList = new ArrayList<Integer>();
		try{
			for(int i=0 ; i<mLandMarkIDList.size(); i++)
			{
				int landMarkID = mLandMarkIDList.get(i);
				if(getString(landMarkID, "landmark_type").equals(landmark))
				{
					landmarkList.add(landMarkID);
				}
			}
		} catch (Exception e)
		{
			landmarkList = new ArrayList<Integer>();
		}
		return landmarkList;
	}
	
	/**
	 * Every array element becomes a map with the same fixed keys, and absent fields default to 0
	 * or "". Records are keyed by their id field, so a duplicate id replaces the earlier record
	 * and a missing id is stored under 0. The loop adds nothing to mLandMarkIDList; both
	 * collections are then given to Util.sortHashMap.
	 */
	@Override
	public void parseJSON(String JSONstring){
		//init the hashmap that will hold landmark objects from JSONarray
		mLandMarks = new HashMap<Integer,HashMap<String,Object>>();
		mLandMarkIDList = new ArrayList<Integer>();
		// This registers the new collections before they are filled, so the superclass holds the
		// same objects that the loop fills.
		super.setHashMap(mLandMarks, mLandMarkIDList);
		
		try {
			JSONArray landMarkArray = new JSONArray( JSONstring );			
			for(int i=0; i<landMarkArray.length(); i++ )
			{				
				JSONObject landMark = landMarkArray.optJSONObject(i);
				HashMap<String, Object>landMarkDetail = new HashMap<String, Object>();
				
				landMarkDetail.put("id", landMark.optInt("id",0));
				landMarkDetail.put("name", landMark.optString("name",""));
				landMarkDetail.put("description", landMark.optString("description",""));

				landMarkDetail.put("landmark_type", landMark.optString("landmark_type",""));

				landMarkDetail.put("x_coordinate", landMark.optInt("x_coordinate",0));
				landMarkDetail.put("y_coordinate", landMark.optInt("y_coordinate",0));
				landMarkDetail.put("z_coordinate", landMark.optInt("z_coordinate",0));
				
				landMarkDetail.put("intersection_x", landMark.optInt("intersection_x",0));
				landMarkDetail.put("intersection_y", landMark.optInt("intersection_y",0));
				landMarkDetail.put("intersection_path_start", landMark.optInt("intersection_path_start",0));
				landMarkDetail.put("intersection_path_end", landMark.optInt("intersection_path_end",0));
				landMarkDetail.put("closest_junction_point", landMark.optInt("closest_junction_point",0));

				landMarkDetail.put("door_x", landMark.optInt("door_x",0));
				landMarkDetail.put("door_y", landMark.optInt("door_y",0));
				
				//put landMarkDetail hashmap into the landmark map, id->landmark detail
				mLandMarks.put(landMark.optInt("id",0),landMarkDetail);
			}
		} catch(JSONException e){
			// A malformed string fails when the JSONArray is built, before the loop, and leaves
			// the map empty. Util.sortHashMap still runs afterwards.
			Log.e("error", "parse error in LandMarkManager: "+e );
			e.printStackTrace();
		}   
		Util.sortHashMap(mLandMarks, mLandMarkIDList);
	} 
	
}
