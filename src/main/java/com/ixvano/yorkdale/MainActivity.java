package com.ixvano.yorkdale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.ixvano.mallmanager.AppVersionChecker;
import com.ixvano.mallmanager.MessageManager;
import com.ixvano.mallmanager.PropertyManager;
import com.ixvano.mfmall.imageDownloader.FbManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.chat.HttpAsyncTask;
import com.ixvano.yorkdale.fragment.ChatFAQFragment;
import com.ixvano.yorkdale.fragment.ChatRoomFragment;
import com.ixvano.yorkdale.fragment.ChatWelcomeFragment;
import com.ixvano.yorkdale.fragment.DineFragment;
import com.ixvano.yorkdale.fragment.DiningDetailFragment;
import com.ixvano.yorkdale.fragment.DummyNewsFragment;
import com.ixvano.yorkdale.fragment.DummySettingsFragment;
import com.ixvano.yorkdale.fragment.HoursFragment;
import com.ixvano.yorkdale.fragment.JobDetailFragment;
import com.ixvano.yorkdale.fragment.JobFragmentHolder;
import com.ixvano.yorkdale.fragment.MapFragment;
import com.ixvano.yorkdale.fragment.MovieFragmentNew;
import com.ixvano.yorkdale.fragment.ParkingFragment;
import com.ixvano.yorkdale.fragment.PromoDetailFragmentForStore;
import com.ixvano.yorkdale.fragment.PromoFragmentHolder;
import com.ixvano.yorkdale.fragment.SocialFragment;
import com.ixvano.yorkdale.fragment.StoreDetailFragment;
import com.ixvano.yorkdale.fragment.StoreFragmentHolder;
import com.ixvano.yorkdale.fragment.WebViewFragment;
import com.ixvano.yorkdale.listAdapter.HomeMenuListAdapter;
import com.ixvano.yorkdale.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

public class MainActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {

	public boolean mIsRunning = false;
	public TabHost mTabHost;
	private HashMap mapTabInfo = new HashMap();
	public TabInfo mLastTab = null;
	public RelativeLayout layout_home_menu;
	public HorizontalListView lv_social_news;
	private TextView list_menu_title;

	public RelativeLayout rl_gold_circle;

	public TextView numb_unread;

	public String mCurrentTab = null;
	public HomeMenuListAdapter mHomeMenuListAdapter;
	ArrayList<YorkdaleMenu> mYorkdaleMenuList = new ArrayList<YorkdaleMenu>();
	ArrayList<SocialNews> mSocialNews;
	public String pendingRichMessageId = null;
	public int pendingNormalPromoMessageId = 0;
	public int pendingNormalStoreMessageId = 0;
	public int pendingNormalEventMessageId = 0;
	public int pendingNormalChatMessageId = 0;
	public String pendingNormalChatMessageInquiryType;
	public AppDelegate mAppDelegate;
	ProgressDialog mDialog;
	Handler mRefreshDataHandler;
	Handler mMallDataHandler;

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		setIntent(intent);

