package com.ixvano.mallmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Central manager that handles all data manager objects. It refers to all info
 * from {@code JSON URL } and store them from its related manager objects.<br/>
 * <br/>
 * It manages all the download information requests and data parsing.
 * 
 * 
 */
public class DataManager {

	/**
	 * Static Data Manager Instance
	 */
	private static DataManager dataManager = new DataManager();

	/**
	 * Mall Data
	 */
	public String MALL_DATA_URL = "";

	/**
	 * Social Feed data URL
	 */
	public String SOCIAL_FEED_URL = "";

	/**
	 * Offline mode - use if you have no network connection.
	 */
	public String MALL_OFFLINE_MODE_TXT = "";

	/**
	 * Social Feed Offline mode - use if you have no network connection.
	 */
	public String SOCIAL_FEED_OFFLINE_MODE_TXT = "";

	/**
	 * Notifition Offline mode.
	 */
	public String NOTIFICATION_OFFLINE_MODE_TXT = "";

	/**
	 * Server list Offline mode.
	 */
	public String SERVER_LIST_OFFLINE_MODE_TXT = "";

	/**
	 * String Json Data
	 */
	private String mJobJSON = "{}";
	private String mEventJSON = "{}";
	private String mContestJSON = "{}";
	private String mHourJSON = "{}";
	private String mFashionJSON = "{}";
	private String mFashionImageJSON = "{}";
	private String mPromotionJSON = "{}";
	private String mStoreJSON = "{}";
	private String mCategoryJSON = "{}";
	private String mPropertyJSON = "{}";
	private String mSocialLinkJSON = "{}";
	private String mLandMarkJSON = "{}";
	private String mKeywordJSON = "{}";
	private String mRepoJSON = "{}";
	private String miBeaconJSON = "{}";
	private String mEngagementJSON = "{}";
	private String mPOIJSON = "{}";
	private String mVerticesJSON = "{}";
	private String mGraphsJSON = "{}";
	private String mJunctionJSON = "{}";
	private String mServerListJSON = "{}";

	/**
	 * Data Manager Objects
	 */
	public JobManager mJobManager = null;
	public EventManager mEventManager = null;
	public ContestManager mContestManager = null;
	public HourManager mHourManager = null;
	public FashionManager mFashionManager = null;
	public FashionImageManager mFashionImageManager = null;
	public PromotionManager mPromotionManager = null;
	public StoreManager mStoreManager = null;
	public CategoryManager mCategoryManager = null;
	public PropertyManager mPropertyManager = null;
	public SocialLinkManager mSocialLinkManager = null;
	public LandMarkManager mLandMarkManager = null;
	public KeywordManager mKeywordManager = null;
	public UpdateManager mUpdateManager = null;
	public RepoManager mRepoManager = null;
	public LocationManager mLocationManager = null;
	public EngagementManager mEngagementManager = null;
	public ImageManager mImageManager = null;
	public SocialFeedManager mSocialFeedManager = null;
	public POIManager mPOIManager = null;
	public VerticeManager mVerticeManager = null;
	public GraphManager mGraphManager = null;
	public JunctionManager mJunctionManager = null;
	public RoutingManager mRoutingManager = null;
	public ServerListManager mServerListManager = null;
	public static NotificationManager notiMgr = null;
	private static Util mUtil = new Util();
	/**
	 * Static, so it is shared by every user of this class. saveData and getStoredData read it, so
	 * setContext must be called before any init or refresh method.
	 */
	public static Context mContext;

	private Handler mMallDataHandler;
	private Handler mSocialFeedHandler;
	private Handler mUpdateTimeHandler;
	private Handler mServerListHandler;
	public int mallDataDlError = 0;
	public int socialFeedDlErrors = 0;
	public boolean mDataUpdated = false;
	public boolean mDataLoaded = false;
	public boolean mSocialDataUpdated = false;
	public boolean mSocialDataLoaded = false;
	public boolean mSocialDataDownloading = false;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	public GoogleAnalyticsConstants mGoogleAnalyticsConstants = null;
	private DataManagerCallback mDataCallback;

