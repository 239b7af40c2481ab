/*
 * Holds junction data as a singleton map from junction id to the parsed JSON object for that
 * junction. parseJSON fills the map through Util.toHashMap and records its keys in mJuncIDList.
 * The lookup methods then read a junction's type, its x/y position and its outgoing connections,
 * logging under RoutingManager's tag when an id is missing. They expect Gson-style values: each
 * junction is a LinkedTreeMap, numbers are Doubles and arrays are ArrayLists.
 */
package com.ixvano.mallmanager;

import android.graphics.Point;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class JunctionManager extends MFMallSuperClass implements MFMallInterface
{
	public HashMap<String, Object> mJunctions;
	public ArrayList<String> mJuncIDList;
	
	private static final JunctionManager junctionManager = new JunctionManager();
	
	private final String JUNCTION_TYPE = "junction_type";
	private final String CONNECTED_TO_JUNCTION = "connected_to_junction";
	
	public static synchronized JunctionManager getInstance()
	{
		return junctionManager;
	}
	
	private JunctionManager()
	{
	}
	
	/**
	 * Returns "" when the id is unknown or the entry fails to cast, and null when the entry exists
	 * but has no junction_type.
	 */
	public String getJunctionType(String vertice) {
		String junctionType = "";
		try {
			if (mJunctions.containsKey(vertice)) {
				LinkedTreeMap<String, Object> hashInsideHash = (LinkedTreeMap<String, Object>) mJunctions.get(vertice);
				junctionType = (String) hashInsideHash.get(JUNCTION_TYPE);  
			} else {
				Log.e(RoutingManager.getInstance().TAG, "getJunctionType error : mJunctions doesn't contain the junction");
			}
		} catch (Exception e){
			e.printStackTrace();
			Log.e(RoutingManager.getInstance().TAG, "error get junction: " + e);
		}
		return junctionType;
	}
	
	/**
	 * Returns (0,0) for an unknown or malformed junction, so callers cannot tell that apart from a
	 * real origin point. The int cast truncates toward zero: x 12.7 becomes 12 and -3.9 becomes
	 * -3.
	 */
	public Point getPoint(String vertice) {
		Point point = new Point(0, 0);
		try{
			if (mJunctions.containsKey(vertice)) {
				LinkedTreeMap<String, Object> hashInsideHash = (LinkedTreeMap<String, Object>) mJunctions.get(vertice);
				double x = (Double) hashInsideHash.get("x");  
				double y = (Double) hashInsideHash.get("y");  
				point.x = (int)x;
				point.y = (int)y;
			}else{
				Log.e(RoutingManager.getInstance().TAG, "getPoint error : mJunctions doesn't contain the junction");
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e(RoutingManager.getInstance().TAG, "error get point for junction: " + e);
		}
		return point;
	}
	
	/**
	 * Works in one direction only: just vertice's connected_to_junction list is searched, so A to
	 * B can be true while B to A is false. Both ids must be in the map, else the result is false.
	 */
	public boolean isConnectedToJunction(String vertice, String nextVertice){
		boolean result = false;
		if (mJunctions.containsKey(vertice) && mJunctions.containsKey(nextVertice)){
			LinkedTreeMap<String, Object> hashInsideHash = (LinkedTreeMap<String, Object>) mJunctions.get(vertice);
			ArrayList<String> connectedToJunction = (ArrayList<String>) hashInsideHash.get(CONNECTED_TO_JUNCTION);
			for (String nextJunction : connectedToJunction){
				if (nextJunction.equals(nextVertice)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		mJunctions = new HashMap<String, Object>();
		mJuncIDList = new ArrayList<String>();
		try {
			// If toHashMap throws, mJunctions stays the empty map created above and the ID list
			// stays empty. Otherwise the IDs follow the returned map's key order.
			mJunctions = Util.toHashMap(JSONstring);
			for (String key : mJunctions.keySet()){
				mJuncIDList.add(key);
			}
		} catch (Exception e) {
			Log.e("error", "parse error in FashionManager: " + e);
			e.printStackTrace();
		}
	}
	
}
