/*
 * Shows promotions in an expandable list grouped by store name, in one of several modes: every
 * store promotion, the user's favourite promotions, stores picked through a category list, or a
 * search over one of these. onCreateView wires the views and calls createStoreSortStringArray,
 * which copies store and category data and then runs createListContents. createListContents builds
 * parallel group and child lists for the current mode with createGroupAndChildrenAL, and
 * createList either shows an empty-state message or binds a PromoListAdapter, then expands every
 * group. mMode is the current mode and mDefaultMode is the one the fragment was created with.
 * Search mode filters lists that were already built in the default mode, so those lists must exist
 * before a search can match anything.
 */
package com.ixvano.yorkdale.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.ixvano.yorkdale.PromotionDetailForDining;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;
import com.ixvano.yorkdale.listAdapter.CategoryListAdapter;
import com.ixvano.yorkdale.view.PinnedHeaderExpListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment stores itself in AppDelegate.mPromoFragment when its view is created, and reads the
 * search text from AppDelegate.mPromoFragmentHolder.
 */
public class PromoFragment extends Fragment {
    View mParentView;
    AppDelegate mAppDelegate;

    /**
     * Replaced on every createList(true). The child click listener reads promotions through this
     * field, so click positions always refer to whichever lists it currently wraps.
     */
    public PromoListAdapter mPromoExpandableListAdapter;
    PinnedHeaderExpListView mPromoExpandableListView;

    /**
     * Parallel to promoChildrenAL: index i holds a store name, and the child list at the same
     * index holds that store's promotions. The category flow refills these lists too.
     */
    private ArrayList<String> promoGroupsAL;
    private ArrayList<ArrayList<PromoDetails>> promoChildrenAL;

    /**
     * Search results. The child lists added here are the same objects as in the source lists, not
     * copies.
     */
    private ArrayList<String> promoGroupsALSearched;
    private ArrayList<ArrayList<PromoDetails>> promoChildrenALSearched;

    /**
     * Favourite groups and children, built only in FAVOURITES mode.
     */
    private ArrayList<String> favGroupsAL;
    private ArrayList<ArrayList<PromoDetails>> favChildrenAL;

    private TextView messageTV;

    /**
     * Shallow copy of the store map, taken in createStoreSortStringArray.
     */
    private HashMap<Integer, HashMap<String, Object>> mStores;

    public CategoryListAdapter mCategoryListAdapter;
    /**
     * Set once from getInstance or the arguments. createListContents and createList use it to
     * choose which lists a search filters and which lists to show.
     */
    public Mode mDefaultMode;

    /**
     * Public and can change while the fragment lives, for example to SEARCH, while mDefaultMode
     * keeps the mode the fragment started in.
     */
    public Mode mMode = Mode.ALL_STORES;
    /**
     * Favourite promotion IDs loaded from shared preferences. getChildView uses it to mark icons,
     * and the favourite click handler reloads it after each toggle.
     */
    int[] mPromoFavStoreList;

    int[] mFavStoreList;
    int mLastlyChangedFavouriteStore = -1;

    ListView mCategoryListView;
    /**
     * Category IDs that have at least one promotion. It stays null until store data has been
     * loaded.
     */
    public ArrayList<Integer> mCategoriesIDList;
    /**
     * A new list is created each time CATEGORIES mode is entered and passed to
     * CategoryListAdapter. createGroupAndChildrenAL later reads the same object when groups come
     * from categories, so replacing it in between would lose the selection.
     */
    private ArrayList<Integer> mSelectedCategories;

    /**
     * Saved in onAttach. Adapter inflation, preference access and header inflation all use it.
     */
    private Activity mActivity;

    private HashMap<Integer, HashMap<String, Object>> mCategories;

