/*
 * Shows a list of stores, categories, or favourites of both, each row with a switch that turns
 * push notifications for that store or category on or off through the Utility tag helpers. The
 * three tab buttons set mSortList and call createListView, which copies the store and category
 * maps from the application's data manager and builds mStoreIDList for the chosen tab.
 * StoreListAdapter then reads mStoreIDList, mStores, mCategories and mSortList on every row, so
 * those fields must be set before the adapter is created. In the favourites tab the list also
 * holds the markers -1 and -2, which the adapter draws as section headers.
 */
package com.ixvano.yorkdale;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mfmall.utility.Utility;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Notifications extends FragmentActivity {

	AppDelegate mSOAppDelegate;
	ListView mStoreListView;
	public StoreListAdapter mStoreListAdapter;
	Button tabStoresIB, tabFavsIB, tabCategoryIB;
	LinearLayout storeHeaderSearchRL;
	RelativeLayout storeHeaderRL;
	EditText et_search;
	int[] mFavStoreList;

	int mLastlyChangedFavouriteStore = -1;
	/**
	 * Row IDs for the current tab in display order; each createListView call rebuilds it, and the
	 * adapter reads it directly for its count and for each row.
	 */
	private ArrayList<Integer> mStoreIDList;
	private HashMap<Integer, HashMap<String, Object>> mStores;
	private HashMap<Integer, HashMap<String, Object>> mCategories;
	/**
	 * Current tab, one of ALL_STORES, FAVOURITES or CATEGORIES; createListView treats null as
	 * ALL_STORES, but the adapter calls equals on it, so it must be set before rows are drawn.
	 */
	private String mSortList;

	/**
	 * These strings serve both as tab keys and as the tag types passed to the push-tag utilities.
	 */
	private String ALL_STORES = "STORE";
	private String FAVOURITES = "FAVOURITE";
	private String CATEGORIES = "CATEGORY";
	private String SEARCH = "search";
	private final int CATOGORIES = 0;
	String mSearchString;
	ImageButton searchIB;
	ImageButton cancelSearchIB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);

		mSOAppDelegate = (AppDelegate) getApplicationContext();

		mStoreListView = (ListView) findViewById(R.id.storeListView);

		tabStoresIB = (Button) findViewById(R.id.tabStoresIB);
		tabFavsIB = (Button) findViewById(R.id.tabFavsIB);
		tabCategoryIB = (Button) findViewById(R.id.tabCategoryIB);

		// Each tab button selects itself, deselects the other two and rebuilds the list with a
		// fresh adapter.
		tabStoresIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSortList = ALL_STORES;
				tabStoresIB.setSelected(true);
				tabFavsIB.setSelected(false);
				tabCategoryIB.setSelected(false);
				createListView(true);

			}
		});

		tabFavsIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSortList = FAVOURITES;
				tabStoresIB.setSelected(false);
				tabFavsIB.setSelected(true);
				tabCategoryIB.setSelected(false);
				createListView(true);

			}
		});

		tabCategoryIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSortList = CATEGORIES;
				tabStoresIB.setSelected(false);
				tabFavsIB.setSelected(false);
				tabCategoryIB.setSelected(true);
				createListView(true);

			}
		});

		// With this listener, a press that ends outside the button is cancelled instead of
		// clicking.
		setCancellableButtonTouchListener(tabStoresIB);
		setCancellableButtonTouchListener(tabFavsIB);
		setCancellableButtonTouchListener(tabCategoryIB);

		mSortList = FAVOURITES;
		// performClick runs the favourites listener, which sets mSortList and builds the list;
		// setPressed then keeps the tab drawn as pressed.
		tabFavsIB.performClick();
		tabFavsIB.setPressed(true);
		
		createListView(true);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	// Checks for movement of buttons
	private Rect rect;

	/**
	 * Replaces the button's normal touch handling. ACTION_DOWN records the button's bounds in
	 * parent coordinates and shows it pressed; ACTION_UP converts the touch point to the same
	 * coordinates and clicks only if the point is still inside. Returning true consumes every
	 * event, so the click listener runs only through the performClick below.
	 */
	public void setCancellableButtonTouchListener(final Button b) {

		b.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps a scrolling parent from taking over the rest of the gesture, so the up
				// event still reaches this listener.
				v.getParent().requestDisallowInterceptTouchEvent(true);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					b.setPressed(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// For example, a button with left 100 and right 180 and a touch x of 90
					// relative to the view gives 190, which is outside the rect, so the press is
					// cancelled.
					if (!rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						// cancel action
						b.setPressed(false);

					} else {
						b.performClick();

					}
				}
				return true;

			}
		});

	}

	/*
	 * For each tag containing '_', parses the text after the first '_' as an
	 * ID and adds it to al, then sorts al by sortHm.
	 */
	public void addToArrayList(Set<String> tagList, ArrayList al, HashMap sortHm) {
		// Any failure, such as a suffix that is not a number, is caught here; al then keeps the
		// IDs added before the failure and is not sorted. For example, "STORE_12" adds 12, and a
		// tag with no '_' is skipped.
		try {
			Iterator it = tagList.iterator();
			while (it.hasNext()) {
				String tempStr = (String) it.next();
				if (tempStr.indexOf("_") != -1) {
					int idx = tempStr.indexOf("_");
					tempStr = tempStr.substring(idx + 1);
					al.add(Integer.valueOf(tempStr));
				}
			}
			Utility.sortHashMapAfterFiltering(sortHm, al);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With createListView true, a new adapter wrapped in a fade-in animation adapter is installed;
	 * otherwise the existing adapter is only told to redraw. Nothing changes if store data has not
	 * loaded.
	 */
	public void createListView(boolean createListView) {

		if (mSOAppDelegate.mDataManager.mStoreManager == null
				|| mSOAppDelegate.mDataManager.mStoreManager.mStores == null)
			return;

		// Copies are taken, so the rows read the maps as they were at this call.
		mStores = new HashMap<Integer, HashMap<String, Object>>(
				mSOAppDelegate.mDataManager.mStoreManager.mStores);
		mCategories = new HashMap<Integer, HashMap<String, Object>>(
				mSOAppDelegate.mDataManager.mCategoryManager.mCategories);

		if (mSortList == null || mSortList.equals(ALL_STORES)) {
			mStoreIDList = new ArrayList<Integer>(
					mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList);
		} else if (mSortList.equals(FAVOURITES)) {
			mStoreIDList = new ArrayList<Integer>();
			ArrayList<Integer> favStores = Utility.getParseDataArrayList(this, "STORE");
			ArrayList<Integer> favCategories = Utility.getParseDataArrayList(this, "CATEGORY");
			
			mStoreIDList.addAll(favStores);
			
			// -1 and -2 mark the section headers for stores and categories
			if(favStores.size() != 0){
				// For example, favourite stores [5, 9] and categories [3] give [-1, 5, 9, -2, 3];
				// with no favourite stores the result is [-2, 3].
				mStoreIDList.add(0, -1);
			}

			if(favCategories.size() != 0){
				mStoreIDList.add(-2);
			}
			
			mStoreIDList.addAll(favCategories);
		} else if (mSortList.equals(CATEGORIES)) {
			mStoreIDList = new ArrayList<Integer>(
					mSOAppDelegate.mDataManager.mCategoryManager.mCategoryIDList);
		}

		// This line only ever makes the list visible, so an empty list keeps whatever visibility
		// it had.
		if (mStoreIDList.size() != 0)
			mStoreListView.setVisibility(View.VISIBLE);

		if (createListView) {
			try{
			mStoreListAdapter = new StoreListAdapter();
			AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(
					mStoreListAdapter);
			mAlphaInAnimationAdapter.setAbsListView(mStoreListView);
			mStoreListView.setAdapter(mAlphaInAnimationAdapter);

			mStoreListView.setFastScrollEnabled(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (mStoreListAdapter != null) {
			// The adapter still holds the array of IDs from its constructor, but its overridden
			// count and row methods read the new mStoreIDList.
			mStoreListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Linear search of al for ID; each Integer is unboxed, so the comparison is by value.
	 */
	public boolean doesIDExist(ArrayList<Integer> al, int ID) {
		for (int i = 0; i < al.size(); i++) {
			if (al.get(i) == ID) {
				return true;
			}
		}
		return false;
	}

	// ================================================================STORE ADAPTER
	public class StoreListAdapter extends ArrayAdapter<Object> {

		/**
		 * Type 0 rows use the cell layout with a switch and type 1 rows use the header layout;
		 * both values must stay below ITEM_VIEW_TYPE_COUNT for view recycling to work.
		 */
		private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
		private static final int ITEM_VIEW_TYPE_STORE_CAT = 0;
		private static final int ITEM_VIEW_TYPE_COUNT = 2;
		private ViewHolder viewHolder = null;
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public StoreListAdapter() {
			super(Notifications.this, R.layout.notification_list_cell,
					mStoreIDList.toArray());
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_VIEW_TYPE_COUNT;
		}

		// Return SEPARATOR type view for section items, STORE_CAT type view for
		// STORE/CATEGORIES only.
		@Override
		public int getItemViewType(int position) {
			// -1 and -2 are headers only in the favourites tab; in other tabs they would be bound
			// as ordinary rows. For example, in the list [-1, 5] in favourites, position 0 is
			// SEPARATOR and position 1 is STORE_CAT.
			return (mStoreIDList.get(position) != -1 && mStoreIDList
					.get(position) != -2) ? ITEM_VIEW_TYPE_STORE_CAT
					: (mSortList.equals(FAVOURITES)) ? ITEM_VIEW_TYPE_SEPARATOR
							: ITEM_VIEW_TYPE_STORE_CAT;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = convertView;
			int type = getItemViewType(position);
			// The list recycles views by type, so a reused view has a holder filled for this row's
			// layout.
			if (v == null) {
				viewHolder = new ViewHolder();
				switch (type) {
				case ITEM_VIEW_TYPE_STORE_CAT:
					v = inflater.inflate(R.layout.notification_list_cell,
							parent, false);
					viewHolder.storeName = (TextView) v
							.findViewById(R.id.store_name);
					viewHolder.storePromoSwitch = (Switch) v
							.findViewById(R.id.promoSwitch);
					viewHolder.storePromoSwitch
							.setTrackDrawable(getResources().getDrawable(
									R.drawable.switch_thumb_yorkdale));
					viewHolder.storePromoSwitch.setSwitchSize((int) getResources().getDimension(R.dimen.switch_height),
							(int) getResources().getDimension(R.dimen.switch_height));
					Typeface tf = Typeface.createFromAsset(getAssets(),
							"fonts/gotham-book.otf");
					viewHolder.storePromoSwitch.setTypeface(tf);
					v.setTag(viewHolder);
					break;
				case ITEM_VIEW_TYPE_SEPARATOR:
					v = inflater.inflate(R.layout.header, parent, false);
					viewHolder.header = (TextView) v.findViewById(R.id.header);
					v.setTag(viewHolder);
					break;
				}
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			switch (type) {
			case ITEM_VIEW_TYPE_STORE_CAT:
				final int storeId = mStoreIDList.get(position);
				// A row's kind, the tag type passed to the push-tag utilities, follows the tab. In
				// favourites, the rows after the categories header are categories, whatever store
				// shares the ID.
				final int categoriesHeader = mStoreIDList.indexOf(-2);
				// For example, in favourites [-1, 5, -2, 3] the header is at index 2, so position
				// 3 is bound as CATEGORIES and position 1 as ALL_STORES.
				final String storeType = mSortList.equals(CATEGORIES) || (mSortList.equals(FAVOURITES)
						&& categoriesHeader != -1 && position > categoriesHeader) ? CATEGORIES : ALL_STORES;

				if (mSortList.equals(ALL_STORES)) {
					viewHolder.storeName.setText((CharSequence) mStores.get(storeId)
							.get("name"));
				} else if (mSortList.equals(CATEGORIES)) {
					viewHolder.storeName.setText((CharSequence) mCategories.get(
							storeId).get("name"));
				} else {
					// Favourites mixes both kinds of ID, each under its own header.
					if (storeType.equals(ALL_STORES)) {
						viewHolder.storeName.setText((CharSequence) mStores.get(
								storeId).get("name"));
					} else {
						viewHolder.storeName.setText((CharSequence) mCategories.get(
								storeId).get("name"));
					}
				}

				// The old listener is cleared before setChecked; otherwise restoring a recycled
				// switch's state would fire the previous row's listener and change that row's tag.
				viewHolder.storePromoSwitch
						.setOnCheckedChangeListener(null);
				// The switch shows whether a tag of this type and ID is currently saved.
				viewHolder.storePromoSwitch
						.setChecked(Utility.isTagSavedForParse(Notifications.this,
								storeType, storeId));
				viewHolder.storePromoSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
									// storeType and storeId are captured from this binding, so
									// toggling acts on the row shown now.
									if (isChecked) {
										Log.d("push", "add - storeId: "
												+ storeId);
										
										Utility.addTagForParse(Notifications.this,
												storeType, storeId,
												R.color.black,
												R.layout.layout_toast,
												android.view.Gravity.CENTER,
												true,
												getString(R.string.message_notification_on),
												getString(R.string.message_category_notification_on));
									} else {
										Log.d("push", "remove - storeId: "
												+ storeId);
										
										Utility.removeTagForParse(
												Notifications.this,
												storeType, storeId,
												R.color.black,
												R.layout.layout_toast,
												android.view.Gravity.CENTER,
												true,
												getString(R.string.message_notification_off),
												getString(R.string.message_category_notification_off));
										
									}
							}

						});
				break;
			case ITEM_VIEW_TYPE_SEPARATOR:
				// -1 gives the STORES header; any other separator ID gives CATEGORIES.
				if (mStoreIDList.get(position).intValue() == -1) {

					viewHolder.header.setText("STORES");

				} else {
					viewHolder.header.setText("CATEGORIES");

				}
				break;
			}
			return v;

		}

		@Override
		public int getCount() {
			// The count comes from the current mStoreIDList, not from the array given to the
			// constructor.
			return mStoreIDList.size();
		}

		class ViewHolder {
			TextView storeName;
			Switch storePromoSwitch;
			TextView header;
		}
	}

	/**
	 * An action bar tab listener that sets mSortList to the tag it was built with and rebuilds the
	 * list; unselecting and reselecting do nothing.
	 */
	public class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		private final String mTag;

		public TabListener(String tag) {
			mTag = tag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mSortList = mTag;
			createListView(true);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
