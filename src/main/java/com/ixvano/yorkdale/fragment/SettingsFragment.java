/*
 * Builds the settings screen as a list of section headers and tappable rows, and runs a
 * user-started content refresh. onCreate registers the fragment on the application object,
 * onCreateView inflates the layout and wires row clicks, and createSettingContactList fills the
 * list and its adapter. Row taps are routed by comparing the row's text with shared title strings.
 * A refresh goes from a confirm dialog to a progress dialog, then to downloadMallData, whose
 * handler either offers a retry while offline or calls contentRefreshComplete to dismiss the
 * progress dialog and show a message.
 */
package com.ixvano.yorkdale.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.Notifications;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.listAdapter.SettingListAdapter;
import com.ixvano.yorkdale.tutorial.TutorialActivity;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

	/**
	 * Set in onCreate; every later callback reads it, so none of them may run before onCreate.
	 */
	AppDelegate mAppDelegate;
	View v;
	public FrameLayout mWebView;

	/**
	 * Created only when the user confirms a refresh; contentRefreshComplete dismisses it if it
	 * exists.
	 */
	ProgressDialog mDialog;
	/**
	 * True from onResume until onStop.
	 */
	public boolean mIsRunning = false;
	
	ListView mSettingContactsListView;
	/**
	 * Replaced on every createSettingContactList call; the click handler indexes it by position,
	 * which matches the list because the adapter is built from this same list.
	 */
	ArrayList<SettingContactDetail> mSettingContacts;
	SettingListAdapter mSettingListAdapter;
	
	TextView settingTotalStoresTV;
	TextView settingVersionNumberTV;
	
	Fragment mSocialRiverWebView;

	private Rect rect;
	public static SettingsFragment getInstance() {

		SettingsFragment fragment = new SettingsFragment();

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails with ClassCastException if the application object is not an AppDelegate;
		// storing this instance on it lets other code reach the live fragment.
		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		mAppDelegate.mInformation = this;
	}

	// Only a released touch ends the scroll; every other action counts as moving.
	public boolean itemScrolled(View view, MotionEvent event) {

		boolean moving = true;

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:

			moving = true;
			break;

		case MotionEvent.ACTION_UP:

			moving = false;
			break;

		default:

			moving = true;
			break;

		}

		return moving;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_settings, container, false);

		mWebView = (FrameLayout) v.findViewById(R.id.realtabcontent);
		// The frame starts hidden; nothing in this class makes it visible.
		mWebView.setVisibility(View.GONE);

		mSettingContactsListView = (ListView) v.findViewById(R.id.settingContactsListView);
		mSettingContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are dispatched by their text, not their position, so a title renamed in
				// createSettingContactList must also change here; header rows such as "Contacts"
				// match no branch and do nothing.
				String title = mSettingContacts.get(position).settingContactText;
				if(title.equals(SETTINGS_TEC))
				{
					
				}
				else if(title.equals(SETTINGS_FEEDBACK))
				{
					sendEmail();
				}
				else if(title.equals(SETTINGS_REFRESH))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Refresh");
					builder.setMessage("This will download the most recent content to your device. An internet connection is required.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int which)
					    {
							// The progress dialog is shown before the refresh starts so
							// contentRefreshComplete can dismiss it; being cancelable, the user
							// can hide it while the download continues.
							mDialog = new ProgressDialog(getActivity());
						    mDialog.setMessage("Downloading...");
						    mDialog.setCancelable(true);
						    mDialog.show();
						    
					    	refreshContent();
					    }
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int which)
					    {
					    	
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else if(title.equals(SETTINGS_TUTORIAL))
				{

					Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
					startActivity(tutorialIntent);
						
				}
				else if (title.equals(SETTINGS_PUSH_PREF))
				{

				}
				else if (title.equals(SETTINGS_RATE_OUR_APP))
				{
					// The store app's market scheme is tried first; if no app handles it,
					// ActivityNotFoundException falls back to the web page for the same package
					// name.
					Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
	
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	
					try {
					    startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
					    startActivity(new Intent(Intent.ACTION_VIEW,
					    	    Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
					}
				}
				else if (title.equals(SETTINGS_LEASING))
				{
					mAppDelegate.mDataManager.recordScreen("Leasing");
					
					// Leasing and the three contact rows open their screens through the fragment
					// held by the app delegate rather than through this fragment.
					mAppDelegate.mDummySettingsFragment.addWebViewFragment("https://mall.example/leasing/");
					
				}
				else if (title.equals("Shopping Centre"))
				{
		    		mAppDelegate.mDummySettingsFragment.addFragment(ContactsDetailFragment.getInstance("Toronto Eaton Centre"));
				}
				else if (title.equals("Property Management"))
				{
		    		mAppDelegate.mDummySettingsFragment.addFragment(ContactsDetailFragment.getInstance("Cadillac Fairview"));
				}
				else if (title.equals("Powered By App Studio"))
				{
		    		mAppDelegate.mDummySettingsFragment.addFragment(ContactsDetailFragment.getInstance("Mobile Fringe"));
				}
				else if(title.equals(SETTINGS_STORE_PROMOTIONS))
				{
					Intent notificationsIntent = new Intent(getActivity(), Notifications.class);
					startActivity(notificationsIntent);
				}
				
			}
			
		});

		createSettingContactList();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mAppDelegate.mDataManager.recordScreen("Settings");
		mIsRunning = true;
		
		// On first display this rebuilds the list already built in onCreateView, so the promotion
		// count and version always reflect the state at resume, for example after returning from
		// the Notifications screen.
		createSettingContactList();
		mSettingListAdapter.notifyDataSetChanged();
	}
	
	
	public void sendEmail() {
		try {
		    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    String versionName = pInfo.versionName;
		    String release = Build.VERSION.RELEASE;
		    String manufacturer = android.os.Build.MANUFACTURER;
		    String model = android.os.Build.MODEL;

		} catch (Exception e) {
		}
		
		// The message/rfc822 type limits the chooser to apps that handle email; if none exist the
		// toast is shown instead.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "Mall Android App");
		try {
		    startActivity(Intent.createChooser(i, "Send Feedback"));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Row model read by SettingListAdapter; in createSettingContactList, type 1 marks a section
	 * header and type 0 a normal row. Extras keep their defaults ("" version, -1 count, no switch)
	 * unless the matching constructor sets them.
	 */
	public class SettingContactDetail{
		public int type;
		public int settingContactIcon;
		public String settingContactText;
		public String appVersion="";
		public int promoNumb=-1;
		public boolean pushSwitchExist = false;
		
		SettingContactDetail() {}
		
		SettingContactDetail(int type, int icon, String text) {
			this.settingContactIcon = icon;
			this.settingContactText = text;
			this.type = type;
		}
		
		SettingContactDetail(int type, int icon, String text, String appVersion) {
			this.settingContactIcon = icon;
			this.settingContactText = text;
			this.type = type;
			
			this.appVersion = appVersion;
		}
		
		SettingContactDetail(int type, int icon, String text, int promoNumb) {
			this.settingContactIcon = icon;
			this.settingContactText = text;
			this.type = type;
			
			this.promoNumb = promoNumb;
		}
		
		SettingContactDetail(int type, int icon, String text, boolean pushSwitchExist) {
			this.settingContactIcon = icon;
			this.settingContactText = text;
			this.type = type;
			
			this.pushSwitchExist = pushSwitchExist;
		}
	}

	/**
	 * Shared by the list builder and the click dispatcher, so both must use the same text.
	 */
	String SETTINGS_TEC = "App Version";
	String SETTINGS_FEEDBACK = "Feedback";
	String SETTINGS_REFRESH = "Refresh Content";
	String SETTINGS_TUTORIAL = "Tutorial";
	String SETTINGS_PUSH_PREF = "Push Preferences";
	String SETTINGS_STORE_PROMOTIONS = "Store Promotions";
	String SETTINGS_RATE_OUR_APP = "Rate Our App";
	String SETTINGS_LEASING = "Leasing";
	
	public void createSettingContactList() {
		String app_ver = "";
		try {
		    // If the package lookup fails, the version shown stays the empty string.
		    app_ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		// Fourteen rows in this order: three headers ("Contacts", "Notifications", "Version"),
		// each followed by its items.
		mSettingContacts = new ArrayList<SettingsFragment.SettingContactDetail>();
		mSettingContacts.add(new SettingContactDetail(1, 0, "Contacts"));
		mSettingContacts.add(new SettingContactDetail(0, R.drawable.info_icons_leasinginfo, SETTINGS_LEASING));
		mSettingContacts.add(new SettingContactDetail(0, R.drawable.info_logo, "Shopping Centre"));
		mSettingContacts.add(new SettingContactDetail(0, R.drawable.info_icons_turnberry, "Property Management"));
		mSettingContacts.add(new SettingContactDetail(0, R.drawable.info_icons_ixvano, "Powered By App Studio"));
		mSettingContacts.add(new SettingContactDetail(1, 0, "Notifications"));
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_PUSH_PREF, true));
		// The count is read once per rebuild, so it only changes when the list is rebuilt, such as
		// in onResume.
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_STORE_PROMOTIONS, getEnabledStoresNumber()));
		mSettingContacts.add(new SettingContactDetail(1, 0, "Version"));
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_TEC, app_ver));
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_FEEDBACK));
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_REFRESH));
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_TUTORIAL));
		mSettingContacts.add(new SettingContactDetail(0, 0, SETTINGS_RATE_OUR_APP));
		
		mSettingListAdapter = new SettingListAdapter(getActivity(), mSettingContacts);
		mSettingContactsListView.setAdapter(mSettingListAdapter);
		
		// Keep the parent from stealing touch events while the list scrolls.
		mSettingContactsListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the ListView still handle the event itself.
				return false;
			}
		});
	}
	
	/**
	 * Counts the channels stored on the current Parse installation; a missing list or any
	 * exception gives 0, and channels ["a", "b", "c"] give 3.
	 */
	public int getEnabledStoresNumber() {
		int numbOfEnabledPush = 0;
		try {
			List<String> subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
			if (subscribedChannels != null) {
				numbOfEnabledPush = subscribedChannels.size();
			}
		} catch (Exception e) {
		}
		
		return numbOfEnabledPush;
	}
	
	public void refreshContent() {
		downloadMallData();
	}
	
	Handler mMallDataHandler, mSocialFeedHandler;
	
	public void downloadMallData() {
		// A new handler replaces the previous one on each call; made with the no-argument
		// constructor, it handles messages on the looper of the thread that calls this, here the
		// main thread via the dialog click.
		mMallDataHandler = new Handler() {

		    @Override
		    public void handleMessage(Message msg) {   
		    	try {
		    		// A nonzero arg1 shows the offline dialog; Retry restarts the whole download
		    		// with a fresh handler, while Cancel finishes as if it succeeded. Any
		    		// exception while showing the dialog or finishing is printed and dropped.
		    		if (msg.arg1 != 0) {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				    	builder.setTitle("Offline Mode Enabled");
				    	builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
				    	
				    	builder.setPositiveButton("Retry",
				    		    new DialogInterface.OnClickListener() {
				    		        public void onClick(DialogInterface dialog, int which) {
				        		    	downloadMallData();
				    		        }
				    	 	});
				    	builder.setNegativeButton("Cancel",
				    		    new DialogInterface.OnClickListener() {
				    		        public void onClick(DialogInterface dialog, int which) {
				    		        	contentRefreshComplete();
				        		    }
				    	 	});
				    	AlertDialog alert = builder.create();
				    	alert.show();
		    		}
		    		else {
		    			contentRefreshComplete();
		    		}
		    		
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    
		    }
		};
		
		// Results come back here only through mMallDataHandler, which decides between the offline
		// dialog and completion.
		mAppDelegate.mDataManager.refreshManagers("https://mall-api.example/api/v2/mall/all.json", "YorkdaleOfflineMode.txt", "USERNAME", "PASSWORD", mMallDataHandler);
	}
	
	public void downloadMap() {
		// Finishes the refresh right away without downloading anything.
		contentRefreshComplete();
	}
	
	public void contentRefreshComplete() {
		
		// mDialog is null if no refresh was started from the confirm dialog, so the check avoids a
		// NullPointerException.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		
		AppMsg.Style favStyle = new AppMsg.Style(1000, R.color.info);
		// Shown on every completion path, including Cancel from the offline dialog.
		AppMsg.makeText(getActivity(), "Download Completed", favStyle).setLayoutGravity(Gravity.TOP).show();
			
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Marks the fragment as no longer visible.
		mIsRunning = false;
	}
}