    /**
     * SEARCH is entered on top of a default mode. CATEGORIES shows a checkable category list in
     * place of the promotion list.
     */
    public static enum Mode {
        ALL_STORES,
        FAVOURITES,
        CATEGORIES,
        SEARCH,
        DONE
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Sets both mode fields directly and also puts the mode into the arguments. A fragment created
     * only from its arguments then has null fields until onCreateView reads them back.
     */
    public static Fragment getInstance(Mode mode) {
        PromoFragment f = new PromoFragment();
        f.mMode = mode;
        f.mDefaultMode = mode;
        Bundle arguments = new Bundle();
        arguments.putSerializable("mode", mode);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is cast to AppDelegate, which holds the data manager and the
        // shared fragment references.
        mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
        // A fragment the system recreates takes its mode back from its arguments.
        if (mDefaultMode == null && getArguments() != null) {
            mDefaultMode = (Mode) getArguments().getSerializable("mode");
            mMode = mDefaultMode;
        }
        // Published so other screens can reach this instance, for example to run
        // pressCategorizeDone or a search.
        mAppDelegate.mPromoFragment = this;
        mParentView = inflater.inflate(
                R.layout.fragment_promotion, container, false);

        mPromoExpandableListView = (PinnedHeaderExpListView) mParentView.findViewById(R.id.storeListView);
        mPromoExpandableListView.setFastScrollEnabled(true);
        // Resolves the promotion and its store, and saves both IDs in AppDelegate before
        // navigating, so the next screen can read them. Dining stores open
        // PromotionDetailForDining as its own activity. Every other store switches the main
        // activity to the store detail fragment.
        mPromoExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id)
            {
                int promoID = ((PromoDetails)mPromoExpandableListAdapter.getChild(groupPosition, childPosition)).promoID;
                int storeID = mAppDelegate.mDataManager.mPromotionManager.getStoreId(promoID);

                mAppDelegate.setPromoId(promoID);
                mAppDelegate.setStoreId(storeID);

                // Category names from the dining resource array are turned into the IDs of stores
                // that belong to those categories.
                String[] dineSortString = getActivity().getResources().getStringArray(R.array.diningSortStringArray);
                ArrayList<Integer> mDiningStoreIdList = mAppDelegate.mDataManager.mStoreManager.getStoresIDWithThisCategory(dineSortString);

                if (mDiningStoreIdList.contains(storeID)) {
                    startActivity(new Intent(getActivity(), PromotionDetailForDining.class));
                } else {
                    mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_promo_detail_for_store));
                }

