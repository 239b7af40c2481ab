/*
 * Hosts three JobFragment lists (all, favourites, categories) in a tabbed ViewPager and drives
 * them from one shared search box and two category buttons. The holder registers itself on the
 * AppDelegate in onCreate, builds the pager and its listeners in onCreateView, and installs a
 * DataManager callback that rebuilds each list's sort data after a download. Typing in the search
 * box changes every list's mMode and rebuilds all three. Page changes and the category buttons
 * call toggleSearchButton, which for the SEARCH, CATEGORIES and DONE modes shows exactly one of
 * the search box, categorize button and done button.
 */
package com.ixvano.yorkdale.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.fragment.JobFragment.Mode;

import java.util.ArrayList;

public class JobFragmentHolder extends Fragment {
	

	/**
	 * Latest text from the search box, updated on every keystroke by the watcher installed in
	 * setupSearch.
	 */
	public		String				  mSearchString;
	public		View				  mParentView;
	private		AppDelegate			  mAppDelegate;
	private		JobFragment	  mAllJobListFragment;
	public	  	JobFragment	  mFavJobListFragment;
	private		JobFragment	  mCatJobListFragment;
	private		ArrayList<Fragment>	  mFragments = new ArrayList<Fragment>();
	private		EditText			  searchBox;
	private		Button				  categorizeBtn;
	private		Button				  categoryDoneBtn;
	public		MyPagerAdapter		  mPagerAdapter;
	/**
	 * True between onResume and onStop; it is public so code holding this instance can check
	 * whether the screen is running.
	 */
	public 		boolean mIsRunning = false;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		// Publishes this instance on the application object; a re-created holder overwrites the
		// reference.
		mAppDelegate.mJobFragmentHolder = this;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mParentView = inflater.inflate(R.layout.fragment_stores_holder, container, false);
		
		
		RelativeLayout rl_store_list = (RelativeLayout) mParentView.findViewById(R.id.rl_store_list);
		rl_store_list.setBackgroundColor(Color.BLACK);
		
		// The three lists are created only once per holder instance, so when the view is rebuilt
		// the same JobFragment objects are reused.
		if(mAllJobListFragment == null)
			mAllJobListFragment = (JobFragment) JobFragment.getInstance(Mode.ALL_STORES);
		if(mFavJobListFragment == null)
			mFavJobListFragment = (JobFragment) JobFragment.getInstance(Mode.FAVOURITES);
		if(mCatJobListFragment == null)
			mCatJobListFragment = (JobFragment) JobFragment.getInstance(Mode.CATEGORIES);
		// Filling only when empty keeps exactly three entries in page order 0 all, 1 favourites, 2
		// categories, matching the TITLES array; adding again on every onCreateView would
		// duplicate pages.
		if(mFragments.size() == 0) {
			mFragments.add(mAllJobListFragment);
			mFragments.add(mFavJobListFragment);
			mFragments.add(mCatJobListFragment);
		}
		ViewPager pager = (ViewPager) mParentView.findViewById(R.id.pager);
		// A new adapter for each view, backed by the child fragment manager so the pages belong to
		// this fragment rather than to the activity.
		mPagerAdapter  = new JobFragmentHolder.MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(mPagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mParentView.findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		tabs.setTextSize(Utility.dpToPx(getActivity(), 14));
		tabs.setSelectedTextColor(getResources().getColor(R.color.goldYorkdale));
		tabs.setUnselectedTextColor(getResources().getColor(R.color.white));
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/gotham-book.otf" );
		tabs.setTypeface(tf, Typeface.NORMAL);
		
		OnPageChangeListener onPageChangeListener;
		onPageChangeListener = new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Any page change shows the search box and hides both category buttons.
				toggleSearchButton(Mode.SEARCH);
				// The last page (index 2 with three fragments) is the categories list, which is
				// rebuilt each time it is selected.
				if (position == mFragments.size() - 1)
					mCatJobListFragment.createListContents(true);


			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}			     
		};

		tabs.setOnPageChangeListener(onPageChangeListener);
		categoryDoneBtn = (Button) mParentView.findViewById(R.id.categoryDoneBtn);
		categoryDoneBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ends the category selection on the list, then swaps the done button for the
				// categorize button.
				mCatJobListFragment.pressCategorizeDone();
				toggleSearchButton(Mode.CATEGORIES);
			}

		});

		categorizeBtn = (Button) mParentView.findViewById(R.id.categorizeBtn);
		categorizeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the categories list back into CATEGORIES mode, since typing may have left
				// it in SEARCH, before rebuilding it.
				mCatJobListFragment.mMode = Mode.CATEGORIES;
				mCatJobListFragment.createListContents(true);
				toggleSearchButton(Mode.SEARCH);
			}

		});

		searchBox = (EditText) mParentView.findViewById(R.id.input_search_query);
		setupSearch();

		mAppDelegate.mDataManager.setDataLoadCallback(new MyDataManagerCallback());

		return mParentView;
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		private final String[] TITLES = { "ALL", "FAVOURITES", "CATEGORIES"};
		Fragment mCurrentFragment;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Remembers the page the pager is currently showing; getItemPosition compares against
			// it.
			if (mCurrentFragment != object) {
				mCurrentFragment = ((Fragment)object);
			}
			super.setPrimaryItem(container, position, object);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Only the visible page reports POSITION_UNCHANGED, so notifyDataSetChanged drops and
			// re-creates every other page.
			return mCurrentFragment.equals(object) ? POSITION_UNCHANGED : POSITION_NONE;
		}
	}

	private class MyDataManagerCallback implements DataManager.DataManagerCallback {

		@Override
		public void dataLoaded(boolean downloaded) {
			// Only a fresh download triggers a rebuild; a false flag leaves every list's sort
			// array as it is.
			if(downloaded) {
				for(Fragment f : mFragments) {
					if(f!=null)
						((JobFragment) f).createStoreSortStringArray();
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		mAppDelegate.mDataManager.recordScreen("Job List");
		mIsRunning = true;
	}

	public void setupSearch() {

		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, 
					int after) {
			}    


			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mSearchString = s.toString();
				// Example: typing "g" puts all three lists in SEARCH mode; clearing the box back
				// to "" returns each list to its own mDefaultMode.
				if(mSearchString.equals("")) {
					for(Fragment f : mFragments) {
						((JobFragment) f).mMode = ((JobFragment) f).mDefaultMode;
					}
				} else {
					for(Fragment f : mFragments) {
						((JobFragment) f).mMode = Mode.SEARCH;
					}
				}
				// Every list is rebuilt on every keystroke, including the ones not on screen, so
				// switching tabs shows results that are already filtered.
				for(Fragment f : mFragments) {
					((JobFragment) f).createListContents(true);
				}
			}
		});

	}

	/**
	 * Any Mode other than SEARCH, CATEGORIES or DONE leaves the visibility of all three controls
	 * unchanged.
	 */
	public void toggleSearchButton(Mode mode) {
		if(mode.equals(Mode.SEARCH)) {
			searchBox.setVisibility(View.VISIBLE);
			categorizeBtn.setVisibility(View.GONE);
			categoryDoneBtn.setVisibility(View.GONE);
		} else if (mode.equals(Mode.CATEGORIES)) {
			searchBox.setVisibility(View.GONE);
			categorizeBtn.setVisibility(View.VISIBLE);
			categoryDoneBtn.setVisibility(View.GONE);
		} else if (mode.equals(Mode.DONE)) {
			searchBox.setVisibility(View.GONE);
			categorizeBtn.setVisibility(View.GONE);
			categoryDoneBtn.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onStop() {
		mIsRunning = false;
		super.onStop();
	}
}
