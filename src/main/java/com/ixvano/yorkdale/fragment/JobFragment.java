/*
 * Shows jobs grouped under store names in an expandable list with a pinned header. In the category
 * flow it first shows a checkable category list that filters the jobs. onCreateView calls
 * createStoreSortStringArray, which copies store and category data from the app delegate's data
 * manager and then posts createListContents to the UI thread. createListContents fills the group
 * and child lists for the current mode through createGroupAndChildrenAL, and createList wraps the
 * chosen pair in a JobListAdapter and expands every group. mMode picks which lists are built and
 * shown. mDefaultMode, the mode the fragment was created with, decides which lists a search
 * filters and whether the job list is built before pressCategorizeDone.
 */
package com.ixvano.yorkdale.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;
import com.ixvano.yorkdale.listAdapter.CategoryListAdapter;
import com.ixvano.yorkdale.view.PinnedHeaderExpListView;

import java.util.ArrayList;
import java.util.HashMap;

public class JobFragment extends Fragment
{
	/**
	 * Mode the fragment was created with; it is restored from the arguments when the system
	 * recreates the fragment. Search and list-building code reads it to choose the source lists
	 * and to decide whether the CATEGORIES flow applies.
	 */
	public Mode mDefaultMode;   
	/**
	 * Mode in effect now, which createListContents, createList and expandCollapse branch on. Only
	 * createListContents treats a null value as ALL_STORES.
	 */
	public Mode mMode = Mode.ALL_STORES;
	AppDelegate        mAppDelegate;
	private Activity   mActivity;
	View mParentView;
	private TextView          messageTV;
	public CategoryListAdapter mCategoryListAdapter;
	/**
	 * Adapter last attached to mExpandableListView. It is replaced each time createList runs with
	 * true, and the favourite click handlers in its rows refer back to this field.
	 */
	public JobListAdapter      mExpandableListAdapter;
	ListView mCategoryListView;
	PinnedHeaderExpListView    mExpandableListView;
	/**
	 * ALL_STORES lists every job, FAVOURITES the saved ones, CATEGORIES a category picker whose
	 * selection pressCategorizeDone turns into a job list, and SEARCH filters the list that
	 * mDefaultMode names.
	 */
	public enum Mode{
		ALL_STORES,
		FAVOURITES,
		CATEGORIES,
		SEARCH,
		DONE,
	}     
	
	int mLastlyChangedFavouriteStore = -1; 
	
	/**
	 * Category IDs picked in the category list. The list is created empty each time the CATEGORIES
	 * contents are built, and createGroupAndChildrenAL reads it when groups come from categories.
	 */
	private ArrayList<Integer> mSelectedCategories;
	/**
	 * Category IDs that have at least one job, filtered in createStoreSortStringArray.
	 */
	public ArrayList<Integer> mCategoriesIDList;
	/**
	 * Three pairs of parallel lists follow: all jobs, favourites and search results. In each pair,
	 * the child list at index i holds the jobs for the store name at index i.
	 */
	private ArrayList<String>  mGroupsAL;
	private ArrayList<String>  mGroupsALSearched;
	private ArrayList<String>  mFavGroupsAL;
	private ArrayList<ArrayList<JobDetails>> mChildrenAL;
	private ArrayList<ArrayList<JobDetails>> mChildrenALSearched;
	private ArrayList<ArrayList<JobDetails>> mFavChildrenAL;
	int[] mFavList;
	/**
	 * Favourite job IDs loaded from shared preferences under favourite_job_id. Rows use them to
	 * mark favourite icons, and they are reloaded after each favourite click.
	 */
	int[] mFavStoreList;
	private Rect       rect;
	
