package com.ixvano.mallmanager;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphManager extends MFMallSuperClass implements MFMallInterface{

	private static final GraphManager graphManager = new GraphManager();
	public HashMap<String, Object> mGraphs; // HashMap for graphs
	public ArrayList<String> mGraphIDList;		// List for graph names
	
	/*
	 * Prevent clients from using constructor
	 */
	private GraphManager() {}
	
	/**
	 * Instantiate shared GraphManager instance
	 * 
	 * @return the shared GraphManager of the app
	 */ 
	public static synchronized GraphManager getInstance() {
		return graphManager;
	}
	
	public void addGraph (String graphName, LinkedTreeMap<String, Object> hashInsideHash)
	{
		try
		{
			// Before the first parseJSON, mGraphs is null, so adding a graph does nothing and
			// reports nothing.
			if (mGraphs != null)
			{
				// The map replaces a graph with the same name, but the list gets the name again,
				// so repeats build up in mGraphIDList.
				mGraphs.put(graphName, hashInsideHash);
				mGraphIDList.add(graphName);
			}
		}
		catch (Exception e){
			// This is logged under RoutingManager's tag, not one of this class.
			Log.e(RoutingManager.getInstance().TAG, "error adding graph: "+e);
			e.printStackTrace();
		}
	}

	@Override
	public void parseJSON(String JSONstring) {
		mGraphs = new HashMap<String, Object>();
		mGraphIDList = new ArrayList<String>();
		
		try
		{
			// This replaces the map made above. If the conversion throws, the empty map and empty
			// list from the start of the call remain.
			mGraphs = Util.toHashMap(JSONstring);	// get all graphs from String
			for (String key:mGraphs.keySet())
				mGraphIDList.add(key);

		}catch(Exception e)
		{
			Log.e("error", "parse error in FashionManager: " + e);
			e.printStackTrace();
		}
	}
	
}
