/*
 * Holds three PromoFragment pages (all, favourites, categories) in a ViewPager with a sliding tab
 * strip, and drives their modes from a shared search box and two category buttons. Typing switches
 * every page into SEARCH mode and rebuilds each list; clearing the text restores each page's
 * default mode. toggleSearchButton decides which of the search box, the categorize button and the
 * done button is visible. The holder registers itself on AppDelegate and installs a data-load
 * callback so that fresh downloads rebuild each page's sort strings.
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
import com.ixvano.yorkdale.fragment.PromoFragment.Mode;

import java.util.ArrayList;

public class PromoFragmentHolder extends Fragment 
{
  /**
   * Kept across view re-creation, so the same page instances are reused when only the view is
   * rebuilt.
   */
  private PromoFragment mAllPromoListFragment, mCatPromoListFragment;
  public PromoFragment mFavPromoListFragment;

  private AppDelegate mAppDelegate;
  public View mParentView;
  /**
   * True from onResume until onStop.
   */
  public boolean mIsRunning = false;
  
  public MyPagerAdapter mPagerAdapter;
  
  /**
   * The order of this list fixes the tab order: index 0 is all, 1 is favourites and 2 is
   * categories, matching TITLES.
   */
  private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
 
  private EditText searchBox;
  private Button categorizeBtn, categoryDoneBtn;
  public String mSearchString;

 
  /**
   * Pages come from mFragments rather than being created in getItem, so the adapter always returns
   * the holder's own instances.
   */
  public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] TITLES = { "ALL", "FAVOURITES", "CATEGORIES" };
    Fragment mCurrentFragment;
    
    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    
    /**
     * Records the page currently shown, so that getItemPosition can tell it apart from the others.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      if(mCurrentFragment != object) {
        mCurrentFragment = ((Fragment) object);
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
    
    /**
     * Only the current page keeps its position. Every other page reports POSITION_NONE, so
     * notifyDataSetChanged makes the pager drop and re-create those pages while the visible one
     * stays.
     */
    @Override
    public int getItemPosition(Object object)
    {
      if (mCurrentFragment.equals(object))
        return POSITION_UNCHANGED;
      else
        return POSITION_NONE;

    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    
    super.onCreate(savedInstanceState);
    mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
    mAppDelegate.mPromoFragmentHolder = this;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    mParentView = inflater.inflate(R.layout.fragment_stores_holder, container, false);
    
    RelativeLayout topLayout = (RelativeLayout) mParentView.findViewById(R.id.rl_store_list);
    topLayout.setBackgroundColor(Color.BLACK);

    // Each page is created only if it is missing, so a second onCreateView on the same holder
    // keeps the existing fragments.
    if (mAllPromoListFragment == null) 
    {
      mAllPromoListFragment = (PromoFragment) PromoFragment.getInstance(Mode.ALL_STORES);
    }
    
    if (mFavPromoListFragment == null ) 
    {
      mFavPromoListFragment = (PromoFragment) PromoFragment.getInstance(Mode.FAVOURITES);
    }
    
    if ( mCatPromoListFragment == null )
    {
      mCatPromoListFragment = (PromoFragment) PromoFragment.getInstance(Mode.CATEGORIES);
    }
    
    // Filled only once; without this check each view rebuild would append the three pages again
    // and the pager would show six.
    if(mFragments.size() == 0)
    {
      mFragments.add(mAllPromoListFragment);
      mFragments.add(mFavPromoListFragment);
      mFragments.add(mCatPromoListFragment);
    }

    ViewPager pager = (ViewPager) mParentView.findViewById(R.id.pager);
    // The child fragment manager ties the page fragments' lifecycle to this holder rather than to
    // the activity.
    mPagerAdapter = new MyPagerAdapter( getChildFragmentManager() );
    pager.setAdapter(mPagerAdapter);
 
    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mParentView.findViewById(R.id.tabs);
    tabs.setViewPager(pager);
    tabs.setTextSize(Utility.dpToPx(getActivity() , 14));
    tabs.setSelectedTextColor(getResources().getColor(R.color.goldYorkdale));
    tabs.setUnselectedTextColor(getResources().getColor(R.color.white));
    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-book.otf");
    tabs.setTypeface(tf, Typeface.NORMAL);
    
    tabs.setOnPageChangeListener(new OnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
        
        // Any page change shows the search box again and hides both category buttons.
        toggleSearchButton(Mode.SEARCH);
        
        // The last index is the categories page; with three pages, position 2 rebuilds its list.
        if(position == mFragments.size()-1)
        {
          mCatPromoListFragment.createListContents(true);
        }
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
      }
      
      @Override
      public void onPageScrollStateChanged(int state) {
        
      }
    });
    
    
    categoryDoneBtn = (Button) mParentView.findViewById(R.id.categoryDoneBtn);
    categoryDoneBtn.setOnClickListener(new OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        // Finishes category selection on the categories page, then shows the categorize button so
        // that another selection can start.
        mCatPromoListFragment.pressCategorizeDone();
        toggleSearchButton(Mode.CATEGORIES);
      }
    });

    categorizeBtn = (Button) mParentView.findViewById(R.id.categorizeBtn);
    categorizeBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Forces the categories page back to CATEGORIES mode even if a search had set it to
        // SEARCH.
        mCatPromoListFragment.mMode = Mode.CATEGORIES;
        mCatPromoListFragment.createListContents(true);
        toggleSearchButton(Mode.SEARCH);
      }
    });   
    
    searchBox = (EditText) mParentView.findViewById(R.id.input_search_query);
    
    setupSearch();

    // Registered on every view build; the callback works on this holder's mFragments list.
    mAppDelegate.mDataManager.setDataLoadCallback(new MyDataManagerCallback());

    return mParentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    mAppDelegate.mDataManager.recordScreen("Promotion List");
    mIsRunning = true;
  }

  public void setupSearch() 
  {
    searchBox.addTextChangedListener(new TextWatcher() 
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) 
      {
        // The text is compared only with the empty string, so whitespace alone counts as a query
        // and puts the pages into SEARCH mode.
        mSearchString = s.toString();
        
        // An empty box restores each page's own default mode rather than one shared mode.
        if ( mSearchString.equals(""))
        {
          /* if no text, switch back to default modes */
          for ( Fragment fragment: mFragments )
            ((PromoFragment) fragment).mMode = ((PromoFragment) fragment).mDefaultMode;
        }
        else 
        {
          /* if text, put all into search mode */
          for ( Fragment fragment: mFragments )
            ((PromoFragment) fragment).mMode = Mode.SEARCH;
        }
        
        /* create contents regardless */
        for ( Fragment fragment: mFragments )
          ((PromoFragment) fragment).createListContents(true);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) 
      {
      }
      
      @Override
      public void afterTextChanged(Editable s) 
      {
      } 
    }); 
  }
  
  /**
   * Modes other than SEARCH, CATEGORIES and DONE leave all three controls as they were.
   */
  public void toggleSearchButton(Mode mode) 
  {
    if (mode.equals(Mode.SEARCH)) 
    {
      searchBox.setVisibility(View.VISIBLE);
      categorizeBtn.setVisibility(View.GONE);
      categoryDoneBtn.setVisibility(View.GONE);
    }
    else if (mode.equals(Mode.CATEGORIES)) 
    {
      searchBox.setVisibility(View.GONE);
      categorizeBtn.setVisibility(View.VISIBLE);
      categoryDoneBtn.setVisibility(View.GONE);
    }
    else if (mode.equals(Mode.DONE)) 
    {
      searchBox.setVisibility(View.GONE);
      categorizeBtn.setVisibility(View.GONE);
      categoryDoneBtn.setVisibility(View.VISIBLE);
    }
  }  
  
  private class MyDataManagerCallback implements DataManager.DataManagerCallback {


    @Override
    public void dataLoaded(boolean downloaded) {
      // A load that did not download new data leaves the pages untouched.
      if(downloaded) {
        for ( Fragment fragment: mFragments ) {
          if(fragment != null) {
            ((PromoFragment) fragment).createStoreSortStringArray();
          }
        }
      }
    }
  }
  
  @Override
  public void onStop() {
    mIsRunning = false;
    super.onStop();
  }
  
}