	/**
	 * Takes copies of the store and category data, drops categories without jobs, and then builds
	 * the list contents on the UI thread. Any exception is printed and the lists stay unbuilt.
	 */
	public void createStoreSortStringArray() 
	{
		try
		{
			// Nothing is built until the store data has loaded.
			if(mAppDelegate.mDataManager.mStoreManager!=null && mAppDelegate.mDataManager.mStoreManager.mStores!=null)
			{
				// Shallow copies: new outer maps over the same inner store and category maps.
				mStores = new HashMap<Integer, HashMap<String,Object>>(mAppDelegate.mDataManager.mStoreManager.mStores);
				mCategories = new HashMap<Integer, HashMap<String,Object>>(mAppDelegate.mDataManager.mCategoryManager.mCategories);
				mCategoriesIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mCategoryManager.mCategoryIDList);
				
				for(int i =0; i < mCategoriesIDList.size(); i++)
				{			
					int id = mCategoriesIDList.get(i);

					int numberOfJob = mAppDelegate.mDataManager.mCategoryManager.getNumberOfJobUnderthisCategory(id);

					if(numberOfJob == 0)
					{
						// Removing at i shifts the later IDs down, so i is stepped back to recheck
						// the same index. With [3, 7, 9] and no jobs under 7, removing at index 1
						// gives [3, 9], and the next pass checks 9 at index 1 instead of skipping
						// it.
						mCategoriesIDList.remove(i);
						i--;
					}
				}

				// Posted to the UI thread because createListContents and createList change view
				// visibility and set adapters.
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mExpandableListView.setVisibility(View.VISIBLE);
						createListContents(true);
					}	                		 
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();				
		}
	}	
	
	class ViewHolderGroup{
		
		public TextView promoStoreName;
		
	}
	
	/**
	 * Caches a child row's views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder
	{
		public TextView promoName;
		public TextView promoDate;
		public ImageView favoriteIcon;
		public ImageView promoPicIV;
	}
	
	/**
	 * One row of the job list: the job ID used on click, the job name, the formatted date range
	 * and the image path that gets appended to the image host.
	 */
	public class JobDetails
	{
		int jobID;
		String description;
		String startEndDate;
		String jobPicUrl;
	}
	
	private HashMap<Integer, HashMap<String, Object>> mCategories;
	private HashMap<Integer, HashMap<String, Object>> mStores;
	/**
	 * Keys into each job's map: the ID of the store that owns the job, and the job's image path.
	 */
	private final String KEY_ABLE_ID = "jobable_id";
	private final String KEY_IMAGE_URL = "job_image_url";
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	/**
	 * Sets the mode fields directly and also stores the mode in the arguments bundle. A fragment
	 * the system recreates is built by the no-argument constructor, so only the arguments survive.
	 */
	public static Fragment getInstance(Mode mode)
	{
		JobFragment fragment = new JobFragment();
		fragment.mMode = mode;
		fragment.mDefaultMode = mode;
		Bundle arguments = new Bundle();
		arguments.putSerializable("mode", mode);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		// A fragment the system recreates takes its mode back from its arguments.
		if (mDefaultMode == null && getArguments() != null) {
			mDefaultMode = (Mode) getArguments().getSerializable("mode");
			mMode = mDefaultMode;
		}
		// Makes this instance reachable through the application delegate.
		mAppDelegate.mJobFragment = this;
		mParentView  = inflater.inflate(R.layout.fragment_promotion, container, false);

		mExpandableListView = (PinnedHeaderExpListView)mParentView.findViewById(R.id.storeListView);
		mExpandableListView.setFastScrollEnabled(true);
		// Opens the job detail screen. The job ID and its owning store ID are stored on the
		// application delegate before the fragment switch, and returning true consumes the click.
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				int jobID = ((JobDetails)mExpandableListAdapter.getChild(groupPosition, childPosition)).jobID;
				int storeID = mAppDelegate.mDataManager.mJobManager.getStoreId(jobID);
				
				mAppDelegate.setJobId(jobID);
				mAppDelegate.setStoreId(storeID);

				mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_job_detail));
				return true;	

			}
		});
		mCategoryListView = (ListView)mParentView.findViewById(R.id.categoryListView);
		messageTV         = (TextView)mParentView.findViewById(R.id.messageTV);

		// Builds the lists now if the data has loaded; the list build itself runs later on the UI
		// thread.
		createStoreSortStringArray();
		return mParentView;
	}
	
	/**
	 * Switches from the category picker back to the job list, showing only jobs of stores under
	 * the selected categories. Any exception is printed.
	 */
	public void pressCategorizeDone() 
	{
		try
		{
			mAppDelegate.mDataManager.recordScreen("Job Filter");

			mExpandableListView.setVisibility(View.VISIBLE);
			mCategoryListView.setVisibility(View.GONE);
			
			// Loading jobs here
			mGroupsAL = new ArrayList<String>();
			mChildrenAL = new ArrayList<ArrayList<JobDetails>>();
			// Passing false makes groups come from the categories in mSelectedCategories rather
			// than from every job. This needs mSelectedCategories, which the CATEGORIES branch of
			// createListContents creates.
			createGroupAndChildrenAL(mGroupsAL, mChildrenAL, mAppDelegate.mDataManager.mJobManager.mJobIDList, mAppDelegate.mDataManager.mJobManager.mJobs, KEY_ABLE_ID, KEY_IMAGE_URL, false);
			
			// With true, createList picks mGroupsAL and mChildrenAL when mMode is ALL_STORES or
			// mDefaultMode is CATEGORIES.
			createList(true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		mAppDelegate.mDataManager.recordScreen("Job List");

		// Category fragments skip this refresh, because only pressCategorizeDone builds their job
		// list. Favourites are rebuilt in full from shared preferences, while other modes only
		// refresh the existing adapter.
		if (!mDefaultMode.equals(Mode.CATEGORIES))
		{
			
			if(mMode.equals(Mode.FAVOURITES))
			{
				createListContents(true);
			}
			else
			{
				createList(false);
			}
		}

	}
	
	
	
	 /**
	  * Builds the lists for mMode and then calls createList, except in category fragments. It
	  * returns early if the store data is missing. Exceptions here are swallowed without logging.
	  */
	 public void createListContents(boolean createListView) 
	{
		try
		{
			if(mAppDelegate.mDataManager.mStoreManager==null || mAppDelegate.mDataManager.mStoreManager.mStores==null)
			{
				return;
			}
			
			
			// A null mode falls back to the all-jobs build.
			if(mMode==null || mMode.equals(Mode.ALL_STORES))
			{
				mGroupsAL = new ArrayList<String>();
				mChildrenAL = new ArrayList<ArrayList<JobDetails>>();
				createGroupAndChildrenAL(mGroupsAL, mChildrenAL, mAppDelegate.mDataManager.mJobManager.mJobIDList, mAppDelegate.mDataManager.mJobManager.mJobs, KEY_ABLE_ID, KEY_IMAGE_URL, true);
			}
			else if(mMode.equals(Mode.FAVOURITES))
			{
				// Loading favourite jobs here
				mFavGroupsAL = new ArrayList<String>();
				mFavChildrenAL = new ArrayList<ArrayList<JobDetails>>();
				ArrayList<Integer> promoIDList = new ArrayList<Integer>();
				// Only saved IDs that Utility.favIDInTheRightSection accepts for the current job
				// ID list are grouped.
				mFavStoreList = Utility.loadFavouriteFromSharedPreferences(mActivity, "favourite_job_id", 0);
				
				for(int fid : mFavStoreList)
				{
					if(Utility.favIDInTheRightSection(fid, mAppDelegate.mDataManager.mJobManager.mJobIDList))
					{
						promoIDList.add(fid);
					}
				}				
				
				createGroupAndChildrenAL(mFavGroupsAL, mFavChildrenAL, promoIDList, mAppDelegate.mDataManager.mJobManager.mJobs, KEY_ABLE_ID, KEY_IMAGE_URL, true);
			}
			else if(mMode.equals(Mode.CATEGORIES))
			{
				mExpandableListView.setVisibility(View.GONE);
				mCategoryListView.setVisibility(View.VISIBLE);
				
				// A fresh, empty selection each time. It is passed to the category adapter, and
				// pressCategorizeDone later reads this same field.
				mSelectedCategories = new ArrayList<Integer>();
				if(mCategoriesIDList == null)
				{
					return;
				}
				mCategoryListAdapter = new CategoryListAdapter(getActivity(), mSelectedCategories, mCategoriesIDList);
				mCategoryListAdapter.setMode(CategoryListAdapter.CategoryListAdapterMode.JOB);
				mCategoryListView.setAdapter(mCategoryListAdapter);

				// Tapping anywhere on a row performs a click on that row's checked view, so a row
				// tap acts like a tap on that view.
				mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View view,
							int position,
							long id)
					{
						CategoryListAdapter.ViewHolder holder = (CategoryListAdapter.ViewHolder)view.getTag();
						holder.checked.performClick();
					}  				 
				});
			}
			else if(mMode.equals(Mode.SEARCH))
			{
				// In a category fragment, the search filters category names and shows the matches
				// in the category list, keeping the current selection.
				if(mDefaultMode.equals(Mode.CATEGORIES))
				{
					ArrayList<Integer> categoryIDList = new ArrayList<Integer>();

					for(int i = 0; i < mCategoriesIDList.size(); i++)
					{	
						String name = "";

						int id = mCategoriesIDList.get(i);
						name = (String)mAppDelegate.mDataManager.mCategoryManager.mCategories.get(id).get("name");

						// A name shorter than the search string cannot contain it, so the length
						// test skips it early. The match is a case-insensitive substring test:
						// searching "shoe" keeps "Shoes & Boots", whose lower-case form contains
						// "shoe".
						if(name.length() >= mAppDelegate.mJobFragmentHolder.mSearchString.length())
						{
							if(name.toLowerCase().contains(mAppDelegate.mJobFragmentHolder.mSearchString.toLowerCase()))
								categoryIDList.add(id);
						}
					}
					mCategoryListAdapter = new CategoryListAdapter(getActivity(), mSelectedCategories, categoryIDList);
					mCategoryListAdapter.setMode(CategoryListAdapter.CategoryListAdapterMode.JOB);					
					mCategoryListView.setAdapter(mCategoryListAdapter);
				}				
				else
				{
					// Otherwise the search filters store group names from the list pair that
					// matches mDefaultMode. Each kept group takes the same child list object as
					// its source, so the searched pair stays index-aligned.
					mGroupsALSearched = new ArrayList<String>();
					mChildrenALSearched = new ArrayList<ArrayList<JobDetails>>();
					
					// If the source lists were never built, the searched lists stay empty.
					if(mDefaultMode.equals(Mode.ALL_STORES) && mGroupsAL!=null && mChildrenAL!=null)
					{
						for(int i=0;i<mGroupsAL.size();i++)
						{
							String groupName = mGroupsAL.get(i);
							
							if(groupName.length()>=mAppDelegate.mJobFragmentHolder.mSearchString.length())
							{
								if(groupName.toLowerCase().contains(mAppDelegate.mJobFragmentHolder.mSearchString.toLowerCase()))
								{
									mGroupsALSearched.add(groupName);
									mChildrenALSearched.add(mChildrenAL.get(i));
								}
							}
						}					
					}
					else if(mDefaultMode.equals(Mode.FAVOURITES) && mFavGroupsAL!=null && mFavChildrenAL!=null)
					{
						for(int i=0;i<mFavGroupsAL.size();i++)
						{
							String groupName = mFavGroupsAL.get(i);
							
							if(groupName.length()>=mAppDelegate.mJobFragmentHolder.mSearchString.length())
							{
								if(groupName.toLowerCase().contains(mAppDelegate.mJobFragmentHolder.mSearchString.toLowerCase()))
								{
									mGroupsALSearched.add(groupName);
									mChildrenALSearched.add(mFavChildrenAL.get(i));
								}
							}
						}
					}
				}
			}
			
			// Category fragments don't build the expandable list here; pressCategorizeDone does.
			if(!mDefaultMode.equals(Mode.CATEGORIES))
				createList(createListView);
		}
		catch(Exception e)
		{
		}

	}	

	/**
	 * Fills groupAL with distinct store names and childrenAL with the matching JobDetails, index
	 * by index, in two passes. Each job is mapped to its store through
	 * detailsMap[jobID][ableIDKey], so every ID in IDList needs an entry in detailsMap. Groups are
	 * keyed by store name, not by store ID. Stores sharing a name merge into one group, and so do
	 * all jobs whose store name can't be read or is empty, which fall under the fallback name.
	 */
	public void createGroupAndChildrenAL(ArrayList groupAL,
			ArrayList childrenAL, 
			ArrayList IDList, 
			HashMap detailsMap,
			String ableIDKey,
			String imageUrlKey,
			boolean createGroupFromAllPromo) 
	{    	
		String storePromoTitle  = "Lakeside Mall";
		
		// Build the group list of store names, then the child list of jobs for each store.
		int numOfPromos = IDList.size();
		
		// With true, there is one group per distinct store of the jobs in IDList, in first-seen
		// order. With false, there is a group for each store listed under a selected category
		// whose jobs array is non-empty.
		if(createGroupFromAllPromo)
		{
			for(int i = 0; i < numOfPromos; i++)			
			{				
				int jobID = (Integer)IDList.get(i);
				int storeId = (Integer)((HashMap)detailsMap.get(jobID)).get(ableIDKey);

				String storeName = "Lakeside Mall";
				try
				{
					// A failing lookup keeps the fallback name, and an empty name is replaced by
					// it below.
					storeName = mAppDelegate.mDataManager.mStoreManager.getString(storeId, "name");
				}
				catch(Exception e)
				{}
				
				storePromoTitle = storeName;
				if(storePromoTitle.equals(""))
				{
					storePromoTitle = "Lakeside Mall";
				}

				// If the storeName has not added to the Group List, add to it.
				if(!alreadyExist(groupAL, storePromoTitle))
				{					
					groupAL.add(storePromoTitle);
				}
			}
		}
		else
		{
			int numOfSCategories = mSelectedCategories.size();

			for(int i = 0; i < numOfSCategories; i++)
			{
				int cid = mSelectedCategories.get(i);

				int[] storeIDArray = mAppDelegate.mDataManager.mCategoryManager.getIntArray(cid, "store_ids");

				for(int sid : storeIDArray)
				{
					int[] sjobIDs = mAppDelegate.mDataManager.mStoreManager.getIntArray(sid, "jobs");

					// A store without jobs gets no group.
					if(sjobIDs.length > 0)
					{
						String storeName = "Lakeside Mall";
						try
						{
							storeName = mAppDelegate.mDataManager.mStoreManager.getString(sid, "name");
						}
						catch(Exception e)
						{}
						storePromoTitle = storeName;

						if(storePromoTitle.equals(""))
						{
							storePromoTitle = "Lakeside Mall";
						}
						// If the storeName has not added to the Group List, add to it.
						if(!alreadyExist(groupAL, storePromoTitle))
						{					
							groupAL.add(storePromoTitle);
						}
					}
				}
			}
		}
		
		// Go through every store group and add corresponding job details.
		for(int i = 0; i < groupAL.size(); i++)
		{
			// In order to retrieve the details of jobs belonging to this storeName, make ArrayList of jobs (JobDetails).
			ArrayList<JobDetails> promoDetailAL ;
			
			// See if this group (storeName) already exist.
			// If it does exist, retrieve the existing ArrayList.
			if(childrenAL.size() > i && childrenAL.get(i) != null)
			{
				promoDetailAL = (ArrayList<JobDetails>)childrenAL.get(i);
			}
			
			// If not, make new ArrayList.
			else
			{
				promoDetailAL = new ArrayList<JobDetails>();
			}
		
			// Go through every job, see if it belongs to this storeName.
	        for(int j = 0; j < numOfPromos; j++)
	        {
	        	// Every job in IDList is checked against every group, with a store-name lookup
	        	// each time, so the cost grows with groups times jobs. In the category case, a
	        	// group gets only the jobs that IDList holds.
	        	int jobID = (Integer)IDList.get(j);
	        	int storeId = (Integer)((HashMap)detailsMap.get(jobID)).get(ableIDKey);
				
	        	String storeName = "Lakeside Mall";
				try
				{
					storeName = mAppDelegate.mDataManager.mStoreManager.getString(storeId, "name");
				}
				catch(Exception e)
				{}
				
				storePromoTitle = storeName;
				if(storePromoTitle.equals(""))
				{
					storePromoTitle = "Lakeside Mall";
				}

	            String description = (String)((HashMap)detailsMap.get(jobID)).get("name");
	            // Dates are stored as millisecond timestamps under these keys. A missing value
	            // throws NullPointerException when it is unboxed to long.
	            long startDateInLong = (Long)((HashMap)detailsMap.get(jobID)).get("start_date_in_long");
	            long endDateInLong = (Long)((HashMap)detailsMap.get(jobID)).get("end_date_in_long");

	            // Format the start and end date for each job detail
	            // "MMMM dd" gives a full month name and a two-digit day. For example, a job from 5
	            // March to 12 April shows "March 05 - April 12".
	            String startDateInFormat = DateFormat.format("MMMM dd", startDateInLong).toString();
	            String endDateInFormat = DateFormat.format("MMMM dd", endDateInLong).toString();
                
	            // If this job belongs to this group (store), add job detail to ArrayList.
	            if(groupAL.get(i).equals(storePromoTitle))
	            {
	            	// A job matches when its resolved store name equals the group's name, the same
	            	// key the first pass used.
	            	JobDetails promoDetailTemp = new JobDetails();
	            	promoDetailTemp.jobID = jobID;
	            	promoDetailTemp.description = description;
	            	promoDetailTemp.startEndDate = startDateInFormat + " - " + endDateInFormat;
	            	promoDetailTemp.jobPicUrl = (String)((HashMap)detailsMap.get(jobID)).get(imageUrlKey);
	            	promoDetailAL.add(promoDetailTemp);
	            } // end if
	        } // end for
	        
	        
	        // Add ArrayList to child ArrayList
	        if(childrenAL.size() > i && childrenAL.get(i) != null)
			{
	        	// set keeps an existing slot. add(i, ...) is valid because earlier iterations
	        	// filled indexes 0 to i-1, so childrenAL stays aligned with groupAL.
	        	childrenAL.set(i, promoDetailAL);
			}
			else
			{
				childrenAL.add(i, promoDetailAL);
			}
		}
      
	} 
	
	/**
	 * Shows either the list or the empty-state message. It then either builds a new adapter or
	 * refreshes the current one, and finally expands all groups.
	 */
	public void createList(boolean createListView)
	{
		// The message appears only for an ALL_STORES or FAVOURITES list that was built and is
		// empty. A null list, or a search with no matches, still shows the list view.
		if((mMode.equals(Mode.ALL_STORES) && mGroupsAL != null && mGroupsAL.size() == 0) || (mMode.equals(Mode.FAVOURITES) && mFavGroupsAL!=null && mFavGroupsAL.size() == 0))
		{
			mExpandableListView.setVisibility(View.GONE);
			messageTV.setVisibility(View.VISIBLE);
			
			// Without a connection, the message asks the user to check it instead.
			if(mAppDelegate.isInternetOn())
			{
				if(mMode.equals(Mode.FAVOURITES))
				{
					messageTV.setText(getResources().getString(R.string.warning_msg_no_favourite_job));
				}
				else
				{
					messageTV.setText(getResources().getString(R.string.warning_msg_no_job));
				}
			}
			else
			{
				messageTV.setText("Please check your Internet connection \nto view the latest Jobs");
			}
		}
		else
		{
			messageTV.setVisibility(View.GONE);
			mExpandableListView.setVisibility(View.VISIBLE);
		}
		
		if(createListView)
		{
			// A category fragment always gets mGroupsAL and mChildrenAL, even while mMode is
			// SEARCH, because this test comes first.
			if(mMode.equals(Mode.ALL_STORES) || mDefaultMode.equals(Mode.CATEGORIES))
			{
				mExpandableListAdapter = new JobListAdapter(mGroupsAL, mChildrenAL);
			}
			else if(mMode.equals(Mode.SEARCH))
			{
				mExpandableListAdapter = new JobListAdapter(mGroupsALSearched, mChildrenALSearched);
			}
			else
			{
				mExpandableListAdapter = new JobListAdapter(mFavGroupsAL, mFavChildrenAL);
			}
			mExpandableListView.setAdapter(mExpandableListAdapter);    
			mExpandableListView.setGroupIndicator(null);
			// The pinned header is inflated from the same layout as group rows. The root is passed
			// only for layout parameters, since attachToRoot is false.
			View header = LayoutInflater.from(mActivity).inflate(R.layout.header, (ViewGroup) mActivity.findViewById(R.id.root), false);
			mExpandableListView.setPinnedHeaderView(header);
			// The adapter doubles as the scroll listener, so the pinned header follows the first
			// visible item.
			mExpandableListView.setOnScrollListener(mExpandableListAdapter); 
			mExpandableListView.setDividerHeight(0);
		}
		else
		{
			// The adapter keeps the list objects it was built with, and the builders above assign
			// new lists to the fields. This refresh therefore redraws the adapter's own lists, not
			// lists built since.
			if(mExpandableListAdapter != null)
			{
				mExpandableListAdapter.notifyDataSetChanged();
				mExpandableListView.setGroupIndicator(null);
				View header = LayoutInflater.from(mActivity).inflate(R.layout.header, (ViewGroup) mActivity.findViewById(R.id.root), false);
				mExpandableListView.setPinnedHeaderView(header);
				mExpandableListView.setOnScrollListener(mExpandableListAdapter); 
				mExpandableListView.setDividerHeight(0);
			}
		}
		
		// Expand list
		expandCollapse();
	}
	
	/**
	 * Expands every group of the list that matches mMode, so all jobs show without tapping
	 * headers. CATEGORIES uses mGroupsAL, the list pressCategorizeDone fills. Errors are printed.
	 */
	public void expandCollapse()
	{
		ArrayList<String> groupsAL = null;
		try
		{
			if(mMode.equals(Mode.ALL_STORES) || mMode.equals(Mode.CATEGORIES))
				groupsAL = mGroupsAL;
			else if(mMode.equals(Mode.FAVOURITES))
				groupsAL = mFavGroupsAL;
			else if(mMode.equals(Mode.SEARCH))
				groupsAL = mGroupsALSearched;
			if(groupsAL!=null && groupsAL.size()>0)
			{
				int count = groupsAL.size();
				for (int i = 0; i < count; i++)
					mExpandableListView.expandGroup(i);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Expandable-list adapter over one parallel pair of group names and child JobDetails lists. It
	 * also serves as the pinned-header adapter and scroll listener for PinnedHeaderExpListView.
	 */
	public class JobListAdapter extends BaseExpandableListAdapter implements
			PinnedHeaderExpListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

		private ArrayList<String> groupsAL;
		private ArrayList<ArrayList<JobDetails>>  childrenAL;
		
		private ViewHolder   	viewHolder 	   = null;
		private ViewHolderGroup viewHolderGroup = null;
		
		/**
		 * Keeps the given list references, so later changes to those lists show after
		 * notifyDataSetChanged.
		 */
		public JobListAdapter(ArrayList groupsAl, ArrayList<ArrayList<JobDetails>> childrenAL)
		{
			groupsAL   = groupsAl;
			this.childrenAL = childrenAL;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childrenAL.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// IDs are positions within their group.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			return childrenAL.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
								 boolean isLastChild, View convertView,
								 ViewGroup parent) 
		{
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View v = convertView;
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
			// takes its holder back from the tag.
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.promo_child_list_cell, null);
				viewHolder.promoName = (TextView) v.findViewById(R.id.promo_name);
				viewHolder.promoDate = (TextView) v.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
				viewHolder.promoPicIV = (ImageView) v.findViewById(R.id.promoPicIV);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.promoName.setText(((JobDetails)getChild(groupPosition, childPosition)).description);
			viewHolder.promoDate.setText(((JobDetails)getChild(groupPosition, childPosition)).startEndDate);
			
			final int jobID = ((JobDetails)getChild(groupPosition, childPosition)).jobID;
			 
			final String databaseKeyForFav = "favourite_job_id";
			
			// The icon state comes from the utility's check of jobID against mFavStoreList and the
			// stored key. It is set both ways because a recycled row may still hold the previous
			// job's state.
			if(Utility.isFavStore(mActivity, mFavStoreList, jobID, databaseKeyForFav))
			{
				viewHolder.favoriteIcon.setSelected(true);
			}
			else
			{
				viewHolder.favoriteIcon.setSelected(false);
			}
			
			viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// Saves under the same shared-preferences key, then records the event with a
					// label made of the group's store name, a dash and the job name.
					Utility.saveFavouriteToSharedPreferences(mActivity, databaseKeyForFav, jobID, R.color.goldYorkdale, true);
					Util.recordFavouriteWithCategory(mAppDelegate,
							"Job", 
							mExpandableListAdapter.getGroup(groupPosition).toString() + " - " + mAppDelegate.mDataManager.mJobManager.getString(jobID, "name"),
							jobID,
							getActivity(),
							databaseKeyForFav);
					
					// Reloads the favourite IDs so every row's icon is recomputed on redraw. The
					// pager refresh below updates the holder's other pages.
					mFavStoreList = Utility.loadFavouriteFromSharedPreferences(mActivity, databaseKeyForFav, 0);
					mExpandableListAdapter.notifyDataSetChanged();
					
					// Refresh the other pages of the holder
					mAppDelegate.mJobFragmentHolder.mPagerAdapter.notifyDataSetChanged();
					
				}
			});
			
			// The image URL is the fixed host followed by the job's stored path. A URL containing
			// "missing" gets the default drawable instead of a download.
			String storeFrontUrl = "http://mall.example" + ((JobDetails)getChild(groupPosition, childPosition)).jobPicUrl;

        	if(storeFrontUrl != null && !storeFrontUrl.contains("missing"))
        	{
	    		// Downloads into the row's image view at a square size taken from the
	    		// promo_picture dimension, passing img_default as the default image.
	    		mAppDelegate.imageDownloader.download(storeFrontUrl, viewHolder.promoPicIV, (int)(mActivity.getResources().getDimension(R.dimen.promo_picture)),
	    				(int)(mActivity.getResources().getDimension(R.dimen.promo_picture)), R.drawable.img_default);
	    		viewHolder.promoPicIV.setBackgroundColor(getResources().getColor(R.color.white));
        	}
        	else
        	{
        		viewHolder.promoPicIV.setVisibility(View.VISIBLE);
        		viewHolder.promoPicIV.setImageResource(R.drawable.img_default);
        	}
			
			return v;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupsAL.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupsAL.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View v = convertView;
			// Group rows reuse their ViewHolderGroup through the view tag in the same way as child
			// rows.
			if (v == null) {
				viewHolderGroup = new ViewHolderGroup();
				v = inflater.inflate(R.layout.header, null);
				viewHolderGroup.promoStoreName = (TextView) v.findViewById(R.id.header);
				v.setTag(viewHolderGroup);
			} else {
				viewHolderGroup = (ViewHolderGroup) v.getTag();
			}
			viewHolderGroup.promoStoreName.setText(getGroup(groupPosition).toString());
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Sets the pinned header's text to the name of the group at position. The cast means the
		 * view it receives must be a TextView. The alpha argument is not used.
		 */
		@Override
		public void configurePinnedHeader(View v, int position, int alpha) {
			TextView header = (TextView) v;
			String title    = (String)getGroup(position);
			header.setText(title);
		}
	    
		
		/**
		 * Passes the first visible flat position to the list so it can update the pinned header
		 * while scrolling.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (view instanceof PinnedHeaderExpListView) {
	            ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
	        }
		
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
	}
	
	/**
	 * Linear search for ID in list, returning false for an empty list. Each Integer is unboxed to
	 * int for the == test, so values are compared rather than references, and a null element would
	 * throw NullPointerException.
	 */
	public boolean doesIDExist(ArrayList<Integer> list, int ID)
	{
		boolean result = false;

		for(int i =0; i < list.size(); i++)
		{
			if(list.get(i) == ID)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Linear, case-sensitive search for storeName in groupsAL. createGroupAndChildrenAL uses it to
	 * keep group names distinct, which makes group building quadratic in the number of groups.
	 */
	public boolean alreadyExist(ArrayList<String> groupsAL, String storeName)
	{
		boolean result = false;
		for(int i=0;i<groupsAL.size();i++)
		{
			if(groupsAL.get(i).equals(storeName))
			{
				result = true;
				break;
			}
		}
		return result;
	}

}
