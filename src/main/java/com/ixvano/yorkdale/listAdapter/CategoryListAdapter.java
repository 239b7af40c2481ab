/*
 * Lists category ids as checkable rows for a store, promotion or job filter, labelling each row
 * with the category name and a count taken from the app-wide category manager. The mode set
 * through setMode chooses which count and noun are shown and which screen's search button is
 * switched. Ticking a row's checkbox adds or removes its id in mSelectedCategories, and getView
 * reads that same list to set each checkbox, so rows redrawn after scrolling keep their ticked
 * state.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.fragment.JobFragment;
import com.ixvano.yorkdale.fragment.PromoFragment;
import com.ixvano.yorkdale.fragment.StoreFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends ArrayAdapter<Integer>{

	public enum CategoryListAdapterMode {STORES, PROMOTION, JOB}
	
	/**
	 * Defaults to STORES; it is read on every getView and every toggle, so changing it affects
	 * rows drawn afterwards and the next button switch.
	 */
	public CategoryListAdapterMode mMode = CategoryListAdapterMode.STORES;
	
	/**
	 * Holds only the holder of the row being bound in the current getView call; each call
	 * reassigns it before use.
	 */
	private ViewHolder viewHolder = null;
	
	/* AppDelegate */
	AppDelegate mAppDelegate;
	
	int mLastlyChangedFavouriteStore;
	
	/**
	 * The same list object passed to the constructor, not a copy, so additions and removals made
	 * here are seen by the caller.
	 */
	public ArrayList<Integer> mSelectedCategories;
	
	private Activity mActivity;
	
    public CategoryListAdapter(Activity act, ArrayList<Integer> selectedCategories, ArrayList<Integer> categoryIDList) {
    	
        super(act, R.layout.list_categories, categoryIDList);
        
        mCategoryIDList = categoryIDList;
        
		mAppDelegate = (AppDelegate)act.getApplicationContext();
		
		mActivity = act;
		
		mSelectedCategories = selectedCategories;
        
    }
    
    public void setMode(CategoryListAdapterMode mode){
    	mMode = mode;
    }
    
    private ArrayList<Integer> mCategoryIDList;

    @Override
    public int getCount() {
    	// Counts from the id list rather than from the superclass, and returns 0 when that list is
    	// null, which shows an empty list.
    	return mCategoryIDList!=null? mCategoryIDList.size():0;
    }
    
    public class ViewHolder{
		TextView categoryName, numOfStores;
		public CheckBox checked;
	}
    
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	
        LayoutInflater inflater = mActivity.getLayoutInflater();
        
        View v = convertView;
        
        if (v == null)
        {	
        	viewHolder = new ViewHolder();
        	
            v = inflater.inflate(R.layout.list_categories, parent, false);
            //grab the label
            viewHolder.categoryName = (TextView)v.findViewById(R.id.category_name);
            
            //grab the label
            viewHolder.numOfStores = (TextView)v.findViewById(R.id.num_of_store);
            
            //grab the checkbox
            viewHolder.checked = (CheckBox)v.findViewById(R.id.checked);

            v.setTag(viewHolder);
        }
        else{
        	// A recycled row already carries its holder in its tag, so the child views are not
        	// looked up again.
        	viewHolder = (ViewHolder)v.getTag();
        }
        
        final int categoryId = mCategoryIDList.get(position);

        //Fill the row only if the category is known
        if(mAppDelegate.mDataManager.mCategoryManager.mCategories.containsKey(categoryId)){
        	
        	HashMap<String, Object> tempCategory = mAppDelegate.mDataManager.mCategoryManager.mCategories.get(categoryId);

        	//Set the category name
        	viewHolder.categoryName.setText((CharSequence)tempCategory.get("name"));
        	
        	//Count the entries under this category
        	int numOfStores = 0;
        	String STORES = "";
        	
        	// A count of 1 or lower takes the singular noun and anything higher the plural: 1
        	// gives "1 STORE" and 4 gives "4 STORES". The promotion and job branches follow the
        	// same rule, and any mode other than STORES or PROMOTION falls to the job count.
        	if(mMode.equals(CategoryListAdapterMode.STORES)){
        		numOfStores = mAppDelegate.mDataManager.mCategoryManager.getNumberOfStoreUnderThisCategory(categoryId);
            	if(numOfStores > 1)
            		STORES = " STORES";
            	else 
            		STORES = " STORE";
        	}
        	else if(mMode.equals(CategoryListAdapterMode.PROMOTION)){
        		numOfStores = mAppDelegate.mDataManager.mCategoryManager.getNumberOfPromotionUnderthisCategory(categoryId);
            	if(numOfStores > 1)
            		STORES = " PROMOTIONS";
            	else 
            		STORES = " PROMOTION";
        	}
        	else{
        		numOfStores = mAppDelegate.mDataManager.mCategoryManager.getNumberOfJobUnderthisCategory(categoryId);
        		if(numOfStores > 1)
        			STORES = " JOBS";
        		else 
        			STORES = " JOB";
        	}
           		
        	//Set the number of entries
        	viewHolder.numOfStores.setText(numOfStores + STORES);
        }
        
        
        // The listener is replaced on every bind so that a recycled checkbox toggles the id of the
        // row it now shows, captured as categoryId, rather than the row it was first made for.
        viewHolder.checked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveSelectedCategories(categoryId);				
			}
		});
        
        //Check if the element exist in the mSelectedCategories
        if(doesIdExist(categoryId)){
        	viewHolder.checked.setChecked(true);
        } else {
        	viewHolder.checked.setChecked(false);
        }
        
        return v;
    }

    /**
     * Toggles categoryID in the selected list. An id already present is removed at its first match
     * and the method returns early; otherwise the id is appended. When a removal empties the list,
     * the current mode's holder gets its search button set to SEARCH. After an add the list is
     * never empty, so the mode's holder, if present, gets DONE. Example: with selected [3, 7],
     * toggling 7 gives [3] with no button change, and toggling 3 then gives [] and SEARCH.
     */
    public void saveSelectedCategories(int categoryID){
    	
    	/* Does the categoryID exist? */
    	for(int i = 0; i < mSelectedCategories.size(); i++){
    		
    		/* If the categoryID exist, remove that element */
    		if(mSelectedCategories.get(i) == categoryID){
    			// i is an int, so remove(int) removes by index, not by value. Returning right
    			// after the removal keeps the loop from continuing over shifted indexes.
    			mSelectedCategories.remove(i);
    			
    			/* Check if the length of mSelectedCategories is 0
    			 * If so, change the search button to search mode */
    	    	if(mSelectedCategories.size() == 0){
    	    		
    	    		if(mMode.equals(CategoryListAdapterMode.STORES))
    	    			mAppDelegate.mStoreListFragmentHolder.toggleSearchButton(StoreFragment.Mode.SEARCH);
    	    		else if(mMode.equals(CategoryListAdapterMode.PROMOTION))
    	    			mAppDelegate.mPromoFragmentHolder.toggleSearchButton(PromoFragment.Mode.SEARCH);
    	    		else
    	    			mAppDelegate.mJobFragmentHolder.toggleSearchButton(JobFragment.Mode.SEARCH);
    	    	}
    			
    			/* Finish the method */
    			return;
    		}
    	}
    	
    	/* If nothing is found, just add it the element */
    	mSelectedCategories.add(categoryID);
    	
    	/* Change the the search button to DONE mode */
    	if(mSelectedCategories.size() > 0){
	    	if(mMode.equals(CategoryListAdapterMode.STORES) && mAppDelegate.mStoreListFragmentHolder != null){
	    		mAppDelegate.mStoreListFragmentHolder.toggleSearchButton(StoreFragment.Mode.DONE);
	    	}else if(mMode.equals(CategoryListAdapterMode.PROMOTION) && mAppDelegate.mPromoFragmentHolder != null){
	    		mAppDelegate.mPromoFragmentHolder.toggleSearchButton(PromoFragment.Mode.DONE);
	    	}else if(mAppDelegate.mJobFragmentHolder != null){
	    		mAppDelegate.mJobFragmentHolder.toggleSearchButton(JobFragment.Mode.DONE);
	    	}
    	}
    	
    }
    
    /**
     * Linear scan in which each Integer element is unboxed for ==, so equal ids match by value. A
     * null list reports false instead of throwing.
     */
    public boolean doesIdExist(int categoryId){
    	
    	if(mSelectedCategories != null){
    		for(int i = 0; i < mSelectedCategories.size(); i++){
    			if(mSelectedCategories.get(i) == categoryId)
    				return true;
    		}
    	}
    	return false;
    }
    
    
}
