package com.ixvano.yorkdale;

import android.app.Application;
import android.os.Bundle;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.MessageManager;
import com.ixvano.mfmall.utility.ImageDownloader;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.movie.MovieParser;
import com.ixvano.yorkdale.fragment.ChatRoomFragment;
import com.ixvano.yorkdale.fragment.ChatWelcomeFragment;
import com.ixvano.yorkdale.fragment.DineFragment;
import com.ixvano.yorkdale.fragment.DiningDetailFragment;
import com.ixvano.yorkdale.fragment.DummyNewsFragment;
import com.ixvano.yorkdale.fragment.DummySettingsFragment;
import com.ixvano.yorkdale.fragment.JobDetailFragment;
import com.ixvano.yorkdale.fragment.JobFragment;
import com.ixvano.yorkdale.fragment.JobFragmentHolder;
import com.ixvano.yorkdale.fragment.MapFragment;
import com.ixvano.yorkdale.fragment.MapFragmentSimple;
import com.ixvano.yorkdale.fragment.MovieFragmentNew;
import com.ixvano.yorkdale.fragment.NewsFragment;
import com.ixvano.yorkdale.fragment.PromoDetailFragmentForStore;
import com.ixvano.yorkdale.fragment.PromoFragment;
import com.ixvano.yorkdale.fragment.PromoFragmentHolder;
import com.ixvano.yorkdale.fragment.SettingsFragment;
import com.ixvano.yorkdale.fragment.SocialFragment;
import com.ixvano.yorkdale.fragment.StoreDetailFragment;
import com.ixvano.yorkdale.fragment.StoreFragment;
import com.ixvano.yorkdale.fragment.StoreFragmentHolder;
import com.ixvano.yorkdale.fragment.WebViewFragment;
import com.ixvano.yorkdale.tutorial.TutorialActivity;
import com.parse.Parse;
import com.urbanairship.UAirship;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The Application: sets up what the screens expect to find (the data manager with analytics, the
 * push services, the received messages, the image downloader) and holds what they share: the
 * screens that are running, the item chosen on one screen for the next, and the unread chat counts,
 * which are kept on the device since the push receiver may run with no screen open.
 */
public class AppDelegate extends Application {

	private static final String KEY_PENDING_MSG_NUMBER = "pending_chat_msg_number_";
	private static final String KEY_PENDING_MSG_TYPE = "pending_chat_msg_";

	public DataManager mDataManager;
	public ImageDownloader imageDownloader;
	public ArrayList<HashMap<String, Object>> mRichPushMsgsParse;
	public static boolean mIsChatAvailable = false;
	public String mInquiryType;
	public String mUrl;
	public String mSocialNewsTitle;
	public Vector<MovieParser> mMgrV;
	public Bundle mMovieBundle;

	private int mPromoId;
	private int mStoreId;
	private int mJobId;

	public MainActivity mMainActivity;
	public SplashScreen mSplashScreen;
	public TutorialActivity mTutorialActivity;
	public PromotionDetailForDining mPromoDetailForDining;
	public ChatRoomFragment mChatRoomFragment;
	public ChatWelcomeFragment mChatWelcomeFragment;
	public DineFragment mDineFragment;
	public DiningDetailFragment mDiningDetail;
	public DummyNewsFragment mDummyNewsFragment;
	public DummySettingsFragment mDummySettingsFragment;
	public SettingsFragment mInformation;
	public JobDetailFragment mJobDetailFragment;
	public JobFragment mJobFragment;
	public JobFragmentHolder mJobFragmentHolder;
	public MapFragment mMapFragment;
	public MapFragmentSimple mMapFragmentSimple;
	public MovieFragmentNew mMovieFragmentNew;
	public NewsFragment mNewsFragment;
	public PromoDetailFragmentForStore mPromoDetailForStore;
	public PromoFragment mPromoFragment;
	public PromoFragmentHolder mPromoFragmentHolder;
	public SocialFragment mSocialFragment;
	public StoreDetailFragment mStoreDetail;
	public StoreFragmentHolder mStoreListFragmentHolder;
	public StoreFragment mStoresFragment;
	public WebViewFragment mWebViewFragment;

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.PATH_MAP = new File(getFilesDir(), "map.png").getPath();

		mDataManager = DataManager.getInstance();
		mDataManager.setContext(this);
		mDataManager.initGoogleAnalytics(getString(R.string.ga_tracking_id));

		Parse.initialize(this);
		UAirship.takeOff(this);

		mRichPushMsgsParse = MessageManager.getInstance(this).getMessageArrayListHashMap();
		imageDownloader = new ImageDownloader();
	}

	public int getPendingMsgNumber(String inquiryType) {
		return Utility.loadFromSharedPreferences(this, KEY_PENDING_MSG_NUMBER + inquiryType, 0);
	}

	/** One more unread chat message of this inquiry type. */
	public void setPendingMsgNumber(String inquiryType) {
		Utility.saveToSharedPreferences(this, KEY_PENDING_MSG_NUMBER + inquiryType, getPendingMsgNumber(inquiryType) + 1);
	}

	public void setPendingMsgType(String inquiryType, boolean pending) {
		Utility.saveToSharedPreferences(this, KEY_PENDING_MSG_TYPE + inquiryType, pending);
	}

	/** The open chat room's messages are read: its inquiry type has no unread ones left. */
	public void resetUnreadMsgToZero() {
		Utility.saveToSharedPreferences(this, KEY_PENDING_MSG_NUMBER + mInquiryType, 0);
		updateAllUnreadMsgIndicatorRelated();
	}

	public void setInquiryType(String inquiryType) {
		mInquiryType = inquiryType;
	}

	/**
	 * Reloads the received messages and refreshes the unread badges of the running screen, if any.
	 */
	public void updateAllUnreadMsgIndicatorRelated() {
		mRichPushMsgsParse = MessageManager.getInstance(this).getMessageArrayListHashMap();
		final MainActivity mainActivity = mMainActivity;
		if (mainActivity != null) {
			mainActivity.setUnreadMsgsIndicator();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mainActivity.mHomeMenuListAdapter != null)
						mainActivity.mHomeMenuListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public boolean isInternetOn() {
		return Utility.isInternetOn(mMainActivity);
	}

	/**
	 * The theatre listing's date range: today and five days on, as M/d/yyyy (no padding), the form
	 * of MovieFragment's day keys.
	 */
	public String[] calcDate() {
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy", Locale.US);
		Calendar day = Calendar.getInstance();
		String showDate = format.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 5);
		return new String[] {showDate, format.format(day.getTime())};
	}

	public void addMovieDatatoMovieParser(String result) throws Exception {
		MovieParser parser = new MovieParser(result);
		if (mMgrV == null)
			mMgrV = new Vector<MovieParser>();
		mMgrV.add(parser);
	}

	public void setPromoId(int promoId) {
		mPromoId = promoId;
	}

	public int getPromoId() {
		return mPromoId;
	}

	public void setStoreId(int storeId) {
		mStoreId = storeId;
	}

	public int getStoreId() {
		return mStoreId;
	}

	public void setJobId(int jobId) {
		mJobId = jobId;
	}

	public int getJobId() {
		return mJobId;
	}
}
