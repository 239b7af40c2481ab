/*
 * Shows a dining screen with three stacked menu buttons: the first slides the other two down to
 * reveal a grid of cravings built from keywords of type "DineOn3", the second slides to reveal an
 * indexed list of dining stores, and the third opens the phone dialer. Tapping a craving closes
 * the grid, waits for that animation, switches to CRAVING mode and opens the list filtered to that
 * keyword's store IDs. createStoreSortStringArray fills mStores for the current mode, then
 * createListContents copies the mode's ID list into mStoreIDList and builds the adapter. The flag
 * mMenuButtonLocked is shared by all button handlers and drops clicks while a slide animation
 * runs.
 */
package com.ixvano.yorkdale.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mfmall.utility.IndexableListView;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.listAdapter.DineLegendGridAdapter;
import com.ixvano.yorkdale.listAdapter.StoreListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DineFragment extends Fragment {
	private Activity mActivity;
	IndexableListView mListView;
	View mParentView;

	/**
	 * Rebuilt from scratch on every createLegendGridView call; the grid click handler indexes into
	 * it by position, so it must match the grid adapter's order.
	 */
	public ArrayList<DineDishes> mDineDishesAl;
	

	private TextView tv_dine_row_first;
	private TextView tv_dine_row_second;
	private TextView tv_dine_row_third;
	private Rect rect;
	GridView mDineGridView;
	AlphaInAnimationAdapter mDineGridAlphaInAnimationAdapter;
	/**
	 * Set in createLegendGridView using integer division before the float conversion, e.g. a
	 * 1000-px display over 3 columns gives 333.0, not 333.33.
	 */
	float pictureButtonWidth;
	public StoreListAdapter mStoreListAdapter;
    public String[] mDineSortString;
	/**
	 * IDs of stores whose category matches diningSortStringArray; this is the source list in
	 * ALL_STORES mode.
	 */
	private ArrayList<Integer> mDineStoreIDList;
	/**
	 * Row positions in mListView index into this list, so it is replaced only together with the
	 * adapter in createListContents.
	 */
	private ArrayList<Integer> mStoreIDList;//only uses in the final list, after creating & organizing all the different list if needed to create.

	/**
	 * Snapshot copy of the keyword manager's map, taken each time the store list is rebuilt.
	 */
	private HashMap<Integer, HashMap<String, Object>> mKeywords;
	/**
	 * Store ID to store record for the current mode, rebuilt on each createStoreSortStringArray
	 * call.
	 */
	private HashMap<Integer, HashMap<String, Object>> mStores;
	/**
	 * Store IDs of the craving last tapped; only read when mMode is CRAVING.
	 */
	private List<Integer> mDineIDListFromCraving;
	
	/**
	 * Decides which ID list feeds the store list: every dining store or only those of one craving.
	 */
	public enum Mode{ALL_STORES, CRAVING};
	private Mode mMode = Mode.ALL_STORES;
	/**
	 * Fixed column count used for both the grid and pictureButtonWidth.
	 */
	int mNumbOfColumn = 3;
	int mMinBtnWidth = 180;
	private int miColumnWidth;	
	/**
	 * Set true when a button starts a slide and cleared when it ends; any menu click while it is
	 * true does nothing.
	 */
	private boolean mMenuButtonLocked = false;
	/**
	 * True from onResume until onDestroyView.
	 */
	public boolean mIsRunning = false;
	/**
	 * Milliseconds for every button slide, and also the wait before the craving thread opens the
	 * list.
	 */
	private int ANIMATION_DURATION = 500;
	AppDelegate mAppDelegate;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Returns a new fragment with no arguments; all state is built in onCreateView.
	 */
	public static Fragment getInstance() {
		return new DineFragment();
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		mAppDelegate = ((AppDelegate) getActivity().getApplicationContext());
		// The delegate keeps a reference to this fragment instance.
		mAppDelegate.mDineFragment = this;
		  mParentView = inflater.inflate(R.layout.fragment_dine, container, false);
		  
	
			mListView = (IndexableListView) mParentView
					.findViewById(R.id.storeListView);
			
			mListView.setFastScrollEnabled(true);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
					
				// pos indexes mStoreIDList, which matches the adapter built from the same list;
				// the chosen ID goes to the delegate before the detail fragment is opened by tag.
				mAppDelegate.setStoreId(mStoreIDList.get(pos));
				mAppDelegate.mMainActivity.changeFragmentByTag(getResources().getString(R.string.extra_fragment_dining_detail));
				}
				
			});
	        mDineGridView = (GridView) mParentView.findViewById(R.id.legendGridView);
	        mDineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					// Looks up the "store_ids" array of the tapped craving by its keyword id.
					int[] storesIDArray = mAppDelegate.mDataManager.mKeywordManager.getIntArray(mDineDishesAl.get(position).id, "store_ids");
					mDineIDListFromCraving = Utility.convertArrayToArrayList(storesIDArray);
					// click first row
					// change to strore list view
					tv_dine_row_first.performClick();
					// A background thread waits for the closing slide to finish before opening the
					// list, since the lock would drop a click made earlier.
					new Thread()
					{
					    public void run()
					    {
					        try
					        {

					            // wait needs this Thread's own monitor; nothing notifies it, so it
					            // returns after the timeout.
					            synchronized(this)
					            {
					                wait(ANIMATION_DURATION);	                
					            }
					        }
					        catch(InterruptedException ex)
					        {                    
					        }

							// Set before the second click so createStoreSortStringArray reads
							// mDineIDListFromCraving instead of the category list.
							mMode = Mode.CRAVING;
							
					        // The user may have left the screen during the wait.
					        Activity activity = getActivity();
					        // getActivity returns null once the fragment is detached, so the UI
					        // work is skipped in that case.
					        if (activity != null)
					        activity.runOnUiThread(new Runnable()
					        {
					            @Override
					            public void run()
					            {
									// Cleared here so the following click is accepted even if the
									// closing animation has not yet reported its end.
									mMenuButtonLocked = false;
									tv_dine_row_second.performClick();
									
									// click second button
									// create sort string array
					            }
					        });
					    }
					}.start();
					
				}
	        	
	        });
	        
			tv_dine_row_first = (TextView) mParentView.findViewById(R.id.tv_dine_row_first);
			tv_dine_row_first.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(!mMenuButtonLocked){
						mMenuButtonLocked = true;
						// Toggles the grid: visible becomes GONE, anything else becomes VISIBLE.
						final int visibility = mDineGridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
						// Moves the buttons below the grid by screen width plus 200 px, e.g. 1280
						// px on a 1080-px wide display.
						int offset = Utility.getDisplayWidthInPx(getActivity())+200;
						// Opening: the grid is shown and rebuilt only after the slide ends, so the
						// buttons move out of the way first.
						if(visibility == View.VISIBLE){
							tv_dine_row_third.animate().translationYBy(offset).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
							// Only the second button's animator carries the listener; both buttons
							// share the same duration, so its end stands for both.
							tv_dine_row_second.animate().translationYBy(offset).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator arg0) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animator arg0) {
									
								}
								
								@Override
								public void onAnimationEnd(Animator arg0) {
									mDineGridView.setVisibility(visibility);
									
									
									createLegendGridView();
									mMenuButtonLocked = false;
								}
								
								@Override
								public void onAnimationCancel(Animator arg0) {
									
								}
							});
						}else{
							// Closing: moves back by the same relative amount, and the grid is
							// hidden as soon as the slide starts.
							tv_dine_row_third.animate().translationYBy(-offset).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
							tv_dine_row_second.animate().translationYBy(-offset).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator arg0) {
									mDineGridView.setVisibility(visibility);
								}
								
								@Override
								public void onAnimationRepeat(Animator arg0) {
									
								}
								
								@Override
								public void onAnimationEnd(Animator arg0) {
									mMenuButtonLocked = false;
								}
								
								@Override
								public void onAnimationCancel(Animator arg0) {
									
								}
							});
						}
					}
				}
			});
			
			tv_dine_row_second = (TextView) mParentView.findViewById(R.id.tv_dine_row_two);
			
			tv_dine_row_second.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(!mMenuButtonLocked){
						mMenuButtonLocked = true;
						
						// Toggles the store list the same way the first button toggles the grid.
						final int visibility = mListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;						
						
						// The second button rises by this dimension while the third button moves
						// far below it by screen width plus 200 px.
						int offset = (int)getActivity().getResources().getDimension(R.dimen.button_dine_menu);
						int offsetForThirdBtn = Utility.getDisplayWidthInPx(getActivity())+200;
						
						if(visibility == View.VISIBLE){
							// Opening sets absolute translations, while closing moves by relative
							// amounts, so a full open then close returns both buttons to where
							// they were before opening.
							tv_dine_row_third.animate().translationY(offsetForThirdBtn).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
							tv_dine_row_second.animate().translationY(-offset).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator arg0) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animator arg0) {
									
								}
								
								@Override
								public void onAnimationEnd(Animator arg0) {
									// After the slide, the list is shown and rebuilt for whichever
									// mode is current.
									mMenuButtonLocked = false;
									mListView.setVisibility(visibility);
									if(mMode.equals(Mode.ALL_STORES) && (mDineStoreIDList == null || mDineStoreIDList.size() == 0)){
										createStoreSortStringArray();
									}else{
										createStoreSortStringArray();
									}
								}
								
								@Override
								public void onAnimationCancel(Animator arg0) {
									
								}
							});
						}else{
							tv_dine_row_third.animate().translationYBy(-offsetForThirdBtn).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
							tv_dine_row_second.animate().translationYBy(offset).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator arg0) {
									// Closing hides the list at once and resets to ALL_STORES, so
									// the next plain open shows every dining store again.
									mListView.setVisibility(View.GONE);
									mMode = Mode.ALL_STORES;
								}
								
								@Override
								public void onAnimationRepeat(Animator arg0) {
									
								}
								
								@Override
								public void onAnimationEnd(Animator arg0) {
									mMenuButtonLocked = false;
								}
								
								@Override
								public void onAnimationCancel(Animator arg0) {
									
								}
							});
						}						
					}
				}
			});
		
			tv_dine_row_third = (TextView) mParentView.findViewById(R.id.tv_dine_row_three);
			tv_dine_row_third.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"+"5550100123"));
					startActivity(callIntent);
					// Records an analytics event for the call with value 0.
					mAppDelegate.mDataManager.recordEventWithCategory("Store", "Call", "Maplecrest Reserve Table Number "+"5550100123", 0);

				}
				
			});
			
			// Builds the list at creation in the current mode, which is ALL_STORES for a new
			// fragment.
			createStoreSortStringArray();
			 
			return mParentView;
	}
	
	/**
	 * If either panel is open, this closes it by simulating the button click and returns true; it
	 * returns false and does nothing when both are hidden. If both are visible, the first click
	 * takes the lock, so the second is dropped.
	 */
	public boolean checkIfButtonOpen(){
		boolean anyButtonOpen = false;
		if(mDineGridView.getVisibility() == View.VISIBLE || mListView.getVisibility() == View.VISIBLE){
			if(mDineGridView.getVisibility() == View.VISIBLE){
				tv_dine_row_first.performClick();
			}
			if(mListView.getVisibility() == View.VISIBLE){
				tv_dine_row_second.performClick();
			}
			anyButtonOpen = true;
		}
		return anyButtonOpen;
	}
	
	public void openFirstMenuBtn(){
		
	}
	
	public void openSecondMenuBtn(){
		
	}

	/**
	 * If the keyword manager or its map is null, the grid gets an adapter over an empty list. Any
	 * exception is printed and the grid keeps its previous adapter.
	 */
	public void createLegendGridView() {

		try {
			mDineDishesAl = new ArrayList<DineFragment.DineDishes>();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			// getWidth returns an int, so this divides in integers, e.g. 1080 / 3 = 360.
			pictureButtonWidth = display.getWidth() / mNumbOfColumn;			
			if(mAppDelegate.mDataManager.mKeywordManager != null)
			{
				if(mAppDelegate.mDataManager.mKeywordManager.mKeywords != null)
				{
					ArrayList<Integer> dineKeywordList =  mAppDelegate.mDataManager.mKeywordManager.getKeywordIDWithThisKeywordType("DineOn3");
					int dineKeywordListSize = dineKeywordList.size();
					for(int i=0; i<dineKeywordListSize; i++)
					{
						
						int dineKeyWordID = dineKeywordList.get(i);
						// Each craving entry takes its title from the keyword's "name" field, its
						// tag from "type" and its id from "id".
						String dishDescription = mAppDelegate.mDataManager.mKeywordManager.getString(dineKeyWordID, "name");
						String dishKeyword = mAppDelegate.mDataManager.mKeywordManager.getString(dineKeyWordID, "type");
						int dishId = mAppDelegate.mDataManager.mKeywordManager.getInt(dineKeyWordID, "id");
						mDineDishesAl.add(new DineDishes(dishDescription, dishKeyword, dishId));
					}
				}				
			}
			
			// Runs before the adapter is built so miColumnWidth is current when passed to
			// DineLegendGridAdapter.
			setColumnWidth();
			
			mDineGridAlphaInAnimationAdapter = new AlphaInAnimationAdapter(new DineLegendGridAdapter(
	                getActivity(), mDineDishesAl, miColumnWidth));
	        // The animation adapter is told which grid it animates before being set as that grid's
	        // adapter.
	        mDineGridAlphaInAnimationAdapter.setAbsListView(mDineGridView);
	        mDineGridView.setAdapter(mDineGridAlphaInAnimationAdapter);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Sets the grid to mNumbOfColumn columns and miColumnWidth to the screen width in dp divided
     * by that count, e.g. 1080 px at density 3.0 is 360 dp, giving 120.
     */
    private void setColumnWidth()
    {

    	// get the width of the screen
		 WindowManager w = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);  
		 DisplayMetrics metrics = getResources().getDisplayMetrics();
		 // Pixel width divided by density, truncated to whole dp.
		 int widthInDp = (int)(metrics.widthPixels/metrics.density);

        // True only for screens whose size class is SCREENLAYOUT_SIZE_NORMAL.
        boolean isThisAnNormalScreen =	((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        
        float mfNumColumn;

        // Normal screens allow one column per 100 dp, others one per 150 dp, e.g. 360 dp gives 3.6
        // on a normal screen.
        if(isThisAnNormalScreen)
            mfNumColumn = widthInDp/100.0f;
        else
            mfNumColumn = widthInDp/150.0f;
        
        int imNumColumn = (int) mfNumColumn;
        float mDifference = mfNumColumn - imNumColumn;
        
        // Rounds up only when the fraction exceeds 0.7, e.g. 3.6 stays 3 while 3.75 becomes 4.
        // Only the next line depends on this if.
        if(mDifference > 0.7)//get ceiling
        	imNumColumn = imNumColumn+1;
        	mDineGridView.setNumColumns(mNumbOfColumn);
            miColumnWidth = widthInDp / mNumbOfColumn;
 
    }
	
	/**
	 * One craving entry in the grid; an inner class, so each instance holds a reference to the
	 * fragment.
	 */
	public class DineDishes{
		public String dishTitle;
		public String dishTag;
		public int id;
		
		public DineDishes(String dishDescription, String dishKeyword, int dishId){
			this.dishTitle = dishDescription;
			this.dishTag = dishKeyword;
			id = dishId;
		}
	}
	
	/**
	 * Fills mStores for the current mode, then posts the list rebuild. runOnUiThread runs it
	 * immediately when already on the UI thread, otherwise it is queued. Exceptions are printed
	 * and leave the list as it was.
	 */
	public void createStoreSortStringArray(){
		try{
			if(mAppDelegate.mDataManager.mKeywordManager != null)
			{
				if(mAppDelegate.mDataManager.mKeywordManager.mKeywords != null)
				{
					mKeywords = new HashMap<Integer, HashMap<String, Object>>(mAppDelegate.mDataManager.mKeywordManager.mKeywords);
					// These category names pick which stores count as dining stores.
					mDineSortString = getActivity().getResources().getStringArray(R.array.diningSortStringArray);
					
					if(mMode.equals(Mode.ALL_STORES)){
						mDineStoreIDList = mAppDelegate.mDataManager.mStoreManager.getStoresIDWithThisCategory(mDineSortString);
						mStores = new HashMap<Integer, HashMap<String, Object>>();
						for(int i=0; i<mDineStoreIDList.size(); i++){
							// HashMap.get returns null for an ID the store manager does not hold,
							// so such an ID maps to null here.
							mStores.put(mDineStoreIDList.get(i), mAppDelegate.mDataManager.mStoreManager.mStores.get(mDineStoreIDList.get(i)));
						}
					}else if(mMode.equals(Mode.CRAVING)){
						mStores = new HashMap<Integer, HashMap<String, Object>>();
						// Depends on mDineIDListFromCraving from a grid tap; the grid click
						// handler sets that list before it switches to CRAVING mode.
						for(int i=0; i<mDineIDListFromCraving.size(); i++){
							mStores.put(mDineIDListFromCraving.get(i), mAppDelegate.mDataManager.mStoreManager.mStores.get(mDineIDListFromCraving.get(i)));
						}
					}
					getActivity().runOnUiThread(new Runnable(){
						public void run()
						{
							createListContents(true);
						}
					});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mAppDelegate.mDataManager.recordScreen("Dining List");
		mIsRunning = true;
	}
  
    /**
     * Copies the current mode's ID list into mStoreIDList, lets Utility order it against mStores,
     * then builds or refreshes the adapter. Nothing happens if the store manager or its map is
     * null.
     */
    public void createListContents(boolean createListView)
    {
    	try{
	    	if(mAppDelegate.mDataManager.mStoreManager != null)
	    	{
	    		if(mAppDelegate.mDataManager.mStoreManager.mStores != null)
	    		{
	    			if(mMode.equals(Mode.ALL_STORES)){
	    				// A copy, so changes made to mStoreIDList never reach mDineStoreIDList or
	    				// mDineIDListFromCraving.
	    				mStoreIDList = new ArrayList<Integer>(mDineStoreIDList);
	    			}else if(mMode.equals(Mode.CRAVING)){
	    				mStoreIDList = new ArrayList<Integer>(mDineIDListFromCraving);
	    			}
	    			
	    			Utility.sortHashMapAfterFiltering(mStores, mStoreIDList);
	    			
	    			createList(createListView);
	    		}	
	    	}
    	}catch(Exception e){

    	}
    	
    }
    /**
     * With true, a new adapter is built over mStoreIDList; with false, only the existing adapter,
     * if any, is told its data changed.
     */
    public void createList(boolean createListView)
    {
    	if(mStoreIDList!=null && mStoreIDList.size()==0)
    	{
    		//empty results
    	}
    	if(createListView)
    	{
			mStoreListAdapter = new StoreListAdapter(getActivity(),mStoreIDList);
		
			AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mStoreListAdapter);
			mAlphaInAnimationAdapter.setAbsListView(mListView);
			// Lets the fast-scroll index reach the store adapter's sections through the animation
			// wrapper.
			mAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
			mListView.setAdapter(mAlphaInAnimationAdapter);
			mListView.setFastScrollEnabled(true);
    	}
    	else{
    		if(mStoreListAdapter != null)
    		{
    			mStoreListAdapter.notifyDataSetChanged();
    		}
    	}
    }

    @Override
    public void onDestroyView()
    {
    	// Cleared before the parent tears the view down.
    	mIsRunning = false;
    	super.onDestroyView();
    }
 
	/**
	 * Forwards section queries to mStoreListAdapter, which createList assigns before this callback
	 * is installed.
	 */
	private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback {
		@Override
		public int getPositionForSection(final int section) {			
			return mStoreListAdapter.getPositionForSection(section);
		}

		@Override
		public Object[] getSection() {			
			return mStoreListAdapter.getSections();
		}
	}
	
}
