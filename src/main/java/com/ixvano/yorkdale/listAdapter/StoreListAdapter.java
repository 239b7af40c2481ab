/*
 * Backs a scrollable list of mall stores in which each row is an Integer store ID. Each ID is
 * looked up in the store map held by the application's data manager to fill in the name, the
 * promotion badge and the storefront image. The constructor used fixes one of two modes: in
 * favourite mode the row's side icon saves the store as a favourite, and in share mode the same
 * icon opens a system share chooser. In both modes a tap on the map icon stores the ID on the
 * application object and switches the main activity to the map fragment. SectionIndexer support
 * lets a fast scroller jump to the first store whose name starts with a chosen letter or digit.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreListAdapter extends ArrayAdapter<Integer> implements SectionIndexer {

	/**
	 * Set only by the constructors; it decides what the favourite icon shows and what a tap on it
	 * does.
	 */
	private enum Mode {
		FAV, SHARE
	};

	private Mode mMode = Mode.FAV;

	private Activity mActivity;
	/**
	 * Favourite IDs handed to Utility.isFavStore; only the three-argument constructor sets it, and
	 * only favourite mode reads it.
	 */
	private int[] mFavStoreList;
	AppDelegate mAppDelegate;
	private ArrayList<Integer> mStoreIDList;
	/**
	 * Holder of the row being bound, reassigned on every getView call, so it is valid only within
	 * that call; the click listeners capture storeId or position instead of reading it.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Fast-scroll labels, 27 in all: index 0 is '#' for names that start with a digit, and indexes
	 * 1 to 26 are the letters A to Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	int mLastlyChangedFavouriteStore;

	public void setLastlyChangedFavouriteStores(int storeID) {

		this.mLastlyChangedFavouriteStore = storeID;
	}

	/**
	 * Share-mode constructor; no favourite list is taken.
	 */
	public StoreListAdapter(Activity act, ArrayList<Integer> list) {
		super(act, R.layout.list_store, list);
		mAppDelegate = (AppDelegate) act.getApplicationContext();
		mActivity = act;
		mStoreIDList = list;
		mMode = Mode.SHARE;
	}

	/**
	 * Favourite-mode constructor; favStoreList decides whether each row's favourite icon is drawn
	 * selected.
	 */
	public StoreListAdapter(Activity act, ArrayList<Integer> list, int[] favStoreList) {
		super(act, R.layout.list_store, list);
		mAppDelegate = (AppDelegate) act.getApplicationContext();
		mActivity = act;
		mStoreIDList = list;
		mFavStoreList = favStoreList;
		mMode = Mode.FAV;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mActivity.getLayoutInflater();

		View v = convertView;
		// A new row is inflated and its child views cached in the tag only when no recycled view
		// is offered. A recycled row reuses its cached holder, so every field set below must be
		// set again for the new store.
		if (v == null) {

			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.list_store, parent, false);

			viewHolder.storeName = (TextView) v.findViewById(R.id.store_name);
			viewHolder.tv_fav_indicator = (TextView) v.findViewById(R.id.tv_fav_indicator);
			viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
			viewHolder.promo_icon = (ImageView) v.findViewById(R.id.promo_icon);
			viewHolder.promoPicIV = (ImageView) v.findViewById(R.id.promoPicIV);
			viewHolder.mapIV = (ImageView) v.findViewById(R.id.map_icon);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		final int storeId = mStoreIDList.get(position);

		HashMap<Integer, HashMap<String, Object>> stores = mAppDelegate.mDataManager.mStoreManager.mStores;

		// Rows are filled only when the ID has an entry in the store map.
		if (stores.containsKey(storeId)) {

			viewHolder.storeName.setText((CharSequence) stores.get(storeId).get("name"));
			viewHolder.mapIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The selected ID is stored on the application object before the fragment
					// change is requested and the map event is logged.
					mAppDelegate.setStoreId(storeId);

					mAppDelegate.mMainActivity.changeFragmentByTag(mActivity.getString(R.string.menu_map));
					mAppDelegate.mDataManager.recordEventWithCategory(
							"Store",
							"Map",
							mAppDelegate.mDataManager.mStoreManager.getString(storeId,
									"name"), storeId);

				}
			});

			if (mMode.equals(Mode.FAV)) {

				// Selected state is set on both branches because the icon view may come from a
				// recycled row that showed another store.
				if (Utility.isFavStore(mActivity, mFavStoreList, storeId, "favourite_store_id")) {
					viewHolder.favoriteIcon.setSelected(true);
				} else {
					viewHolder.favoriteIcon.setSelected(false);
				}

				viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Saves the store under favourite_store_id in shared preferences and logs
						// it. It then refreshes this list and the pager adapter held by the store
						// list holder, so every page picks up the new state.
						Utility.saveFavouriteToSharedPreferences(mActivity, "favourite_store_id", storeId, R.color.goldYorkdale, true);
						Util.recordFavouriteWithCategory(
								mAppDelegate,
								"Store",
								mAppDelegate.mDataManager.mStoreManager.getString(mStoreIDList.get(position), "name") + " - "
										+
										mAppDelegate.mDataManager.mStoreManager.getString(mStoreIDList.get(position),
												"name"),
								mStoreIDList.get(position), mActivity, "favourite_store_id");

						notifyDataSetChanged();
						mAppDelegate.mStoreListFragmentHolder.mPagerAdapter.notifyDataSetChanged();
					}
				});

			} else if (mMode.equals(Mode.SHARE)) {
				// Share mode reuses the favourite icon view as a share button, with its label and
				// image swapped.
				viewHolder.tv_fav_indicator.setText("SHARE");
				viewHolder.promo_icon.setImageResource(R.drawable.dineon3_icon_promo);
				viewHolder.favoriteIcon.setImageResource(R.drawable.button_share);

				viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String storeNameStr = mAppDelegate.mDataManager.mStoreManager.getString(storeId, "name");

						String subject = "Check out this store at  at Lakeview Plaza";

						String body = storeNameStr + "\n\n" + mAppDelegate.mDataManager.mStoreManager.getString(storeId, "website");

						// ACTION_SEND with text/plain offers every app that accepts plain text in
						// the chooser; the body is the store name, a blank line, then the store's
						// website value.
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						mActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));

						// One share logs two analytics events, one under Store and one under
						// Website.
						mAppDelegate.mDataManager.recordEventWithCategory("Store",
								"Share", storeNameStr, storeId);

						mAppDelegate.mDataManager.recordEventWithCategory("Website",
								"Share", storeNameStr, storeId);

					}
				});

			}

			// The badge shows only when the promotions entry is a non-empty int array. A missing
			// entry or one of another type throws, and the catch hides the badge.
			try {
				if (((int[]) stores.get(storeId).get(
						"promotions")).length > 0) {
					viewHolder.promo_icon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.promo_icon.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				viewHolder.promo_icon.setVisibility(View.INVISIBLE);
			}

			// The storefront path is appended to a fixed host; a path containing "missing" selects
			// the default image instead of a download.
			String urlString = "http://mall.example"
					+ stores.get(storeId).get("store_front_url");

			if (urlString != null && !urlString.contains("missing")) {

				// Requests the image into promoPicIV at the promo_picture dimension for both width
				// and height, passing img_default as its drawable.
				mAppDelegate.imageDownloader.download(urlString, viewHolder.promoPicIV, (int) mActivity.getResources().getDimension(R.dimen.promo_picture), (int) mActivity.getResources()
						.getDimension(R.dimen.promo_picture), R.drawable.img_default);

				viewHolder.promoPicIV.setBackgroundColor(mActivity.getResources().getColor(R.color.white));

			} else {
				viewHolder.promoPicIV.setVisibility(View.VISIBLE);
				viewHolder.promoPicIV.setImageResource(R.drawable.img_default);
			}

		}

		return v;
	}

	@Override
	public int getCount() {
		// Row count follows the ID list handed to the constructor.
		return mStoreIDList.size();
	}


	@Override
	public int getPositionForSection(int section) {

		HashMap<Integer, HashMap<String, Object>> stores = mAppDelegate.mDataManager.mStoreManager.mStores;

		// Searches from the requested section back toward '#'. The first row whose name starts
		// with that section's character wins, and if there is none the previous section is tried.
		// Example: asking for section 3 ('C') with no C stores tries 'B', then 'A', then digits,
		// and returns 0 if nothing matches.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				// A listed store missing from the data has no name to match, as in getView.
				if (!stores.containsKey(mStoreIDList.get(j)))
					continue;
				// Section 0 ('#') accepts a name starting with any digit from 0 to 9.
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {
						int storeId = mStoreIDList.get(j);
						if (Utility.StringMatcher.match(String.valueOf(((CharSequence) stores.get(storeId).get("name")).charAt(0)), String.valueOf(k)))
							return j;
					}
				} else {
					int storeId = mStoreIDList.get(j);
					if (Utility.StringMatcher.match(String.valueOf(((CharSequence) stores.get(storeId).get("name")).charAt(0)), String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// One single-character string for each entry of mSections, so the scroller shows '#' and
		// then 'A' to 'Z'.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * Caches a row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		public ImageView promoPicIV;
		TextView storeName;
		TextView tv_fav_indicator;

		ImageView favoriteIcon;
		ImageView promo_icon;

		public ImageView mapIV;
	}

}