	/**
	 * Get Static instance for {@link DataManager}
	 * 
	 * @return DataManager
	 */
	public static synchronized DataManager getInstance() {
		// The field is created eagerly, so this branch runs only if it is ever set to null.
		// Synchronizing keeps two callers from building separate instances.
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	/**
	 * Set Context
	 * 
	 * @param context
	 *            : {@link Context}
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Gets the static context for {@link DataManager}
	 * 
	 * @return context : {@link Context}
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Initialize Google Analytics AID
	 * 
	 * @param googleAnalyticsTrackingID
	 *            : Google Analytics AID
	 */
	public void initGoogleAnalytics(String googleAnalyticsTrackingID) {
		// Initialize Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(mContext);
		mGaTracker = mGaInstance.newTracker(googleAnalyticsTrackingID);
		mGoogleAnalyticsConstants = GoogleAnalyticsConstants.getInstance();
	}

	/**
	 * Get the MallManager's utility object for common use.
	 * 
	 * @return mUtil
	 */
	public Util getUtil() {
		// Created on first request if the static field is null.
		if (mUtil == null) {
			mUtil = new Util();
		}
		return mUtil;
	}

	/**
	 * Gets called for instant Google Analytics tracking
	 * 
	 * @param category
	 *            Analytics
	 * @param action
	 *            Analytics
	 * @param label
	 *            Analytics
	 * @param contentID
	 *            Analytics
	 */
	public void recordEventWithCategory(String category, String action,
			String label, int contentID) {
		// All tracking calls do nothing until initGoogleAnalytics has created the tracker.
		if (mGaTracker != null) {
			mGaTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category).setAction(action).setLabel(label)
					.setValue(contentID).build());
		}
	}

	/**
	 * Sets the Google Analytics screen name and sends a screen view. The
	 * screen name is added to all later hits until it is replaced.
	 */
	public void recordScreen(String view) {
		// For Google Analytics screen start
		if (mGaTracker != null) {
			// The screen name sticks to the tracker, so later event hits carry it as well.
			mGaTracker.setScreenName(view);
			mGaTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Track a social interaction as a Google Analytics event.
	 */
	public void recordSocial(String social, String action, String url) {
		if (mGaTracker != null) {
			mGaTracker.send(new HitBuilders.EventBuilder().setCategory(social)
					.setAction(action).setLabel(url).build());
		}
	}

	/**
	 * 
	 * @param notificationUrl
	 * @param mallOfflineModeTxtNotification
	 */
	public void initNotificationManager(String notificationUrl,
			String mallOfflineModeTxtNotification) {
		NOTIFICATION_OFFLINE_MODE_TXT = mallOfflineModeTxtNotification;

		// Initialize Manager Objects
		notiMgr = NotificationManager.getInstance();

		// get data from preferences on device if it exists;
		String data = getStoredData(NOTIFICATION_PREF);
		// An empty stored entry falls back to the bundled asset. If opening the asset fails, data
		// stays "{}" and that is what gets parsed.
		if (data.equalsIgnoreCase("{}")) {
			try {
				data = convertStreamToString(mContext.getAssets().open(
						NOTIFICATION_OFFLINE_MODE_TXT));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// sync to Notification Manager
		notiMgr.parseJSON(data);
	}

	/**
	 * Save All notifications into shared preferance
	 */
	public static void saveAllNotifications() {
		JSONObject newJSON = new JSONObject();

		try {
			JSONArray notificationJSONArray = new JSONArray();
			JSONObject newNfJSON;
			// The _id, _created_at, _message and _is_read arrays are read in parallel, so each
			// must hold at least _id.length entries.
			for (int j = 0; j < notiMgr._id.length; ++j) {
				newNfJSON = new JSONObject();
				newNfJSON.put("id", notiMgr._id[j]);
				newNfJSON.put("created_at", notiMgr._created_at[j]);
				newNfJSON.put("message", notiMgr._message[j]);
				newNfJSON.put("is_read", notiMgr._is_read[j]);
				notificationJSONArray.put(newNfJSON);
			}
			newJSON.put("notifications", notificationJSONArray);
		} catch (Exception e) {

		}

		// If building the array throws, the object saved here has no "notifications" key, and the
		// next initNotificationManager loads from the bundled asset instead.
		saveData(NOTIFICATION_PREF, newJSON.toString());
	}

	/**
	 * 
	 * @param socialFeedUrl
	 * @param socialFeedOfflineModeTxt
	 * @param socialFeedHandler
	 */
	public void initSocialLinkManagers(String socialFeedUrl,
			String socialFeedOfflineModeTxt, Handler socialFeedHandler) {
		mSocialFeedHandler = socialFeedHandler;
		SOCIAL_FEED_OFFLINE_MODE_TXT = socialFeedOfflineModeTxt;

		mSocialFeedManager = SocialFeedManager.getInstance();

		try {
			String data = getStoredData(SOCIAL_FEED_DATA);
			if (data.equals("{}")) {
				Message socialFeedMsg = new Message();
				socialFeedMsg.arg1 = socialFeedDlErrors;
			}

			// Cached or bundled feed data is parsed before the download starts, so the feed has
			// content while the request runs.
			mSocialFeedManager.parseJSON(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Assigned before initSocialLinkManager, which reads this field for its request URL.
		SOCIAL_FEED_URL = socialFeedUrl;
		initSocialLinkManager();
	};

	/**
	 * @param mallDataURL
	 * @param mallDataOfflineModeTxt
	 */
	public void initManagersLocally(String mallDataURL,
			String mallDataOfflineModeTxt) {
		MALL_DATA_URL = mallDataURL;
		MALL_OFFLINE_MODE_TXT = mallDataOfflineModeTxt;
		// get all the managers
		mJobManager = JobManager.getInstance();
		mEventManager = EventManager.getInstance();
		mContestManager = ContestManager.getInstance();
		mHourManager = HourManager.getInstance();
		mFashionManager = FashionManager.getInstance();
		mFashionImageManager = FashionImageManager.getInstance();
		mPromotionManager = PromotionManager.getInstance();
		mStoreManager = StoreManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mPropertyManager = PropertyManager.getInstance();
		mSocialLinkManager = SocialLinkManager.getInstance();
		mLandMarkManager = LandMarkManager.getInstance();
		mKeywordManager = KeywordManager.getInstance();
		mRepoManager = RepoManager.getInstance();
		mLocationManager = LocationManager.getInstance();
		mEngagementManager = EngagementManager.getInstance();
		mPOIManager = POIManager.getInstance();
		mVerticeManager = VerticeManager.getInstance();
		mGraphManager = GraphManager.getInstance();
		mJunctionManager = JunctionManager.getInstance();
		mRoutingManager = RoutingManager.getInstance();

		try {
			// Stored mall data is keyed by the URL itself, so this read only finds data saved by
			// an earlier download from the same MALL_DATA_URL.
			String data = getStoredData(MALL_DATA_URL);

			// If there is no data on the device(this would only happen if the
			// app opens for the first time)
			if (data.equals("{}"))
				data = convertStreamToString(mContext.getAssets().open(
						MALL_OFFLINE_MODE_TXT));

			if (data != null || !data.equals("{}")) {
				parseMallData(data);
				createManager();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDataLoadCallback(DataManagerCallback dataManagerCallback) {
		mDataCallback = dataManagerCallback;
	}

	/**
	 * @param serverListURL
	 * @param offlineModeTxt
	 * @param handler
	 */
	public void initServerList(String serverListURL, String offlineModeTxt,
			Handler handler) {
		mServerListHandler = handler;
		SERVER_LIST_OFFLINE_MODE_TXT = offlineModeTxt;
		// get all the managers
		mServerListManager = ServerListManager.getInstance();

		try {
			String data = getStoredData(SERVER_LIST_DATA);

			// If there is no data on the device(this would only happen if the
			// app opens for the first time)
			if (data.equals("{}"))
				data = convertStreamToString(mContext.getAssets().open(
						offlineModeTxt));

			if (data != null || !data.equals("{}")) {
				parseServerListData(data);
				// Reads mServerListJSON, which parseServerListData has just set from the "malls"
				// key.
				mServerListManager.parseJSON(mServerListJSON);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// TYPE_SERVER_LIST routes the result to the server list branch of asyncComplete. The server list is
		// fetched with empty credentials.
		HttpAsyncTask serverListAsync = new HttpAsyncTask(this, HttpAsyncTask.TYPE_SERVER_LIST, "", "");
		serverListAsync.execute(serverListURL);
	}

	/**
	 * @param mallDataURL
	 * @param mallDataOfflineModeTxt
	 * @param Username
	 * @param Password
	 * @param handler
	 * @param downloadNewData
	 */
	public void initManagers(String mallDataURL, String mallDataOfflineModeTxt,
			String Username, String Password, Handler handler,
			boolean downloadNewData) {

		mMallDataHandler = handler;

		MALL_DATA_URL = mallDataURL;
		MALL_OFFLINE_MODE_TXT = mallDataOfflineModeTxt;

		// initialize the manager objects(instances)
		mJobManager = JobManager.getInstance();
		mEventManager = EventManager.getInstance();
		mContestManager = ContestManager.getInstance();
		mHourManager = HourManager.getInstance();
		mFashionManager = FashionManager.getInstance();
		mFashionImageManager = FashionImageManager.getInstance();
		mPromotionManager = PromotionManager.getInstance();
		mStoreManager = StoreManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mPropertyManager = PropertyManager.getInstance();
		mSocialLinkManager = SocialLinkManager.getInstance();
		mLandMarkManager = LandMarkManager.getInstance();
		mKeywordManager = KeywordManager.getInstance();
		mRepoManager = RepoManager.getInstance();
		mLocationManager = LocationManager.getInstance();
		mEngagementManager = EngagementManager.getInstance();
		mPOIManager = POIManager.getInstance();
		mVerticeManager = VerticeManager.getInstance();
		mGraphManager = GraphManager.getInstance();
		mJunctionManager = JunctionManager.getInstance();
		mRoutingManager = RoutingManager.getInstance();

		try {
			String data = getStoredData(MALL_DATA_URL);
			if (data.equals("{}"))
				data = convertStreamToString(mContext.getAssets().open(
						MALL_OFFLINE_MODE_TXT));

			if (data != null || !data.equals("{}")) {
				parseMallData(data);
				createManager();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (downloadNewData) {
			// On completion asyncComplete runs with TYPE_MALL_DATA, which saves, parses and notifies this
			// call's handler (another init or refresh may have set mMallDataHandler meanwhile).
			mMallDataHandler = handler;
			initManager(HttpAsyncTask.TYPE_MALL_DATA, Username, Password);

		} else {
			// With no download, the handler still gets arg1 0 and the callback still fires, while
			// mDataUpdated stays false to mark that only cached or bundled data was loaded.
			Message mallDataMsg = new Message();
			mallDataMsg.arg1 = 0;

			mDataUpdated = false;
			mDataLoaded = true;
			if (handler != null)
				handler.sendMessage(mallDataMsg);

			if (mDataCallback != null) {
				mDataCallback.dataLoaded(true);
			}
		}
	}

	/**
	 * Initialize Art Tour
	 * 
	 * @param context
	 * @param artTourURL
	 */
	public void initArtTour(Context context, String artTourURL) {
		// TYPE_TESTING has no branch in asyncComplete, so the downloaded result is not used.
		HttpAsyncTask artTourAsync = new HttpAsyncTask(this, HttpAsyncTask.TYPE_TESTING);
		artTourAsync.execute(artTourURL);
	}

	/**
	 * @param socialFeedUrl
	 * @param socialFeedOfflineModeTxt
	 * @param socialFeedHandler
	 */
	public void refreshSocialLinkManagers(String socialFeedUrl,
			String socialFeedOfflineModeTxt, Handler socialFeedHandler) {
		mSocialFeedHandler = socialFeedHandler;
		SOCIAL_FEED_OFFLINE_MODE_TXT = socialFeedOfflineModeTxt;

		mSocialFeedManager = SocialFeedManager.getInstance();
		// SOCIAL_FEED_URL is not updated here, so the download reuses the URL from the last
		// initSocialLinkManagers call.
		initSocialLinkManager();
	};

	/**
	 * @param mallDataURL
	 * @param mallDataOfflineModeTxt
	 * @param Username
	 * @param Password
	 * @param handler
	 */
	public void refreshManagers(String mallDataURL,
			String mallDataOfflineModeTxt, String Username, String Password,
			Handler handler) {
		// Clearing the callback means a refresh reports completion only through the handler, never
		// through dataLoaded.
		mDataCallback = null;
		mMallDataHandler = handler;

		MALL_DATA_URL = mallDataURL;
		MALL_OFFLINE_MODE_TXT = mallDataOfflineModeTxt;

		// get all the managers
		mJobManager = JobManager.getInstance();
		mEventManager = EventManager.getInstance();
		mContestManager = ContestManager.getInstance();
		mHourManager = HourManager.getInstance();
		mFashionManager = FashionManager.getInstance();
		mFashionImageManager = FashionImageManager.getInstance();
		mPromotionManager = PromotionManager.getInstance();
		mStoreManager = StoreManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mPropertyManager = PropertyManager.getInstance();
		mSocialLinkManager = SocialLinkManager.getInstance();
		mLandMarkManager = LandMarkManager.getInstance();
		mKeywordManager = KeywordManager.getInstance();
		mRepoManager = RepoManager.getInstance();
		mLocationManager = LocationManager.getInstance();
		mEngagementManager = EngagementManager.getInstance();
		mPOIManager = POIManager.getInstance();
		mVerticeManager = VerticeManager.getInstance();
		mGraphManager = GraphManager.getInstance();
		mJunctionManager = JunctionManager.getInstance();
		mRoutingManager = RoutingManager.getInstance();

		initManager(HttpAsyncTask.TYPE_MALL_DATA, Username, Password);
	}

	/**
	 * Gets last update time.
	 * 
	 * @param updateJSONUrl
	 *            : URL for update JSONO information.
	 */
	public void getLastUpdateTime(String updateJSONUrl, Handler updateHandler) {
		mUpdateTimeHandler = updateHandler;
		mUpdateManager = UpdateManager.getInstance();
		HttpAsyncTask Update = new HttpAsyncTask(this, HttpAsyncTask.TYPE_UPDATE);
		Update.execute(updateJSONUrl);
	}

	/**
	 * Check version.
	 * 
	 * @param pInfo
	 *            : Package manager info.
	 * @return Return true if it's the same version.
	 */
	public boolean checkVersion(PackageInfo pInfo) {
		String version = pInfo.versionName;

		// Needs mall data parsed into mPropertyManager first. The cast assumes "version" holds a
		// String.
		String webVersion = (String) mPropertyManager.mProperties
				.get("version");

		// Case-insensitive, so "1.2.0-RC" and "1.2.0-rc" count as the same version.
		if (webVersion.equalsIgnoreCase(version)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Save this data to the default shared preferences.
	 * 
	 * @param newData
	 *            : All new data that will be saved,
	 */
	private static void saveData(String prefName, String newData) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(prefName, newData);

		// Don't forget to commit!
		editor.commit();
	}

	/**
	 * 
	 * @param type
	 * @param Username
	 * @param Password
	 */
	public void initManager(int type, String Username, String Password) {
		// gets the data
		HttpAsyncTask Managers = new HttpAsyncTask(this, type, Username,
				Password);
		Managers.mallDataHandler = mMallDataHandler;
		Managers.execute(MALL_DATA_URL);
	}

	/**
	 * Get Social Network data
	 */
	public void initSocialLinkManager() {
		// Stays true until asyncComplete handles the TYPE_SOCIAL_LINK result.
		mSocialDataDownloading = true;
		HttpAsyncTask socialManager = new HttpAsyncTask(this, HttpAsyncTask.TYPE_SOCIAL_LINK);
		socialManager.execute(SOCIAL_FEED_URL);
	};

	/**
	 * Get Data JSON from Shared Preference (saved on the device). Returns
	 * "{}" if there is no saved data or it can't be read.
	 * 
	 * @param dataName
	 * @return save data
	 */
	private static String getStoredData(String dataName) {
		// "{}" doubles as the "nothing saved" marker. Callers compare against it to decide whether
		// to fall back to a bundled asset, so it must not be changed here alone.
		String data = "{}";

		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// Needs the static mContext; until setContext is called, reads fall into the catch and
			// return "{}".
			data = settings.getString(dataName, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Convert inputStream to String
	 * 
	 * @param is
	 *            : {@link InputStream}
	 * @return string stream
	 * @throws Exception
	 */
	public static String convertStreamToString(InputStream is)
			throws Exception {
		// readLine drops line breaks, so lines are joined with no separator: "{\n\"a\":1\n}"
		// becomes "{\"a\":1}". This suits JSON, where newlines between tokens are only whitespace.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		// The stream is closed only on the normal path. If a read throws, the caller's exception
		// handler sees the stream still open.
		is.close();
		return sb.toString();
	}

	/**
	 * 
	 * @param JSONString
	 */
	public void parseServerListData(String JSONString) {

		try {
			JSONObject allData = new JSONObject(JSONString);

			// Missing "malls" yields "", and a parse failure leaves the previous value in place.
			mServerListJSON = allData.optString("malls", "");

		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Parse Mall Data
	 * 
	 * @param JSONString
	 */
	public void parseMallData(String JSONString) {

		try {
			JSONObject allData = new JSONObject(JSONString);

			// optString returns "" for a missing key, not "{}", so a manager can receive an empty
			// string. A nested object or array comes back as its JSON text. On a JSONException
			// every field keeps its previous value.
			mJobJSON = allData.optString("jobs", "");
			mEventJSON = allData.optString("events", "");
			mContestJSON = allData.optString("contests", "");
			mHourJSON = allData.optString("hours", "");
			mFashionJSON = allData.optString("fashions", "");
			mPromotionJSON = allData.optString("promotions", "");
			mStoreJSON = allData.optString("stores", "");
			mCategoryJSON = allData.optString("categories", "");
			mPropertyJSON = allData.optString("property", "");
			mSocialLinkJSON = allData.optString("social_links", "");
			mLandMarkJSON = allData.optString("landmarks", "");
			mKeywordJSON = allData.optString("keywords", "");
			mRepoJSON = allData.optString("repos", "");
			miBeaconJSON = allData.optString("ibeacons", "");
			mEngagementJSON = allData.optString("engagements", "");
			mPOIJSON = allData.optString("pois", "");
			mVerticesJSON = allData.optString("vertices", "");
			mGraphsJSON = allData.optString("graphs", "");
			mJunctionJSON = allData.optString("junctions", "");

		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Create Manager for each JSON object.
	 */
	public void createManager() {

		// Each manager field must already be set by one of the init methods; this method
		// dereferences them without checks.
		mStoreManager.parseJSON(mStoreJSON);
		mCategoryManager.parseJSON(mCategoryJSON);
		mPromotionManager.parseJSON(mPromotionJSON);
		mPropertyManager.parseJSON(mPropertyJSON);
		mSocialLinkManager.parseJSON(mSocialLinkJSON);
		mLandMarkManager.parseJSON(mLandMarkJSON);
		mKeywordManager.parseJSON(mKeywordJSON);
		mJobManager.parseJSON(mJobJSON);
		mEventManager.parseJSON(mEventJSON);
		mContestManager.parseJSON(mContestJSON);
		mHourManager.parseJSON(mHourJSON);
		mFashionManager.parseJSON(mFashionJSON);
		mRepoManager.parseJSON(mRepoJSON);
		mPOIManager.parseJSON(mPOIJSON);
		mVerticeManager.parseJSON(mVerticesJSON);
		mGraphManager.parseJSON(mGraphsJSON);
		mJunctionManager.parseJSON(mJunctionJSON);
		mLocationManager.parseJSON(miBeaconJSON);
		mEngagementManager.parseJSON(mEngagementJSON);

		/*
		 * Context value has to be set before load saved user data.
		 */
		mEngagementManager.setContext(mContext);
		mEngagementManager.loadSavedData();
	}

	/**
	 * create social manager with data
	 * 
	 * @param data
	 */
	public void createSocialManager(String data) {

		mSocialFeedManager.parseJSON(data);
	}

	/**
	 * @param data
	 */
	public void asyncComplete(String data, int type, Handler mallDataHandler) {
		// Type codes are those given to HttpAsyncTask. Any other code, such as TYPE_TESTING from
		// initArtTour, reaches default and is dropped.
		switch (type) {
		case HttpAsyncTask.TYPE_MALL_DATA:
			if (data == null || data.equals(""))// download failed
			{
				try {
					data = getStoredData(MALL_DATA_URL);

					// if there is no data on the device (this would only happen
					// if the app opens for the first time)
					if (data.equals("{}"))
						data = convertStreamToString(mContext.getAssets()
								.open(MALL_OFFLINE_MODE_TXT));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mallDataDlError = 0;
				// The mall data is cached under a preference key equal to MALL_DATA_URL, so
				// pointing the app at a new URL starts with no cached copy and falls back to the
				// bundled asset.
				saveData(MALL_DATA_URL, data);
			}

			parseMallData(data);
			createManager();

			Message mallDataMsg = new Message();
			// arg1 reports mallDataDlError; the success path above resets it to 0 before this
			// point.
			mallDataMsg.arg1 = mallDataDlError;

			// Set even when the data came from the stored copy or the asset, so these flags mean
			// "parsed", not "freshly downloaded".
			mDataUpdated = true;
			mDataLoaded = true;
			if (mallDataHandler != null)
				mallDataHandler.sendMessage(mallDataMsg);

			if (mDataCallback != null) {
				mDataCallback.dataLoaded(true);
			}

			break;
		case HttpAsyncTask.TYPE_SOCIAL_LINK:

			if (data == null || data.equals("")) {
				try {
					data = getStoredData(SOCIAL_FEED_DATA);

					// if there is no data on the device (this would only happen
					// if the app opens for the first time)
					if (data.equals("{}"))
						data = convertStreamToString(mContext.getAssets()
								.open(SOCIAL_FEED_OFFLINE_MODE_TXT));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mallDataDlError = 0;
			}
			// The feed is saved even when it came from the stored copy or the bundled asset, so
			// after one fallback later reads find it in preferences instead of the asset.
			saveData(SOCIAL_FEED_DATA, data);
			createSocialManager(data);
			mSocialFeedManager.sortArrayList();

			Message mallDataMsgSF = new Message();
			mallDataMsgSF.arg1 = mallDataDlError;

			if (mSocialFeedHandler != null)
				mSocialFeedHandler.sendMessage(mallDataMsgSF);

			mSocialDataUpdated = true;
			mSocialDataLoaded = true;
			mSocialDataDownloading = false;
			break;
		// Notification
		case HttpAsyncTask.TYPE_NOTIFICATION:
			String local_data = getStoredData(NOTIFICATION_PREF);
			// The merged result returned here replaces the stored notifications. notiMgr is only
			// set by initNotificationManager, which must run before any TYPE_NOTIFICATION result arrives.
			String newData = notiMgr.parseJSON(local_data, data);

			System.out.println("=========local_data===========");
			System.out.println(local_data);

			saveData(NOTIFICATION_PREF, newData);
			break;
		// Last update time for Mall.JSON
		case HttpAsyncTask.TYPE_UPDATE:
			if (data == null || data.equals("")) {
			} else {
				try {
					mUpdateManager.parseJSON(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The handler is messaged even when the download failed or parsing threw, so a waiting
			// screen is always released. UpdateManager then keeps whatever it held before.
			Message emptyMsg = new Message();
			if (mUpdateTimeHandler != null)
				mUpdateTimeHandler.sendMessage(emptyMsg);
			break;
		case HttpAsyncTask.TYPE_SERVER_LIST:
			if (data == null || data.equals("")) {
				try {
					data = getStoredData(SERVER_LIST_DATA);

					// if there is no data on the device (this would only happen
					// if the app opens for the first time)
					if (data.equals("{}"))
						data = convertStreamToString(mContext.getAssets()
								.open(SERVER_LIST_OFFLINE_MODE_TXT));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mallDataDlError = 0;
				saveData(SERVER_LIST_DATA, data);
			}
			parseServerListData(data);
			mServerListManager.parseJSON(mServerListJSON);

			Message serverListMsg = new Message();
			serverListMsg.arg1 = mallDataDlError;

			if (mServerListHandler != null)
				mServerListHandler.sendMessage(serverListMsg);

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param text
	 * @param filePath
	 */
	public static void appendLog(String text, String filePath) {
		File logFile = new File(filePath);
		if (!logFile.exists()) {
			try {
				// A failure here is only logged; the FileWriter below then tries to open the file
				// itself.
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(
					new FileWriter(logFile, true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Data manager callback
	 * 
	 */
	public interface DataManagerCallback {
		public void dataLoaded(boolean result);
	}

	/**
	 * Save data to preference
	 */
	public static final String SERVER_LIST_DATA = "ServerListData";
	public static final String SOCIAL_FEED_DATA = "SocialFeedData";
	public static final String POI_DATA = "SocialFeedData";
	public static final String NOTIFICATION_PREF = "notificationJSON";
}
