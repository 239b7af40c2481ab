/*
 * Shows one tab of the store directory, which can list every store, the saved favourites, a
 * checklist of categories, or the results of a search. It copies the store and category data from
 * the application's data manager, builds an ordered list of store IDs for the current mode, and
 * hands that list to a list adapter, or shows a message when the list is empty.
 * StoreFragmentHolder creates three instances, switches their mode and supplies the search text
 * through the application object. Tapping a store passes its ID to the application and opens the
 * store detail screen.
 */
package com.ixvano.yorkdale.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mfmall.utility.IndexableListView;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.listAdapter.CategoryListAdapter;
import com.ixvano.yorkdale.listAdapter.StoreListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StoreFragment extends Fragment{

	AppDelegate mAppDelegate;
	View mParentView;
	ListView mCategoryListView;
	IndexableListView mListView;
	public CategoryListAdapter mCategoryListAdapter;
	public StoreListAdapter mStoreListAdapter;
	
	/**
	 * SEARCH is the mode the holder gives every tab while its search box holds text.
	 */
	public enum Mode{
		ALL_STORES, FAVOURITES, CATEGORIES, SEARCH, DONE
	};
	
	/**
	 * The mode that decides what createListContents builds. The holder changes it from outside.
	 */
	public Mode mMode = Mode.ALL_STORES;
	/**
	 * The tab's own mode, which mMode goes back to when the search text is cleared. It also
	 * decides what a search matches on this tab.
	 */
	public Mode mDefaultMode;
	/**
	 * Store IDs in display order. Item positions in the store list index into this list, so it
	 * must match what the adapter was given.
	 */
	private ArrayList<Integer> mStoreIDList;

	int[] mFavStoreList;
	/**
	 * A new list is made each time category mode is built and passed to CategoryListAdapter.
	 * pressCategorizeDone reads the chosen category IDs from it.
	 */
	private ArrayList<Integer> mSelectedCategories;
	public ArrayList <Integer> mCategoriesIDList;
	private HashMap <Integer, HashMap<String,Object>> mCategories;
	private HashMap <Integer, HashMap<String,Object>> mStores;
	private Rect rect;
	
	int mLastlyChangedFavouriteStore = -1;
	int mListViewTouchAction;
	/**
	 * The mode is also saved in the arguments so that a fragment the system recreates without this
	 * factory can recover it in onCreateView.
	 */
	public static Fragment getInstance(Mode mode){
	
		StoreFragment f = new StoreFragment();
		f.mMode = mode;
		f.mDefaultMode = mode;
		Bundle arguments = new Bundle();
		arguments.putSerializable("mode", mode);
		f.setArguments(arguments);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		// A fragment the system recreates takes its mode back from its arguments.
		if (mDefaultMode == null && getArguments() != null) {
			mDefaultMode = (Mode) getArguments().getSerializable("mode");
			mMode = mDefaultMode;
		}
		// Each call overwrites this reference, so it points to whichever instance last built its
		// view.
		mAppDelegate.mStoresFragment = this;
		
		mParentView = inflater.inflate(R.layout.fragment_stores, container, false);
		
		mListView = (IndexableListView)mParentView.findViewById(R.id.storeListView);

        mListView.setFastScrollEnabled(true);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position is looked up in mStoreIDList. Any list shown must be in the
				// same order as that list.
				int storeID = mStoreIDList.get(position);
				mAppDelegate.setStoreId(storeID);
	            mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_store_detail));
				
			}
		});
        
        mCategoryListView = (ListView)mParentView.findViewById(R.id.categoryListView);
        
        
        
		// Builds the list right away if the store data is already loaded. Otherwise the holder's
		// data-load callback calls this method again later.
		createStoreSortStringArray();
		
		return mParentView;
	}
	
	
	/**
	 * Builds the store list for the selected categories, keeping each store only once. For
	 * example, if categories with store_ids {1,2} and {2,5} are selected, the list becomes 1, 2, 5
	 * before it is passed to Utility.sortHashMapAfterFiltering. Any exception is printed, and the
	 * list is left as it was at that point.
	 */
	public void pressCategorizeDone(){
		try {
			mAppDelegate.mDataManager.recordScreen("Store Filter");
			mListView.setVisibility(View.VISIBLE);
			mCategoryListView.setVisibility(View.GONE);

            // Copying and then clearing gives a fresh list object, so the data manager's ID list
            // is never changed here.
            mStoreIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mStoreManager.mStoreIDList);
            mStoreIDList.clear();
			for (int categoryID : mSelectedCategories){
				int[] ids = (int[]) mAppDelegate.mDataManager.mCategoryManager.mCategories.get(categoryID).get("store_ids");
                for (int id : ids){
                    if (!doesIDExist(mStoreIDList, id)){
                        if (mStoreIDList.contains(id))
                            Log.e("STORES", "should NEVER COME IN HERE!!!!!!!!!!!!!!!!");

                        mStoreIDList.add(id);
                    }
                }
			}
			Utility.sortHashMapAfterFiltering(mAppDelegate.mDataManager.mStoreManager.mStores, mStoreIDList);
			createList(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes copies of the store map, the category map and the category ID order, so that later
	 * filtering works on this fragment's own copies. It then builds the list on the UI thread. It
	 * does nothing until the store manager and its store map exist.
	 */
	public void createStoreSortStringArray(){
	
		try {
			if(mAppDelegate.mDataManager.mStoreManager != null && mAppDelegate.mDataManager.mStoreManager.mStores != null){
				
				mStores = new HashMap<Integer, HashMap<String,Object>>(mAppDelegate.mDataManager.mStoreManager.mStores);
				mCategories = new HashMap<Integer,HashMap<String,Object>>(mAppDelegate.mDataManager.mCategoryManager.mCategories);
				mCategoriesIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mCategoryManager.mCategoryIDList);

				// Removing an item shifts later items down, so i is stepped back to test the item
				// that moves into the same slot. With IDs [4,9,6] and category 4 empty, 9 is
				// tested next at index 0.
				for (int i =0; i < mCategoriesIDList.size(); i++){
					int categoryId = mCategoriesIDList.get(i);
					if (mAppDelegate.mDataManager.mCategoryManager.getNumberOfStoreUnderThisCategory(categoryId) == 0){
						mCategoriesIDList.remove(i);
						i--;
					}
				}
				
                // Posted to the UI thread because this method can run from the data-load callback.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mListView.setVisibility(View.VISIBLE);
                        createListContents(true);
                    }
                });

	        }
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAppDelegate.mDataManager.recordScreen("Store List");

		if(mMode.equals(Mode.FAVOURITES))
			createListContents(true);
		else
			createList(false);
	}


	/**
	 * Rebuilds mStoreIDList, or the category checklist, from the current mode. If createListView
	 * is true, it then makes a new adapter. Exceptions are swallowed, so a failure leaves the
	 * previous list on screen.
	 */
	public void createListContents(boolean createListView){
		
		try {
			// Returns early with no change while the store data is not loaded yet.
			if(mAppDelegate.mDataManager.mStoreManager == null || mAppDelegate.mDataManager.mStoreManager.mStores == null)
				return;
			
			if (mMode == null || mMode.equals(Mode.ALL_STORES)){
				mStoreIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mStoreManager.mStoreIDList);
			}
			else if (mMode.equals(Mode.FAVOURITES)) {
				
				mStoreIDList = new ArrayList<Integer>();
		
				// add favourites to the list first
				mFavStoreList = Utility.loadFavouriteFromSharedPreferences(getActivity(), "favourite_store_id", 0);

				for (int j : mFavStoreList)
				{
					mStoreIDList.add(j);
				}
				// Hides the list early when there are no favourites. createList below then shows
				// the no-favourites message.
				if (mStoreIDList.size() == 0){
					mListView.setVisibility(View.GONE);
				}
			}
			
			else if (mMode.equals(Mode.CATEGORIES)){
				mListView.setVisibility(View.GONE);
				mCategoryListView.setVisibility(View.VISIBLE);
				// Each time category mode is entered, the selection starts empty again.
				mSelectedCategories = new ArrayList<Integer>();
				
				// The category IDs are set only by createStoreSortStringArray, so no checklist is
				// built until data has arrived.
				if(mCategoriesIDList == null)
					return;
					
				mCategoryListAdapter = new CategoryListAdapter(getActivity(),mSelectedCategories,mCategoriesIDList);
				mCategoryListView.setAdapter(mCategoryListAdapter);
		       
		        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap anywhere on the row is forwarded to the row's checkbox, so both
						// toggle the same state.
						CategoryListAdapter.ViewHolder vh = (CategoryListAdapter.ViewHolder)view.getTag();
		                vh.checked.performClick();
					}
				});
			}
			else if (mMode.equals(Mode.SEARCH)){
				// On the categories tab, a search filters category names and keeps the current
				// selection list.
				if(mDefaultMode.equals(Mode.CATEGORIES)){
					ArrayList <Integer> categoryIDList = new ArrayList<Integer>();
					for (int i=0; i < mCategoriesIDList.size(); i++){
						int categoryId = mCategoriesIDList.get(i);
						String categoryName = (String)mAppDelegate.mDataManager.mCategoryManager.mCategories.get(categoryId).get("name");
						
						// The length test only skips names that are too short to contain the
						// search text. The match itself ignores case.
						if (categoryName.length() >= mAppDelegate.mStoreListFragmentHolder.mSearchString.length()){
							if (categoryName.toLowerCase().contains(mAppDelegate.mStoreListFragmentHolder.mSearchString.toLowerCase())){
								categoryIDList.add(categoryId);
							}
						}
					}
					mCategoryListAdapter = new CategoryListAdapter(getActivity(),mSelectedCategories,categoryIDList);
					mCategoryListView.setAdapter(mCategoryListAdapter);
				}
				else{
					ArrayList <Integer> mStoreIDListNew = new ArrayList<Integer>();
					Iterator<Map.Entry<Integer, HashMap<String, Object>>> it = mStores.entrySet().iterator();

					while (it.hasNext()) {
						Map.Entry<Integer, HashMap<String, Object>> pairs = it.next();
						String storeName = (String)pairs.getValue().get("name");
						int storeID = (Integer) pairs.getValue().get("id") ;
						
						// Each search matches against the tab's own list: all stores, or the
						// favourites on the favourites tab. The result follows mStores iteration order.
						if (storeName.length()>= mAppDelegate.mStoreListFragmentHolder.mSearchString.length() && (!mDefaultMode.equals(Mode.FAVOURITES) || Utility.isFavStore(getActivity(), mFavStoreList, storeID, "favourite_store_id"))){
							if (storeName.toLowerCase().contains(mAppDelegate.mStoreListFragmentHolder.mSearchString.toLowerCase())){
								mStoreIDListNew.add(storeID);
							}
						}
					}
					
					mStoreIDList.clear();
					mStoreIDList = new ArrayList<Integer>(mStoreIDListNew);
				}
				
				}
				
			// An empty list goes to createList too, which shows its message in place of the list.
			// Category mode shows the category list instead.
			if (mStoreIDList != null && !mMode.equals(Mode.CATEGORIES)){ 
				Utility.sortHashMapAfterFiltering(mStores, mStoreIDList);
				createList(createListView);
			}
		} catch (Exception e) {
		}
	}

    private void setListViewScrollable(final ListView list)
    {
        list.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mListViewTouchAction = event.getAction();
                if (mListViewTouchAction == MotionEvent.ACTION_MOVE)
                    list.scrollBy(0, -1);

                return false;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (mListViewTouchAction == MotionEvent.ACTION_MOVE)
                    list.scrollBy(0, 1);
            }
        });
    }

    /**
     * Shows the message for an empty store list according to the mode, or shows the list. If
     * createListView is true, it wraps a new StoreListAdapter in an AlphaInAnimationAdapter for
     * fade-in rows and fast-scroll sections. If it is false, it only notifies the existing
     * adapter.
     */
    public void createList(boolean createListView){
		TextView warningMsg = (TextView) mParentView.findViewById(R.id.messageTV);

		// Category mode never shows the empty message. Modes other than FAVOURITES, ALL_STORES and
		// SEARCH keep whatever text the view already holds.
		if (mStoreIDList != null && mStoreIDList.size()==0 && !mMode.equals(Mode.CATEGORIES)){	
			if (mMode.equals(Mode.FAVOURITES)){
				warningMsg.setText(getResources().getString(R.string.warning_msg_no_favourite_stores));
			}
			else if(mMode.equals(Mode.ALL_STORES)){
				warningMsg.setText("Please check your Internet connection \nto view stores");
			}
			else if (mMode.equals(Mode.SEARCH)){
				warningMsg.setText("No results found for \""+mAppDelegate.mStoreListFragmentHolder.mSearchString+"\"");
			}
			warningMsg.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else
		{
			mListView.setVisibility(View.VISIBLE);
			warningMsg.setVisibility(View.GONE);
		}


        if (createListView){
			
            mStoreListAdapter = new StoreListAdapter(getActivity(), mStoreIDList, mFavStoreList);
            AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mStoreListAdapter);
            mAlphaInAnimationAdapter.setAbsListView(mListView);
            mAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
            mListView.setAdapter(mAlphaInAnimationAdapter);

            mListView.setFastScrollEnabled(true);
		}else {
            if(mStoreListAdapter != null)
                mStoreListAdapter.notifyDataSetChanged();
        }
	}

    /**
     * Reads mStoreListAdapter on every call, so the fast-scroll index always follows the newest
     * adapter.
     */
    private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback
    {

        @Override
        public int getPositionForSection(int sectionIndex)
        {
            return mStoreListAdapter.getPositionForSection(sectionIndex);
        }

        @Override
        public Object[] getSection()
        {
            return mStoreListAdapter.getSections();
        }
    }

	/**
	 * A linear scan. Because ID is an int, each Integer is unboxed and compared by value.
	 */
	public boolean doesIDExist(ArrayList <Integer> al, int ID){
		boolean exist = false;
		for (int i=0; i< al.size(); i++){
			if (al.get(i) == ID){
				exist = true;
				break;
			}
		}
		return exist;
	}
	
}
