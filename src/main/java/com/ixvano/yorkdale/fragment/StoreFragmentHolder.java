/*
 * Hosts the store directory as three StoreFragment tabs (all stores, favourites, categories) in a
 * ViewPager with a tab strip, plus a search box, a categorize button and a done button. It
 * registers itself on the application object so that each StoreFragment can read mSearchString.
 * Typing switches every tab into search mode and rebuilds it, and clearing the text puts each tab
 * back to its own mode. A callback from the data manager makes each tab copy the store data again
 * after a download.
 */
package com.ixvano.yorkdale.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.astuetz.PagerSlidingTabStrip;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;

import java.util.ArrayList;

public class StoreFragmentHolder extends Fragment{
	
	public View mParentView;
	private Button categorizeBtn;
	private Button categoryDoneBtn;
	private EditText searchBox;
	public String mSearchString;
	
	private StoreFragment mAllStoreListFragment ;
	private StoreFragment mFavStoreListFragment ;
	private StoreFragment mCatStoreListFragment ;
	/**
	 * Tab order is all, favourites, categories. The pager titles and the test for the last page
	 * rely on this order.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private AppDelegate mAppDelegate;
	public boolean mIsRunning = false;
	
	public MyPagerAdapter mPagerAdapter;
	
	public static StoreFragmentHolder getInstance(){
	
		return new StoreFragmentHolder();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		// StoreFragment reads the search text through this reference, so it must be set before any
		// tab builds a search list.
		mAppDelegate.mStoreListFragmentHolder = this;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_stores_holder, container, false);
		
		// The three tab fragments are kept in fields and made only once. They survive view
		// recreation, and only the pager adapter is rebuilt.
		if (mAllStoreListFragment == null)
			mAllStoreListFragment = (StoreFragment) StoreFragment.getInstance(StoreFragment.Mode.ALL_STORES);
		
		if (mFavStoreListFragment == null)
			mFavStoreListFragment = (StoreFragment) StoreFragment.getInstance(StoreFragment.Mode.FAVOURITES);
		
		if (mCatStoreListFragment == null)	
			mCatStoreListFragment = (StoreFragment) StoreFragment.getInstance(StoreFragment.Mode.CATEGORIES);

		// Filled only when empty, so recreating the view never adds the tabs a second time.
		if (mFragments.size()==0){
			mFragments.add(mAllStoreListFragment);
			mFragments.add(mFavStoreListFragment);
			mFragments.add(mCatStoreListFragment);
		}
		
		ViewPager pager = (ViewPager)mParentView.findViewById(R.id.pager);
		mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(mPagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mParentView.findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		tabs.setTextSize(Utility.dpToPx(getActivity(),14));
		tabs.setSelectedTextColor(getResources().getColor(R.color.goldYorkdale));
		tabs.setUnselectedTextColor(getResources().getColor(R.color.white));
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/gotham-book.otf");
		tabs.setTypeface(tf, Typeface.NORMAL);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Any page change shows the search box again.
				toggleSearchButton(StoreFragment.Mode.SEARCH);
				
				// The last page is the categories tab, and it is rebuilt each time it is selected.
				if (position == mFragments.size()-1){	
					mCatStoreListFragment.createListContents(true);
					mAppDelegate.mDataManager.recordScreen("Store Filter");
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		categoryDoneBtn = (Button)mParentView.findViewById(R.id.categoryDoneBtn);
		categoryDoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the stores for the checked categories, then brings back the categorize
				// button.
				mCatStoreListFragment.pressCategorizeDone();
				toggleSearchButton(StoreFragment.Mode.CATEGORIES);
			}
		});
		
		categorizeBtn = (Button)mParentView.findViewById(R.id.categorizeBtn);
		categorizeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the categories tab back into checklist mode with an empty selection and
				// shows the search box.
				mCatStoreListFragment.mMode = StoreFragment.Mode.CATEGORIES;
				mCatStoreListFragment.createListContents(true);
				toggleSearchButton(StoreFragment.Mode.SEARCH);
			}
		});
		
		searchBox = (EditText)mParentView.findViewById(R.id.input_search_query);
		setupSearch();
		
		// Registered on each view creation. The callback reaches the tabs through mFragments.
		mAppDelegate.mDataManager.setDataLoadCallback(new MyDataManagerCallback());
		
		return mParentView;
	}


    @Override
    public void onResume()
    {
        super.onResume();
        mAppDelegate.mDataManager.recordScreen("Store List");
        mIsRunning = true;
    }

    public void setupSearch(){
    	searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty string restores each tab's default mode. Otherwise all three tabs
				// switch to SEARCH. For example, typing "a" filters store names on the first two
				// tabs and category names on the third.
				mSearchString = s.toString();
				
				if (mSearchString.equals("")){
					for (Fragment f : mFragments){
						((StoreFragment)f).mMode = ((StoreFragment)f).mDefaultMode;
					}
				}
				else{
					for (Fragment f : mFragments){
						((StoreFragment)f).mMode = StoreFragment.Mode.SEARCH;
					}
				}
				
				// All three tabs rebuild, including tabs that are not on screen.
				for (Fragment f : mFragments){
					((StoreFragment)f).createListContents(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
    
    /**
     * Shows just one of the three controls. SEARCH shows the search box, CATEGORIES the categorize
     * button, and DONE the done button. Any other mode changes nothing.
     */
    public void toggleSearchButton(StoreFragment.Mode mode){
		if(mode.equals(StoreFragment.Mode.SEARCH)){
			searchBox.setVisibility(View.VISIBLE);
			categorizeBtn.setVisibility(View.GONE);
			categoryDoneBtn.setVisibility(View.GONE);
		}else if (mode.equals(StoreFragment.Mode.CATEGORIES)){
			searchBox.setVisibility(View.GONE);
			categorizeBtn.setVisibility(View.VISIBLE);
			categoryDoneBtn.setVisibility(View.GONE);
		}else if (mode.equals(StoreFragment.Mode.DONE)){
			searchBox.setVisibility(View.GONE);
			categorizeBtn.setVisibility(View.GONE);
			categoryDoneBtn.setVisibility(View.VISIBLE);
		}
    }

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			return this.TITLES[position];
		}

		/**
		 * The page the pager last made primary. getItemPosition compares against it.
		 */
		Fragment mCurrentFragment; 

		@Override
		public void setPrimaryItem (ViewGroup container, int position, Object object)
		{
			if (mCurrentFragment != object){
				mCurrentFragment = (Fragment)object;
			}
			super.setPrimaryItem(container, position, object);    
		}

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * Indexed by page position, so it must stay in the same order as mFragments.
		 */
		private final String[] TITLES = { "ALL", "FAVOURITES", "CATEGORIES" };
		@Override
		public int getCount() {
			return mFragments.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		// every fragment except the current one is reported as changed, so notifyDataSetChanged() recreates it
		@Override
		public int getItemPosition(Object object)
		{
			if (mCurrentFragment.equals(object))
				return POSITION_UNCHANGED;
			else
				return POSITION_NONE;
		}

	}
	private class MyDataManagerCallback implements DataManager.DataManagerCallback
	{
		@Override
		public void dataLoaded(boolean downloaded)
		{
			if (downloaded){
				for (Fragment f : mFragments){
					if (f != null){
						((StoreFragment)f).createStoreSortStringArray();
					}
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		this.mIsRunning = false;
		super.onStop();
	}
	

}
