package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the store categories parsed from JSON, keyed by id. The counts are taken when
 * asked, since the stores, promotions and jobs they count are parsed after the categories.
 */
public class CategoryManager extends MFMallSuperClass implements MFMallInterface {

	private static final CategoryManager categoryManager = new CategoryManager();

	public HashMap<Integer, HashMap<String, Object>> mCategories;
	public ArrayList<Integer> mCategoryIDList;

	private CategoryManager() { }

	public static synchronized CategoryManager getInstance() {
		return categoryManager;
	}

	/**
	 * The stores of this category that the store data holds.
	 */
	public int getNumberOfStoreUnderThisCategory(int categoryID) {
		int count = 0;
		StoreManager storeManager = StoreManager.getInstance();
		for (int storeID : getIntArray(categoryID, "store_ids")) {
			if (storeManager.mStores != null && storeManager.mStores.containsKey(storeID))
				count++;
		}
		return count;
	}

	public int getNumberOfPromotionUnderthisCategory(int categoryID) {
		return countUnderThisCategory(categoryID, "promotions", PromotionManager.getInstance().mPromotions);
	}

	public int getNumberOfJobUnderthisCategory(int categoryID) {
		return countUnderThisCategory(categoryID, "jobs", JobManager.getInstance().mJobs);
	}

	/**
	 * Counts the items that the category's stores list under storeKey and that the items' own
	 * data holds; an item listed by two stores of the category counts once.
	 */
	private int countUnderThisCategory(int categoryID, String storeKey, HashMap<Integer, HashMap<String, Object>> items) {
		ArrayList<Integer> counted = new ArrayList<Integer>();
		for (int storeID : getIntArray(categoryID, "store_ids")) {
			for (int itemID : StoreManager.getInstance().getIntArray(storeID, storeKey)) {
				if (items != null && items.containsKey(itemID))
					Util.addIfNotExist(counted, itemID);
			}
		}
		return counted.size();
	}

	@Override
	public void parseJSON(String JSONstring) {
		mCategories = new HashMap<Integer, HashMap<String, Object>>();
		mCategoryIDList = new ArrayList<Integer>();
		super.setHashMap(mCategories, mCategoryIDList);

		try {
			JSONArray categoryArray = new JSONArray(JSONstring);
			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject category = categoryArray.optJSONObject(i);
				HashMap<String, Object> categoryDetail = new HashMap<String, Object>();
				categoryDetail.put("id", category.optInt("id", 0));
				categoryDetail.put("name", category.optString("name", ""));

				categoryDetail.put("store_ids", Util.toIntArray(category.optJSONArray("store_ids")));

				mCategories.put(category.optInt("id", 0), categoryDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in CategoryManager: " + e);
			e.printStackTrace();
		}
		Util.sortHashMap(mCategories, mCategoryIDList);
	}
}
