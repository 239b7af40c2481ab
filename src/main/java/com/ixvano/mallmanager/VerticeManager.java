/*
 * Keeps a single shared table of vertices keyed by ID, where each vertex is a map holding "x" and
 * "y" doubles, along with a list of the IDs. parseJSON must run first, because it creates both
 * collections. Until then, addVertice does nothing, and getPoint's lookup throws, which is caught.
 */
package com.ixvano.mallmanager;

import android.graphics.Point;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class VerticeManager extends MFMallSuperClass implements MFMallInterface{
	
	private static final VerticeManager verticeManager = new VerticeManager();
	public HashMap <String, Object> mVertices;
	public ArrayList<String> mVerticeIDList;
	
	public static synchronized VerticeManager getInstance(){
			return verticeManager;
		}

	private VerticeManager() {
		
	}
	
	public Point getPoint(String vertice)
	{
		
		// This (0,0) is returned when the vertex is missing or any error occurs.
		Point point = new Point(0,0);
		try
		{
			if (mVertices.containsKey(vertice))
			{
				LinkedTreeMap<String,Object> hashInsideHash = (LinkedTreeMap)mVertices.get(vertice);	
				
				// Values that are not Double throw ClassCastException, which is caught below.
				double x = (Double) hashInsideHash.get("x");
				double y = (Double) hashInsideHash.get("y");
				// The cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
				point.x =(int) x;
				point.y =(int) y;
	        }
			else{
				Log.e(RoutingManager.getInstance().TAG,"getPoint error : mVertices doesn't contain the vertice");
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(RoutingManager.getInstance().TAG,"error get point for vertice: " + e);	
		}
		
		return point;
	}
	
	public void addVertice(String verticeName, double x_coordinate, double y_coordinate)
	{
		try
		{
			if (mVertices != null)
			{
				LinkedTreeMap<String, Object> hashInsideHash = new LinkedTreeMap();
				hashInsideHash.put("x", x_coordinate);
				hashInsideHash.put("y", y_coordinate);
				mVertices.put(verticeName, hashInsideHash);
				// A duplicate name replaces the map entry but is added to the list again.
				mVerticeIDList.add(verticeName);
			}
		}
		catch (Exception e)
		{
			Log.e(RoutingManager.getInstance().TAG,"error adding vertice: " + e);	
			e.printStackTrace();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void parseJSON(String JSONstring) 
	{
		// If toHashMap throws, these empty collections stay in place.
		mVertices = new HashMap<String, Object>();
		mVerticeIDList = new ArrayList<String>();
		
		try
		{	
			mVertices = Util.toHashMap(JSONstring);
			for(String key : mVertices.keySet()) {
				mVerticeIDList.add(key);
			}
		}
		catch(Exception e)
		{
			Log.e("error", "parse error in FashionManager: " +e);	
			e.printStackTrace();
		}
	}
}