		pendingRichMessageId = intent
				.getStringExtra("com.ixvano.tec.MESSAGE_ID_RECEIVED");
		pendingNormalPromoMessageId = getIntent().getIntExtra(
				"com.ixvano.tec.PROMO_ID_RECEIVED", 0);
		pendingNormalStoreMessageId = getIntent().getIntExtra(
				"com.ixvano.tec.STORE_ID_RECEIVED", 0);
		pendingNormalEventMessageId = getIntent().getIntExtra(
				"com.ixvano.tec.EVENT_ID_RECEIVED", 0);
		pendingNormalChatMessageId = getIntent().getIntExtra(
				"com.ixvano.tec.CHAT_ID_RECEIVED", 0);
		pendingNormalChatMessageInquiryType = getIntent().getStringExtra(
				"com.ixvano.tec.INQUIRY_TYPE_RECEIVED");

	}

	@SuppressLint({ "SdCardPath", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mAppDelegate = (AppDelegate) getApplicationContext();
		mAppDelegate.mMainActivity = MainActivity.this;

		Intent splashIntent = new Intent(MainActivity.this,
				SplashScreen.class);
		startActivity(splashIntent);

		layout_home_menu = (RelativeLayout) findViewById(R.id.layout_home_menu);
		lv_social_news = (HorizontalListView) findViewById(R.id.lv_social_news);
		rl_gold_circle = (RelativeLayout) findViewById(R.id.rl_gold_circle);
		numb_unread = (TextView) findViewById(R.id.numb_unread);
		list_menu_title = (TextView) findViewById(R.id.list_menu_title);

		mSocialNews = new ArrayList<SocialNews>();

		mSocialNews.add(new SocialNews(R.drawable.button_contest,
				"http://www.shopping-centre.example/contest/", "CONTEST"));

		mSocialNews
				.add(new SocialNews(
						R.drawable.button_gift,
						"https://www279.americanexpress.com/GPTHBIWeb/validateIPAction.do?clientkey=amex%20bank%20of%20Canada",
						"GIFT"));

		mSocialNews.add(new SocialNews(R.drawable.button_blog,
				"http://www.shopping-centre.example/blog/", "BLOG"));

		mSocialNews.add(new SocialNews(R.drawable.button_facebook,
				"https://www.facebook.com/examplemall", "FACEBOOK"));

		mSocialNews.add(new SocialNews(R.drawable.button_instagram,
				"http://instagram.com/examplemall", "INSTAGRAM"));

		mSocialNews.add(new SocialNews(R.drawable.button_twitter,
				"https://twitter.com/ExampleMall", "TWITTER"));

		mSocialNews.add(new SocialNews(R.drawable.button_pinterest,
				"http://www.pinterest.com/examplemall/", "PINTEREST"));

		if (savedInstanceState == null) {
			pendingRichMessageId = getIntent().getStringExtra(
					"com.ixvano.tec.MESSAGE_ID_RECEIVED");

			pendingNormalPromoMessageId = getIntent().getIntExtra(
					"com.ixvano.tec.PROMO_ID_RECEIVED", 0);

			pendingNormalStoreMessageId = getIntent().getIntExtra(
					"com.ixvano.tec.STORE_ID_RECEIVED", 0);

			pendingNormalEventMessageId = getIntent().getIntExtra(
					"com.ixvano.tec.EVENT_ID_RECEIVED", 0);

			pendingNormalChatMessageId = getIntent().getIntExtra(
					"com.ixvano.tec.CHAT_ID_RECEIVED", 0);

			pendingNormalChatMessageInquiryType = getIntent().getStringExtra(
					"com.ixvano.tec.INQUIRY_TYPE_RECEIVED");

		}

		lv_social_news.setAdapter(mAdapter);
		lv_social_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SocialNews socialNews = mSocialNews.get(position);
				mAppDelegate.mUrl = socialNews.url;
				mAppDelegate.mSocialNewsTitle = socialNews.title;
				changeFragmentByTag(getString(R.string.extra_fragment_social_news));
				mAppDelegate.mDataManager.recordScreen("Social");
			}
		});

		createHomeMenuListView();
		downloadLastUpdatedTime();
		checkForChatAvailability();
		setUnreadMsgsIndicator();
		initialiseTabHost(savedInstanceState);
	}

	public void setUnreadMsgsIndicator() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int numberOfUnreadMsgs = mAppDelegate
						.getPendingMsgNumber("CustomerService")
						+ mAppDelegate.getPendingMsgNumber("Security")
						+ mAppDelegate.getPendingMsgNumber("Parking");

				int numberOfUnreadRichMsgs = 0;
				for (int i = 0; i < mAppDelegate.mRichPushMsgsParse.size(); i++) {
					HashMap<String, Object> message = mAppDelegate.mRichPushMsgsParse
							.get(i);
					int tempRichPushID = MessageManager.getInstance(
							MainActivity.this).getRichPushMessageID(message);
					boolean isRead = MessageManager.getInstance(
							MainActivity.this).getMessageReadStatus(message);
					if (tempRichPushID != 0 && !isRead) {
						numberOfUnreadRichMsgs += 1;
					}

				}

				int totalNumberOfUnreadMsgs = numberOfUnreadMsgs
						+ numberOfUnreadRichMsgs;

				if (totalNumberOfUnreadMsgs == 0) {
					rl_gold_circle.setVisibility(View.GONE);
				} else {
					rl_gold_circle.setVisibility(View.VISIBLE);
					numb_unread.setText(totalNumberOfUnreadMsgs + "");
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsRunning = true;

		try {

			if (pendingRichMessageId != null
					&& !pendingRichMessageId.equals("null")) {
				changeFragmentByTag(getString(R.string.menu_news));
			}

			if (pendingNormalPromoMessageId != 0) {
				if (mAppDelegate.mDataManager.mPromotionManager != null
						&& mAppDelegate.mDataManager.mPromotionManager.mPromotions != null
						&& mAppDelegate.mDataManager.mPromotionManager.mPromotionIDList
								.contains(pendingNormalPromoMessageId)) {
					mAppDelegate.setPromoId(pendingNormalPromoMessageId);
					String[] dineSortString = getResources().getStringArray(
							R.array.diningSortStringArray);
					ArrayList<Integer> mDiningStoreIdList = mAppDelegate.mDataManager.mStoreManager
							.getStoresIDWithThisCategory(dineSortString);
					int storeID = mAppDelegate.mDataManager.mPromotionManager
							.getStoreId(pendingNormalPromoMessageId);
					mAppDelegate.setStoreId(storeID);
					if (mDiningStoreIdList.contains(storeID)) {
						Intent incomingPromotionsNotifierIntent = new Intent(
								this, PromotionDetailForDining.class);

						startActivity(incomingPromotionsNotifierIntent);
					} else {
						mAppDelegate.mMainActivity
								.changeFragmentByTag(getString(R.string.extra_fragment_promo_detail_for_store));
					}
				} else {
					mAppDelegate.setPromoId(pendingNormalPromoMessageId);
					updateMallData(getString(R.string.extra_fragment_promo_detail_for_store));
				}
				pendingNormalPromoMessageId = 0;

			} else if (pendingNormalStoreMessageId != 0) {

				if (mAppDelegate.mDataManager.mStoreManager != null
						&& mAppDelegate.mDataManager.mStoreManager.mStoreIDList != null
						&& mAppDelegate.mDataManager.mStoreManager.mStoreIDList
								.contains(pendingNormalStoreMessageId)) {
					mAppDelegate.setStoreId(pendingNormalStoreMessageId);
					changeFragmentByTag(getString(R.string.extra_fragment_store_detail));
				} else {
					mAppDelegate.setStoreId(pendingNormalStoreMessageId);
					updateMallData(getString(R.string.extra_fragment_store_detail));
				}
				pendingNormalStoreMessageId = 0;

			} else if (pendingNormalChatMessageId != 0
					&& pendingNormalChatMessageInquiryType != null) {
				changeFragmentByTag(getString(R.string.menu_chat));
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void startLeftTopAnimationFromChatRoom(boolean animationEnabled,
			String text) {
		TextView tv_sending_progress_indicator = (TextView) findViewById(R.id.tv_sending_progress_indicator);
		tv_sending_progress_indicator.setVisibility(View.VISIBLE);
		tv_sending_progress_indicator.setText(text);
		if (animationEnabled) {
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(650); // You can manage the time of the blink with
									// this parameter
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			tv_sending_progress_indicator.startAnimation(anim);
		}
	}

	public void stopLeftTopAnimation() {
		TextView tv_sending_progress_indicator = (TextView) findViewById(R.id.tv_sending_progress_indicator);
		tv_sending_progress_indicator.setText("");
	}

	public void updateMallData(final String launchThisFragmentUponFinish) {

		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Downloading the latest mall data");
		mDialog.setCancelable(true);
		mDialog.show();

		mRefreshDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				// dismiss the progressdialog
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					if (msg.arg1 == 0) {
						AppMsg.makeText(MainActivity.this,
								"Download Completed", AppMsg.STYLE_INFO)
								.setLayoutGravity(Gravity.TOP).show();
						changeFragmentByTag(launchThisFragmentUponFinish);
					} else {
						AppMsg.makeText(MainActivity.this,
								"Download Not Completed", AppMsg.STYLE_CONFIRM)
								.setLayoutGravity(Gravity.TOP).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		refreshMallData();
	}

	public void createHomeMenuListView() {
		String[] menuTitles = getResources().getStringArray(R.array.menuTitles);

		TypedArray menuIcons = getResources().obtainTypedArray(
				R.array.menuIcons);

		for (int i = 0; i < menuTitles.length; i++) {
			mYorkdaleMenuList.add(new YorkdaleMenu(menuTitles[i], menuIcons
					.getResourceId(i, -1)));

		}
		menuIcons.recycle();

		ListView lv_home_menu = (ListView) findViewById(R.id.lv_home_menu);
		lv_home_menu
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						YorkdaleMenu yorkdaleMenu = mYorkdaleMenuList
								.get(position);
						changeFragmentByTag(yorkdaleMenu.menuTitle);

					}
				});

		mHomeMenuListAdapter = new HomeMenuListAdapter(mAppDelegate, this,
				mYorkdaleMenuList);
		lv_home_menu.setAdapter(mHomeMenuListAdapter);
	}

	public void pressMenu(View v) {
		final ImageView iv_home_menu_bg = (ImageView) findViewById(R.id.iv_home_menu_bg);
		int newVisibility = layout_home_menu.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;

		if (newVisibility == View.VISIBLE) {
			final View currentView = getSupportFragmentManager()
					.findFragmentById(R.id.realtabcontent).getView();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentView != null) {
						currentView.setDrawingCacheEnabled(true);

						// Without it the view will have a dimension of 0,0 and
						// the bitmap will be null
						currentView.buildDrawingCache();

						Bitmap currentViewBitmap = currentView.getDrawingCache();

						currentViewBitmap = Util.getBlurredImage(
								MainActivity.this, currentViewBitmap, 22);

						// Set its bitmap on an image view
						iv_home_menu_bg.setImageBitmap(currentViewBitmap);
					}
				}
			});
		}
		layout_home_menu.setVisibility(newVisibility);
	}

	private void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup();
		TabInfo tabInfo = null;

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_store_list))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_store_list),
						StoreFragmentHolder.class, args, StoreFragmentHolder
								.getInstance())));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost
						.newTabSpec(getString(R.string.menu_promotions))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_promotions),
						PromoFragmentHolder.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this, this.mTabHost, this.mTabHost
				.newTabSpec(getString(R.string.menu_home))
				.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_home),
						SocialFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_dine_on))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_dine_on),
						DineFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost
						.newTabSpec(getString(R.string.menu_information))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_information),
						DummySettingsFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(
				this,
				this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_hours))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_hours),
						HoursFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_movies))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_movies),
						MovieFragmentNew.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_parking))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_parking),
						ParkingFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_careers))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_careers),
						JobFragmentHolder.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost.newTabSpec(getString(R.string.menu_map))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(getString(R.string.menu_map),
								MapFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost.newTabSpec(getString(R.string.menu_news))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(getString(R.string.menu_news),
								DummyNewsFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost
						.newTabSpec(
								getString(R.string.extra_fragment_store_detail))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(
						getString(R.string.extra_fragment_store_detail),
						StoreDetailFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this,
				this.mTabHost,
				this.mTabHost
						.newTabSpec(
								getString(R.string.extra_fragment_dining_detail))
						.setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(
						getString(R.string.extra_fragment_dining_detail),
						DiningDetailFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost
								.newTabSpec(
										getString(R.string.extra_fragment_promo_detail_for_store))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(
								getString(R.string.extra_fragment_promo_detail_for_store),
								PromoDetailFragmentForStore.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost
								.newTabSpec(
										getString(R.string.extra_fragment_movie_detail))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(
								getString(R.string.extra_fragment_movie_detail),
								MovieDetail.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost
								.newTabSpec(
										getString(R.string.extra_fragment_social_news))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(
								getString(R.string.extra_fragment_social_news),
								WebViewFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost
								.newTabSpec(
										getString(R.string.extra_fragment_job_detail))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(
								getString(R.string.extra_fragment_job_detail),
								JobDetailFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost
								.newTabSpec(
										getString(R.string.extra_fragment_chat))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(
								getString(R.string.extra_fragment_chat),
								ChatRoomFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity
				.addTab(this,
						this.mTabHost,
						this.mTabHost
								.newTabSpec(
										getString(R.string.extra_fragment_chat_faq))
								.setIndicator(createTabLayout()),
						(tabInfo = new TabInfo(
								getString(R.string.extra_fragment_chat_faq),
								ChatFAQFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		MainActivity.addTab(this, this.mTabHost,
				this.mTabHost.newTabSpec(getString(R.string.menu_chat)).setIndicator(createTabLayout()),
				(tabInfo = new TabInfo(getString(R.string.menu_chat), ChatWelcomeFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		mTabHost.setOnTabChangedListener(this);
		changeFragmentByTag(getString(R.string.menu_home));
	}

	@Override
	public void onTabChanged(String tag) {
		System.out.println("onTabChanged " + tag);
		TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);

		if (mLastTab != newTab) {

			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			if (mLastTab != null) {
				if (mLastTab.fragment != null) {
					ft.detach(mLastTab.fragment);
					this.getSupportFragmentManager().popBackStack();
				}
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(this,
							newTab.clss.getName(), newTab.args);
					ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}

			mLastTab = newTab;
			mCurrentTab = tag;
			ft.commit();
			this.getSupportFragmentManager().executePendingTransactions();
		}

	}

	public void changeFragmentByTag(String tag) {
		TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		if (mLastTab != null) {
			if (mLastTab.fragment != null) {
			}
		}

		if (newTab != null) {

			newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(),
					newTab.args);
			ft.replace(R.id.realtabcontent, newTab.fragment, newTab.tag);
			ft.addToBackStack(tag);
		}

		mLastTab = newTab;
		mCurrentTab = tag;
		ft.commitAllowingStateLoss();
		this.getSupportFragmentManager().executePendingTransactions();
		layout_home_menu.setVisibility(View.GONE);

		changeMenuTitleStyle();
	}

	private void changeMenuTitleStyle() {
		if (mCurrentTab != null) {
			list_menu_title.setText(mCurrentTab);
			if (mCurrentTab.equals(getResources().getString(
					R.string.menu_dine_on))
					|| mCurrentTab.equals(getResources().getString(
							R.string.extra_fragment_dining_detail))
					|| mCurrentTab.equals(getResources().getString(
							R.string.menu_home))) {
				list_menu_title.setVisibility(View.GONE);
			} else {
				list_menu_title.setVisibility(View.VISIBLE);
				if (mCurrentTab.equals(getResources().getString(
						R.string.extra_fragment_social_news))) {
					list_menu_title
							.setText(mAppDelegate.mSocialNewsTitle);
				}

			}
			ImageView btn_home_menu = (ImageView) findViewById(R.id.btn_home_menu);
			if (mCurrentTab.equals(getString(R.string.menu_dine_on))
					|| mCurrentTab
							.equals(getString(R.string.extra_fragment_dining_detail))) {
				btn_home_menu.setImageResource(R.drawable.button_home_menu_gray);
			} else {
				btn_home_menu.setImageResource(R.drawable.button_home_menu);
			}
		}
	}

	private View createTabLayout() {

		return LayoutInflater.from(this).inflate(R.layout.tab_layout_empty,
				mTabHost.getTabWidget(), false);
	}

	private class TabInfo {
		private String tag;
		private Class clss;
		private Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}

		TabInfo(String tag, Class clazz, Bundle args, Fragment fragment) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
			this.fragment = fragment;
		}

	}

	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	private static void addTab(MainActivity activity, TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();
		tabInfo.fragment = activity.getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			activity.getSupportFragmentManager().executePendingTransactions();
		}
		tabHost.addTab(tabSpec);

	}

	public void saveSocialTokenAndKeyForLaterUse() {
		if (mAppDelegate.mDataManager.mPropertyManager != null
				&& mAppDelegate.mDataManager.mPropertyManager.mProperties
						.get("facebook_token") != null) {
			String facebookToken = Util
					.getEncodedString(mAppDelegate.mDataManager.mPropertyManager.mProperties
							.get("facebook_token").toString());
			Utility.saveToSharedPreferences(this, "facebook_token",
					facebookToken);
		}

		if (mAppDelegate.mDataManager.mPropertyManager != null
				&& mAppDelegate.mDataManager.mPropertyManager.mProperties
						.get("twitter_key") != null
				&& mAppDelegate.mDataManager.mPropertyManager.mProperties
						.get("twitter_token") != null) {
			String twitterToken = Util
					.getEncodedString(mAppDelegate.mDataManager.mPropertyManager.mProperties
							.get("twitter_token").toString());
			String twitterKey = Util
					.getEncodedString(mAppDelegate.mDataManager.mPropertyManager.mProperties
							.get("twitter_key").toString());
			Utility.saveToSharedPreferences(this, "twitter_token",
					twitterToken);
			Utility.saveToSharedPreferences(this, "twitter_key",
					twitterKey);
		}

	}

	public void checkForChatAvailability() {

		HttpGet httpget = new HttpGet("http://mall-data.example/is_chat_available");

		HttpAsyncTask mHttpAsyncTask = new HttpAsyncTask(mAppDelegate, this,
				httpget, HttpAsyncTask.TYPE_GET_CHAT_AVAILABILITY, "");
		mHttpAsyncTask.execute();

	}

	@SuppressLint("NewApi")
	private void downloadMap() {

		try {
			// art tour map download
			String artTourMapUrl = PropertyManager.getInstance()
					.getStringFromHashMap("map_url");
			Log.e("test", "artTourMapUrl : " + artTourMapUrl);
			String savedArtTourMapUrl = Utility.loadFromSharedPreferences(this,
					"android_map_image_url", "");

			Log.e("test", "savedArtTourMapUrl : " + savedArtTourMapUrl);

			if (savedArtTourMapUrl.equals("")
					|| !savedArtTourMapUrl.equals(artTourMapUrl)) {
				Log.e("test", "STARTING MAP DOWNLOAD");
				// save tour map url and start download
				Utility.saveToSharedPreferences(this,
						"android_map_image_url", artTourMapUrl);
				String fullArtTourMapURL = "http://mall-data.example" + artTourMapUrl;

				int[] counterForMap = new int[1];
				int[] numberOfMap = new int[1];
				FbManager.startDownload(counterForMap, numberOfMap,
						fullArtTourMapURL, Constants.PATH_MAP, null, this,
						new Handler() {
							public void handleMessage(Message msg) {
								try {
									Log.e("test",
											"ART TOUR MAP DOWNLOAD COMPLETED");
									Picasso.with(MainActivity.this).invalidate(
											new File(Constants.PATH_MAP));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	Handler mUpdateTimeHandler;

	public void downloadLastUpdatedTime() {

		// Start creating the offline database
		Thread createOfflineDBThread = new Thread("createBlurBackground") {
			@Override
			public void run() {
				// Start the offline database here
				mAppDelegate.mDataManager.initManagers("http://mall-data.example/api/v2/mall/all.json",
						"YorkdaleOfflineMode.txt",
						"example_user",
						"YOUR_PASSWORD_HERE", null, false);
			}
		};
		createOfflineDBThread.start();

		if (!mAppDelegate.mDataManager.mDataUpdated) {
			mUpdateTimeHandler = new Handler() {
				public void handleMessage(Message msg) {

					try {
						if (!Utility.isInternetOn(MainActivity.this)) {
							downloadMallData(true);
						} else {
							AppVersionChecker aVC = new AppVersionChecker(
									MainActivity.this,
									"market://details?id=com.ixvano.yorkdale",
									mAppDelegate.mDataManager.mUpdateManager.app_version,
									mAppDelegate.mDataManager.mUpdateManager.update_info);
							aVC.checkVersion();

							if (Utility.loadFromSharedPreferences(
									MainActivity.this,
									"last_updated_time", 0L) == 0L
									|| Utility.loadFromSharedPreferences(
											MainActivity.this,
											"last_updated_time", 0L) < mAppDelegate.mDataManager.mUpdateManager.updateLong) {
								downloadMallData(true);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};

			mAppDelegate.mDataManager.getLastUpdateTime(
					"http://mall-data.example/api/v2/mall/update_time.json", mUpdateTimeHandler);
		}
	}

	public void downloadMallData(final boolean downloadNewData) {

		// Instantiate a new handler for when the data is done being downloaded
		mMallDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.arg1 != 0) {
						// Ask user if they want to download the required
						// data
						// or use offline mode instead
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						builder.setPositiveButton(
								"Retry",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Restart the data fetching process
										downloadMallData(downloadNewData);
									}
								});
						builder.setNegativeButton(
								"Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// ignore all and continue to use the
										// offline mode
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Utility.saveToSharedPreferences(
								MainActivity.this,
								"last_updated_time",
								mAppDelegate.mDataManager.mUpdateManager.updateLong);

						saveSocialTokenAndKeyForLaterUse();

						if (downloadNewData) {
							String mapURL = mAppDelegate.mDataManager.mRepoManager.getValueFromFirstHashMap(
									"android_map", "photo_url");

							Utility.saveToSharedPreferences(MainActivity.this,
									"android_map", mapURL);

						}

						downloadMap();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		Thread mDownloadMallDataThread = this
				.createDownloadMallDataThread(downloadNewData);

		mDownloadMallDataThread.start();
	}

	public void refreshMallData() {

		// Instantiate a new handler for when the data is done being downloaded
		mMallDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				int mallDataDlError = msg.arg1;

				try {
					if (mallDataDlError != 0) {
						// Ask user if they want to download the required
						// data
						// or use offline mode instead
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						builder.setPositiveButton(
								"Retry",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Restart the data fetching process
										refreshMallData();
									}
								});
						builder.setNegativeButton(
								"Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// ignore all and continue to use the
										// offline mode
										Message mallDataMsg = new Message();
										mallDataMsg.arg1 = 1;
										mRefreshDataHandler
												.sendMessage(mallDataMsg);
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Message mallDataMsg = new Message();
						mallDataMsg.arg1 = mallDataDlError;

						// What's going to happen after download completes
						mRefreshDataHandler.sendMessage(mallDataMsg);
					}
				} catch (Exception e) {
					Message mallDataMsg = new Message();
					mallDataMsg.arg1 = mallDataDlError;

					// What's going to happen after download completes
					mRefreshDataHandler.sendMessage(mallDataMsg);
				}

			}

		};

		mAppDelegate.mDataManager.refreshManagers("http://mall-data.example/api/v2/mall/all.json",
				"YorkdaleOfflineMode.txt",
				"example_user",
				"YOUR_PASSWORD_HERE", mMallDataHandler);

	}

	private Thread createDownloadMallDataThread(final boolean downloadNewData) {

		// Start creating the offline database
		Thread mDownloadMallDataThread = new Thread("createBlurBackground") {
			@Override
			public void run() {

				if (mMallDataHandler != null) {
					// Start the offline database here
					mAppDelegate.mDataManager.initManagers("http://mall-data.example/api/v2/mall/all.json",
							"YorkdaleOfflineMode.txt",
							"example_user",
							"YOUR_PASSWORD_HERE", mMallDataHandler,
							downloadNewData);
				}

			}
		};

		return mDownloadMallDataThread;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsRunning = false;
	}

	@Override
	public void onBackPressed() {

		RelativeLayout layout_home_menu = (RelativeLayout) findViewById(R.id.layout_home_menu);

		int newVisibility = layout_home_menu.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;

		if (newVisibility == View.GONE) {

			layout_home_menu.setVisibility(newVisibility);

		} else {

			if (mAppDelegate.mMapFragment != null
					&& mAppDelegate.mMapFragment.mIsRunning) {
				if (mAppDelegate.mMapFragment.checkIfPanelOpen()) {
					return;
				}
			} else if (mAppDelegate.mDineFragment != null
					&& mAppDelegate.mDineFragment.mIsRunning) {
				if (mAppDelegate.mDineFragment.checkIfButtonOpen()) {
					return;
				}
			} else if (mAppDelegate.mDummySettingsFragment != null
					&& mAppDelegate.mDummySettingsFragment.isVisible()
					&& mAppDelegate.mDummySettingsFragment.mFragments.size() > 1) {
				if (mAppDelegate.mDummySettingsFragment.mViewPager
						.getCurrentItem() != 0) {
					mAppDelegate.mDummySettingsFragment.mViewPager
							.setCurrentItem(0);
					return;
				}
			} else if (mAppDelegate.mDummyNewsFragment != null
					&& mAppDelegate.mDummyNewsFragment.isVisible()
					&& mAppDelegate.mDummyNewsFragment.mFragments.size() > 1) {
				if (mAppDelegate.mDummyNewsFragment.mViewPager
						.getCurrentItem() != 0) {
					mAppDelegate.mDummyNewsFragment.mViewPager
							.setCurrentItem(0);
					return;
				}
			} else if (mAppDelegate.mMovieFragmentNew != null
					&& mAppDelegate.mMovieFragmentNew.mIsRunning
					&& mAppDelegate.mMovieFragmentNew.canGoBack()) {
				mAppDelegate.mMovieFragmentNew.goBack();
				return;
			}

			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			} else {
				int fragmentStackSize = getSupportFragmentManager()
						.getBackStackEntryCount();

				if(fragmentStackSize >= 0) {
					getSupportFragmentManager()
							.getBackStackEntryAt(fragmentStackSize - 2).getName();
				}

				mCurrentTab = getSupportFragmentManager()
						.getBackStackEntryAt(fragmentStackSize - 2).getName();
				changeMenuTitleStyle();
			}

			super.onBackPressed();
		}
	}

	public class YorkdaleMenu {
		public String menuTitle;
		public int menuIcon;

		YorkdaleMenu() {

		}

		YorkdaleMenu(String title, int icon) {
			this.menuTitle = title;
			this.menuIcon = icon;
		}
	}

	public int[] mCounterForMap = new int[1];
	public int[] mNumberOfMap = new int[1];

	private BaseAdapter mAdapter = new BaseAdapter() {
		private ViewHolder viewHolder = null;
		@Override
		public int getCount() {
			return mSocialNews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = convertView;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.list_social_news, parent, false);
				viewHolder.iv_social_icon = (ImageView) v
						.findViewById(R.id.iv_social_news_icon);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			SocialNews socialNews = mSocialNews.get(position);
			viewHolder.iv_social_icon.setImageResource(socialNews.icon);

			return v;
		}

		class ViewHolder {
			ImageView iv_social_icon;
		}
	};

	private class SocialNews {

		int icon;
		String url;
		String title;

		public SocialNews(int icon, String url,String title) {
			this.icon = icon;
			this.url = url;
			this.title = title;
		}
	}

}