                // Returning true marks the click as handled.
                return true;
            }

        });

        mCategoryListView = (ListView) mParentView.findViewById(R.id.categoryListView);

        messageTV = (TextView) mParentView.findViewById(R.id.messageTV);

        // Fills the list at once if store data is already loaded. Otherwise the fields stay null
        // until this method is called again.
        createStoreSortStringArray();

        return mParentView;
    }

    /**
     * Runs once categories have been chosen. It swaps the category list back for the promotion
     * list and rebuilds promoGroupsAL from mSelectedCategories. Because mDefaultMode is
     * CATEGORIES, createList binds these promotion lists.
     */
    public void pressCategorizeDone ()
    {
        try
        {
            mAppDelegate.mDataManager.recordScreen("Promotion Filter");

            mPromoExpandableListView.setVisibility(View.VISIBLE);
            mCategoryListView.setVisibility(View.GONE);

            promoGroupsAL = new ArrayList<String>();
            promoChildrenAL = new ArrayList<ArrayList<PromoDetails>>();

            // The false flag makes groups come from the selected categories' stores. The children
            // are still drawn from the full list of store promotion IDs.
            createGroupAndChildrenAL(promoGroupsAL, promoChildrenAL,
                    mAppDelegate.mDataManager.mPromotionManager.mPromotionIDListForStores,
                    mAppDelegate.mDataManager.mPromotionManager.mPromotions, "promotionable_id", "promo_image_url", false);

            createList(true);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes copies of the store map, category map and category ID list, so removing entries below
     * leaves the data manager's lists unchanged.
     */
    public void createStoreSortStringArray()
    {
        try
        {
            if (mAppDelegate.mDataManager.mStoreManager != null && mAppDelegate.mDataManager.mStoreManager.mStores != null) {

                mStores = new HashMap<Integer, HashMap<String, Object>>(mAppDelegate.mDataManager.mStoreManager.mStores);
                mCategories = new HashMap<Integer, HashMap<String, Object>>(mAppDelegate.mDataManager.mCategoryManager.mCategories);
                mCategoriesIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mCategoryManager.mCategoryIDList);

                // remove any category that has no promotions
                for (int i = 0; i<mCategoriesIDList.size(); i++)
                {
                    // The i-- after a removal re-checks the element that shifted into slot i.
                    // Example: with [5, 7, 9] and 7 empty at i=1, the list becomes [5, 9], i drops
                    // to 0 and then rises to 1, so 9 is still tested.
                    int categoryId = mCategoriesIDList.get(i);
                    if (mAppDelegate.mDataManager.mCategoryManager.getNumberOfPromotionUnderthisCategory(categoryId) == 0)
                    {
                        mCategoriesIDList.remove(i);
                        i--;
                    }
                }

                // runOnUiThread runs the block at once when called on the UI thread, and otherwise
                // queues it there.
                getActivity().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mPromoExpandableListView.setVisibility(View.VISIBLE);
                        createListContents(true);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mAppDelegate.mDataManager.recordScreen("Promotion List");
        // A fragment whose default mode is CATEGORIES builds its list only through
        // pressCategorizeDone. Favourites are rebuilt in full because they may have changed in
        // shared preferences while the fragment was hidden. Other modes only refresh the adapter
        // they already have.
        if (!mDefaultMode.equals(Mode.CATEGORIES)) {
            if (mMode.equals(Mode.FAVOURITES)) {
                createListContents(true);
            } else {
                createList(false);
            }
        }
    }



    /**
     * Rebuilds the data for mMode, then hands the result to createList unless the default mode is
     * CATEGORIES. It does nothing until the store map is loaded.
     */
    public void createListContents(boolean createListView) {

        try {
            if (mAppDelegate.mDataManager.mStoreManager != null && mAppDelegate.mDataManager.mStoreManager.mStores != null) {

                // A null mode is treated like ALL_STORES.
                if (mMode == null || mMode.equals(Mode.ALL_STORES)) {

                    promoGroupsAL = new ArrayList<String>();
                    promoChildrenAL = new ArrayList<ArrayList<PromoDetails>>();

                    createGroupAndChildrenAL(promoGroupsAL, promoChildrenAL,
                            mAppDelegate.mDataManager.mPromotionManager.mPromotionIDListForStores,
                            mAppDelegate.mDataManager.mPromotionManager.mPromotions, "promotionable_id", "promo_image_url", true);

                }
                else
                if (mMode.equals(Mode.FAVOURITES)) {

                    favGroupsAL = new ArrayList<String>();
                    favChildrenAL = new ArrayList<ArrayList<PromoDetails>>();

                    // We compile a complete PromoID list from favorites
                    ArrayList<Integer> promotionIDList = new ArrayList<Integer>();
                    // Reads the saved favourite IDs, then keeps an ID only when
                    // favIDInTheRightSection accepts it against either the mall or the store
                    // promotion ID list. Favourites for promotions missing from both lists are not
                    // shown.
                    mPromoFavStoreList = Utility.loadFavouriteFromSharedPreferences(mActivity, "favourite_promo_id", 0);
                    for (int value : mPromoFavStoreList) {
                        if (Utility.favIDInTheRightSection(value, mAppDelegate.mDataManager.mPromotionManager.mPromotionIDListForMall) ||
                                Utility.favIDInTheRightSection(value, mAppDelegate.mDataManager.mPromotionManager.mPromotionIDListForStores))
                            promotionIDList.add(value);
                    }

                    // This builds the title/promotionLine structure from that data
                    createGroupAndChildrenAL(favGroupsAL, favChildrenAL, promotionIDList,
                            mAppDelegate.mDataManager.mPromotionManager.mPromotions, "promotionable_id", "promo_image_url", true);

                }
                else
                if (mMode.equals(Mode.CATEGORIES)) {

                    // This mode shows only the category list. The promotion list stays hidden
                    // until pressCategorizeDone.
                    mPromoExpandableListView.setVisibility(View.GONE);
                    mCategoryListView.setVisibility(View.VISIBLE);

                    mSelectedCategories = new ArrayList<Integer>();

                    // Returns before any adapter is made when categories were never loaded. The
                    // method exits here, so createList below is skipped as well.
                    if (mCategoriesIDList == null)
                        return;

                    mCategoryListAdapter = new CategoryListAdapter(getActivity(), mSelectedCategories, mCategoriesIDList);
                    mCategoryListAdapter.setMode(CategoryListAdapter.CategoryListAdapterMode.PROMOTION);

                    mCategoryListView.setAdapter(mCategoryListAdapter);
                    // A tap anywhere on a row clicks that row's checkbox, so row taps and checkbox
                    // taps share one code path.
                    mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            CategoryListAdapter.ViewHolder viewHolder = (CategoryListAdapter.ViewHolder) view.getTag();
                            viewHolder.checked.performClick();
                        }
                    });

                } else if (mMode.equals(Mode.SEARCH)) {

                    // In a category-based fragment, the search matches category names rather than
                    // store names. The current mSelectedCategories is passed along, so earlier
                    // ticks carry over.
                    if (mDefaultMode.equals(Mode.CATEGORIES)) {

                        ArrayList<Integer> categoryIDList = new ArrayList<Integer>();

                        for (int i = 0; i < mCategoriesIDList.size(); i++) {

                            int categoryId = mCategoriesIDList.get(i);

                            String categoryName = (String) mAppDelegate.mDataManager.mCategoryManager.mCategories.get(categoryId).get("name");
                            // A name shorter than the search text cannot contain it, so the length
                            // test only skips the substring check. The match ignores case:
                            // searching "shoe" matches "Shoes & Bags".
                            if (categoryName.length() >= mAppDelegate.mPromoFragmentHolder.mSearchString.length()) {
                                if (categoryName.toLowerCase().contains(mAppDelegate.mPromoFragmentHolder.mSearchString.toLowerCase())) {
                                    categoryIDList.add(categoryId);
                                }
                            }
                        }

                        mCategoryListAdapter = new CategoryListAdapter(getActivity(), mSelectedCategories, categoryIDList);
                        mCategoryListAdapter.setMode(CategoryListAdapter.CategoryListAdapterMode.PROMOTION);
                        mCategoryListView.setAdapter(mCategoryListAdapter);
                    } else {

                        promoGroupsALSearched = new ArrayList<String>();
                        promoChildrenALSearched = new ArrayList<ArrayList<PromoDetails>>();

                        // Filters whichever store-grouped lists the default mode built. A group
                        // that matches brings along its whole child list.
                        if (mDefaultMode.equals(Mode.ALL_STORES)) {
                            if (promoGroupsAL != null && promoChildrenAL != null) {
                                for (int i = 0; i < promoGroupsAL.size(); i++) {
                                    String promoGroupName = promoGroupsAL.get(i);

                                    if (promoGroupName.length() >= mAppDelegate.mPromoFragmentHolder.mSearchString.length()) {
                                        if (promoGroupName.toLowerCase().contains(mAppDelegate.mPromoFragmentHolder.mSearchString.toLowerCase())) {
                                            promoGroupsALSearched.add(promoGroupName);
                                            promoChildrenALSearched.add(promoChildrenAL.get(i));
                                        }
                                    }
                                }
                            }
                        } else if (mDefaultMode.equals(Mode.FAVOURITES)) {
                            if (favGroupsAL != null && favChildrenAL != null) {
                                for (int i = 0; i < favGroupsAL.size(); i++) {
                                    String promoGroupName = favGroupsAL.get(i);
                                    if (promoGroupName.length() >= mAppDelegate.mPromoFragmentHolder.mSearchString.length()) {
                                        if (promoGroupName.toLowerCase().contains(mAppDelegate.mPromoFragmentHolder.mSearchString.toLowerCase())) {
                                            promoGroupsALSearched.add(promoGroupName);
                                            promoChildrenALSearched.add(favChildrenAL.get(i));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // In category-based fragments, pressCategorizeDone triggers the list display
                // instead of this method.
                if (!mDefaultMode.equals(Mode.CATEGORIES)) {
                    createList(createListView);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works in two passes: first it collects unique group names, then it fills one child list per
     * group. hm maps a promotion ID to an attribute map holding the store ID under ableIDKey, plus
     * name, start_date_in_long, end_date_in_long and the image path under imageUrlKey. A store
     * name that cannot be read, or that is empty, falls back to "Shopping Centre". Groups are
     * unique by name, so stores that share a name merge into one group.
     */
    public void createGroupAndChildrenAL(ArrayList groupAL, ArrayList childrenAL, ArrayList IDList, HashMap hm, String ableIDKey, String imageUrlKey, boolean createGroupFromAllPromo) {

        // Groups come from the stores of the given promotions, in the order those promotions are
        // first seen.
        if (createGroupFromAllPromo) {
            int numOfIDs = IDList.size();

            for (int i = 0; i < numOfIDs; i++) {
                int promoID = (Integer) IDList.get(i);
                int promoStoreId = (Integer) ((HashMap)hm.get(promoID)).get(ableIDKey);

                String storeName = "Shopping Centre";
                try {
                    storeName = mAppDelegate.mDataManager.mStoreManager.getString(promoStoreId, "name");
                } catch (Exception e) { }

                if (storeName.equals("")) storeName = "Shopping Centre";

                if (!alreadyExist(groupAL, storeName))
                    groupAL.add(storeName);
            }
        }
        else {
            // Groups come from every store in the selected categories that lists at least one
            // promotion. A store in two selected categories still gets only one group.
            for (int i=0; i<mSelectedCategories.size(); i++)
            {
                int categoryID = mSelectedCategories.get(i);
                int storeIds[] = mAppDelegate.mDataManager.mCategoryManager.getIntArray(categoryID, "store_ids");

                for (int promoStoreId : storeIds) {
                    if (mAppDelegate.mDataManager.mStoreManager.getIntArray(promoStoreId, "promotions").length > 0) {
                        String storeName = "Shopping Centre";
                        try {
                            storeName = mAppDelegate.mDataManager.mStoreManager.getString(promoStoreId, "name");
                        } catch (Exception e) {
                        }

                        if (storeName.equals("")) storeName = "Shopping Centre";

                        if (!alreadyExist(groupAL, storeName)) {
                            groupAL.add(storeName);
                        }
                    }
                }
            }
        }

        // Each group scans the whole ID list, so the cost grows with groups times promotions. A
        // promotion whose store name matches no group is left out, which is how the category
        // filter takes effect.
        for (int i = 0; i < groupAL.size(); i++) {

            ArrayList<PromoDetails> promoDetailAL;

            // If a child list already exists at index i, new entries are appended to it and it is
            // put back with set. Otherwise a new list is inserted at i. With the fresh lists
            // callers pass, that insert appends in group order.
            if (childrenAL.size() > i && childrenAL.get(i)!=null) {
                promoDetailAL = (ArrayList<PromoDetails>)childrenAL.get(i);
            }
            else {
                promoDetailAL = new ArrayList<PromoDetails>();
            }
            for (int j = 0; j < IDList.size(); j++) {

                int promoID = (Integer) IDList.get(j);
                int promoStoreId = (Integer) ((HashMap)hm.get(promoID)).get(ableIDKey);

                String storeName = "Shopping Centre";
                try {
                    storeName = mAppDelegate.mDataManager.mStoreManager.getString(promoStoreId, "name");
                } catch (Exception e) { }

                if (storeName.equals("")) storeName = "Shopping Centre";

                String promoDescription = (String) ((HashMap)hm.get(promoID)).get("name");

                long startDate = (Long) ((HashMap)hm.get(promoID)).get("start_date_in_long");
                long endDate = (Long) ((HashMap)hm.get(promoID)).get("end_date_in_long");

                // The longs are epoch milliseconds. "MMMM dd" gives the full month name and a
                // two-digit day, so a row reads like "March 05 - April 12".
                String startDateInFormat = DateFormat.format("MMMM dd", startDate).toString();

                String endDateInFormat = DateFormat.format("MMMM dd", endDate).toString();

                if (groupAL.get(i).equals(storeName)) {
                    PromoDetails promoDetailTemp = new PromoDetails();
                    promoDetailTemp.promoID = promoID;
                    promoDetailTemp.description = promoDescription;
                    promoDetailTemp.startEndDate = startDateInFormat + " - " + endDateInFormat;
                    promoDetailTemp.promoPicUrl = (String) ((HashMap)hm.get(promoID)).get(imageUrlKey);
                    promoDetailAL.add(promoDetailTemp);
                }
            }
            if (childrenAL.size() > i && childrenAL.get(i)!=null) {
                childrenAL.set(i, promoDetailAL);
            }
            else {
                childrenAL.add(i, promoDetailAL);
            }
        }
    }

    /**
     * Decides between the empty-state message and the list, then either builds a new adapter
     * (createListView true) or refreshes the existing one.
     */
    public void createList(boolean createListView) {

        // The message appears only when the current mode's list has been built and is empty. A
        // null list, or SEARCH or CATEGORIES mode, keeps the list visible.
        if ((mMode.equals(Mode.ALL_STORES) && promoGroupsAL != null && promoGroupsAL.size() == 0) ||
                (mMode.equals(Mode.FAVOURITES) && favGroupsAL != null && favGroupsAL.size() == 0)) {
            mPromoExpandableListView.setVisibility(View.GONE);
            messageTV.setVisibility(View.VISIBLE);

            // With no connection, the connectivity message replaces the "no promotions" message,
            // in both ALL_STORES and FAVOURITES.
            if (mAppDelegate.isInternetOn()) {
                if (mMode.equals(Mode.FAVOURITES)) {
                    messageTV.setText(getResources().getString(R.string.warning_msg_no_favourite_promo));
                } else {
                    messageTV.setText(getResources().getString(R.string.warning_msg_no_promo));
                }
            } else {
                messageTV.setText("Please check your Internet connection \nto view the latest Promotions");
            }

        } else {
            messageTV.setVisibility(View.GONE);
            mPromoExpandableListView.setVisibility(View.VISIBLE);
        }


        if (createListView) {
            // The CATEGORIES default is tested before SEARCH, so a category-based fragment always
            // binds the promotion lists, even while searching.
            if (mMode.equals(Mode.ALL_STORES) || mDefaultMode.equals(Mode.CATEGORIES))
                mPromoExpandableListAdapter = new PromoListAdapter(promoGroupsAL, promoChildrenAL);
            else if (mMode.equals(Mode.SEARCH))
                mPromoExpandableListAdapter = new PromoListAdapter(promoGroupsALSearched, promoChildrenALSearched);
            else
                mPromoExpandableListAdapter = new PromoListAdapter(favGroupsAL, favChildrenAL);

            mPromoExpandableListView.setAdapter(mPromoExpandableListAdapter);
            mPromoExpandableListView.setGroupIndicator(null);
            // The root view is passed only for layout parameters and the header is not attached to
            // it. A new pinned header is set on every build and on every refresh.
            View h = LayoutInflater.from(mActivity)
                    .inflate(R.layout.header, (ViewGroup)mActivity.findViewById(R.id.root), false);
            mPromoExpandableListView.setPinnedHeaderView(h);
            // The adapter is also the scroll listener, so each scroll updates the pinned header
            // through onScroll.
            mPromoExpandableListView.setOnScrollListener(mPromoExpandableListAdapter);
            mPromoExpandableListView.setDividerHeight(0);
        }
        else
        {
            // With no adapter yet, a refresh does nothing. That happens when onResume runs before
            // any list has been built.
            if (mPromoExpandableListAdapter != null)
            {
                mPromoExpandableListAdapter.notifyDataSetChanged();
                mPromoExpandableListView.setGroupIndicator(null);
                View h = LayoutInflater.from(mActivity)
                        .inflate(R.layout.header, (ViewGroup)mActivity.findViewById(R.id.root), false);
                mPromoExpandableListView.setPinnedHeaderView(h);
                mPromoExpandableListView.setOnScrollListener(mPromoExpandableListAdapter);
                mPromoExpandableListView.setDividerHeight(0);
            }
        }
        // Runs after both paths so that every group shows expanded.
        expandCollapse();
    }

    /**
     * Chooses the group list for mMode, matching the adapter createList bound for the same state,
     * and expands each group index. Nothing happens for null or empty lists, or for modes with no
     * matching case.
     */
    public void expandCollapse()
    {
        try
        {
            ArrayList<String> groupsAL = null;

            if (mMode.equals(Mode.ALL_STORES) || mMode.equals(Mode.CATEGORIES))
                groupsAL = promoGroupsAL;
            else if (mMode.equals(Mode.FAVOURITES))
                groupsAL = favGroupsAL;
            else if (mMode.equals(Mode.SEARCH))
                groupsAL = promoGroupsALSearched;

            if (groupsAL == null || groupsAL.size() <= 0)
                return;

            int groupCount = groupsAL.size();
            for (int i=0; i<groupCount; i++)
            {
                mPromoExpandableListView.expandGroup(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One promotion row. The date range is formatted in advance so binding only sets text.
     */
    public class PromoDetails {
        int promoID;
        String description;
        String startEndDate;
        String promoPicUrl;
    }

    /**
     * Wraps a group list and its parallel child lists by reference, without copying. Changes made
     * to those lists show up after notifyDataSetChanged. It also serves as the pinned header
     * adapter and the scroll listener.
     */
    public class PromoListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

        /**
         * Holds the holder of the row bound most recently. Each getView call sets it before use,
         * so it carries nothing from one call to the next.
         */
        private ViewHolder viewHolder = null;
        private ViewHolderGroup viewHolderGroup= null;

        private ArrayList<String> mGroupsAL;
        private ArrayList<ArrayList<PromoDetails>> mChildrenAL;

        class ViewHolder {
            public TextView promoName;
            public TextView promoDate;
            public ImageView favoriteIcon;
            public ImageView promoPicIV;
        }

        class ViewHolderGroup {
            public TextView promoStoreName;
        }

        public PromoListAdapter(ArrayList groupsAl, ArrayList<ArrayList<PromoDetails>> childrenAL)
        {
            mGroupsAL = groupsAl;
            mChildrenAL = childrenAL;
        }

        /**
         * Indexes straight into the child lists. An out-of-range position throws rather than
         * returning null.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return mChildrenAL.get(groupPosition).get(childPosition);
        }

        /**
         * Row IDs are just positions.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return mChildrenAL.get(groupPosition).size();
        }

        /**
         * Reuses convertView through its tag holder, then sets the text, favourite state, click
         * listener and picture for the promotion at this position.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            LayoutInflater inflater = mActivity.getLayoutInflater();
            View v = convertView;
            if (v == null) {

                viewHolder = new ViewHolder();
                v = inflater.inflate(R.layout.promo_child_list_cell, null);
                viewHolder.promoName = (TextView) v.findViewById(R.id.promo_name);
                viewHolder.promoDate = (TextView) v.findViewById(R.id.promo_date);
                viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
                viewHolder.promoPicIV = (ImageView) v.findViewById(R.id.promoPicIV);
                v.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) v.getTag();
            }

            viewHolder.promoName.setText(((PromoDetails)getChild(groupPosition, childPosition)).description);
            viewHolder.promoDate.setText(((PromoDetails)getChild(groupPosition, childPosition)).startEndDate);

            final int promoID = ((PromoDetails)getChild(groupPosition, childPosition)).promoID;

            final String databaseKeyForFav = "favourite_promo_id";

            // mPromoFavStoreList is the array loaded in FAVOURITES mode or after a toggle.
            // isFavStore decides the selected state of the icon.
            if (Utility.isFavStore(mActivity, mPromoFavStoreList, promoID, databaseKeyForFav)) {
                viewHolder.favoriteIcon.setSelected(true);
            }
            else {
                viewHolder.favoriteIcon.setSelected(false);
            }

            // A new listener is set on every bind so it captures the promoID and groupPosition of
            // the row being shown now, even though the view is recycled.
            viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {

                public void onClick (View v) {

                    // Saves the favourite, then records the event under "group name - promotion
                    // name".
                    Utility.saveFavouriteToSharedPreferences(mActivity, databaseKeyForFav, promoID, R.color.goldYorkdale, true);
                    Util.recordFavouriteWithCategory(mAppDelegate, "Promotion", mPromoExpandableListAdapter.getGroup(groupPosition).toString() + " - " + mAppDelegate.mDataManager.mPromotionManager.getString(promoID, "name"), promoID, getActivity(), databaseKeyForFav);

                    // The array is reloaded after saving so the rebind below reflects the new
                    // state.
                    mPromoFavStoreList = Utility.loadFavouriteFromSharedPreferences(mActivity, databaseKeyForFav, 0);

                    mPromoExpandableListAdapter.notifyDataSetChanged();
                    // The holder's pager adapter is notified too, so other pages in the pager
                    // refresh.
                    mAppDelegate.mPromoFragmentHolder.mPagerAdapter.notifyDataSetChanged();

                }
            });

            // The promotion's image path is appended to a fixed base. A URL that contains
            // "missing" gets the default drawable instead of a download.
            String storeFrontUrl = "http://mall-server.example" + ((PromoDetails)getChild(groupPosition, childPosition)).promoPicUrl;

            if (storeFrontUrl != null && !storeFrontUrl.contains("missing")){
                // The width and height both come from the promo_picture dimension. The last
                // argument is ic_launcher.
                mAppDelegate.imageDownloader.download(storeFrontUrl, viewHolder.promoPicIV,
                        (int)mActivity.getResources().getDimension(R.dimen.promo_picture),
                        (int)mActivity.getResources().getDimension(R.dimen.promo_picture),
                        R.drawable.ic_launcher);

                viewHolder.promoPicIV.setBackgroundColor(getResources().getColor(R.color.white));
            }
            else {
                // Visibility is set explicitly because the view may be a recycled row.
                viewHolder.promoPicIV.setVisibility( View.VISIBLE );
                viewHolder.promoPicIV.setImageResource( R.drawable.img_default );
            }

            return v;
        }

        public Object getGroup(int groupPosition) {
            return mGroupsAL.get(groupPosition);
        }

        public int getGroupCount() {
            return mGroupsAL.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group rows reuse the header layout, so they look like the pinned header drawn above the
         * list.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final LayoutInflater inflater = mActivity.getLayoutInflater();
            View v = convertView;
            if (v == null) {
                viewHolderGroup = new ViewHolderGroup();
                v = inflater.inflate(R.layout.header, null);
                viewHolderGroup.promoStoreName = (TextView) v.findViewById( R.id.header );
                v.setTag(viewHolderGroup);
            }
            else {
                viewHolderGroup = (ViewHolderGroup) v.getTag();
            }

            viewHolderGroup.promoStoreName.setText(getGroup( groupPosition ).toString());

            return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * IDs are positions, and hasStableIds returns true.
         */
        public boolean hasStableIds() {
            return true;
        }

        //The pinned header added in order to function properly uses the following three functions as a MUST HAVE
        public void configurePinnedHeader(View v, int position, int alpha) {

            // Casts the pinned view itself to TextView, so the root of the header layout must be a
            // TextView. The alpha argument is not applied.
            TextView header = (TextView) v;
            String title = (String) getGroup(position);

            header.setText(title);
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Passes the first visible flat position so the list can change the pinned header's
            // title and position.
            if (view instanceof PinnedHeaderExpListView) {
                ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
            }
        }
    }


    /**
     * Linear scan. Each Integer element is unboxed before comparing with ID, so values are
     * compared, not references.
     */
    public boolean doesIDExist(ArrayList<Integer> al, int ID) {
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i) == ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear, case-sensitive equals scan. It keeps group names unique, so each check costs one
     * pass over the groups.
     */
    public boolean alreadyExist(ArrayList<String> groupsAL, String name) {

        for (int i = 0; i < groupsAL.size(); i++) {
            if (groupsAL.get(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Rect rect;
}
