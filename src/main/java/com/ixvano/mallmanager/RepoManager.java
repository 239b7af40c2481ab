package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the mall's repos (named image collections, such as "android_map") parsed from
 * JSON, keyed by id. Each record has its "name" and its "repo_images", a list of image records
 * (photo_url...) in JSON order.
 */
public class RepoManager extends MFMallSuperClass implements MFMallInterface {

	private static final RepoManager repoManager = new RepoManager();

	public HashMap<Integer, HashMap<String, Object>> mRepos;
	public ArrayList<Integer> mRepoIDList;

	private RepoManager() { }

	public static synchronized RepoManager getInstance() {
		return repoManager;
	}

	/**
	 * The value under key of the first image of the repo named repoName, or "" if there is none.
	 */
	@SuppressWarnings("unchecked")
	public String getValueFromFirstHashMap(String repoName, String key) {
		for (Integer id : mRepoIDList) {
			ArrayList<HashMap<String, Object>> images = (ArrayList<HashMap<String, Object>>) mRepos.get(id).get("repo_images");
			if (getString(id, "name").equals(repoName) && !images.isEmpty() && images.get(0).get(key) != null)
				return images.get(0).get(key).toString();
		}
		return "";
	}

	@Override
	public void parseJSON(String JSONstring) {
		mRepos = new HashMap<Integer, HashMap<String, Object>>();
		mRepoIDList = new ArrayList<Integer>();
		super.setHashMap(mRepos, mRepoIDList);

		try {
			JSONArray repoArray = new JSONArray(JSONstring);
			for (int i = 0; i < repoArray.length(); i++) {
				JSONObject repo = repoArray.optJSONObject(i);
				HashMap<String, Object> repoDetail = new HashMap<String, Object>();
				repoDetail.put("id", repo.optInt("id", 0));
				repoDetail.put("name", repo.optString("name", ""));

				ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
				JSONArray imageArray = repo.optJSONArray("repo_images");
				for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
					JSONObject image = imageArray.optJSONObject(j);
					HashMap<String, Object> imageDetail = new HashMap<String, Object>();
					imageDetail.put("id", image.optInt("id", 0));
					imageDetail.put("photo_url", image.optString("photo_url", ""));
					images.add(imageDetail);
				}
				repoDetail.put("repo_images", images);

				mRepos.put(repo.optInt("id", 0), repoDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in RepoManager: " + e);
			e.printStackTrace();
		}
		Util.sortHashMap(mRepos, mRepoIDList);
	}
}
