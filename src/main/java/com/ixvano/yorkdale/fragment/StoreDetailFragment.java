/*
 * Shows one store's details: name, description, call, web and favourite actions, an embedded map,
 * a notification switch, and lists of the store's jobs and promotions. onCreateView reads the
 * current store id from the application object, registers this fragment there, adds a new map
 * fragment into its frame, wires the action buttons and then calls createStoreDetail, which fills
 * the text and builds both lists from the store's record. The two inner adapters render rows from
 * integer ids looked up in the data manager's promotion and job maps, and a row click hands the id
 * to the application object before switching fragments. mFavStoreList is shared: the store icon
 * check and both adapters pass it to Utility.isFavStore, and the row favourite clicks reload it.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.HashMap;

//Shared prefs is for Storing Favourite items
public class StoreDetailFragment extends Fragment {
	ImageView iv_call, iv_fav, iv_web;
	MapFragmentSimple mMapFragmentSimple;
	View mParentView;
	TextView store_name, store_description;
	AppDelegate mAppDelegate;
	private HashMap<String, Object> mStoreDetail;
	/**
	 * Read once in onCreateView; every lookup, click handler and adapter row below uses it, so the
	 * fragment shows whichever store was set when its view was created.
	 */
	private int mStoreID;
	/**
	 * Never initialised here, so it is null until a promotion or job favourite click reloads it;
	 * that same array is then passed for store, promotion and job checks alike, with only the key
	 * argument naming which list is meant.
	 */
	int[] mFavStoreList;
	private ListView mPromoListView;
	private PromoListAdapter mPromoListAdapter;
	Button btn_movie_tickets;
	private ListView mJobListView;
	private JobListAdapter mJobListAdapter;
	private String mStoreName;
	FrameLayout mapFragmentFL;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		// Registers this instance on the application object, where other code can reach it through
		// mStoreDetail.
		mAppDelegate.mStoreDetail = this;
		mStoreID=mAppDelegate.getStoreId();
		mParentView = inflater.inflate(R.layout.fragment_store_detail, container, false);
		mapFragmentFL = (FrameLayout) mParentView.findViewById(R.id.mapFragmentFL);
		
		// The map fragment that an earlier view of this screen added goes with that view; marked as
		// expanded, its teardown leaves the store id for the new one.
		if (mMapFragmentSimple != null) {
			mMapFragmentSimple.mapExpanded = true;
			getActivity().getSupportFragmentManager().beginTransaction().remove(mMapFragmentSimple).commit();
		}
		mMapFragmentSimple = new MapFragmentSimple();
		// The map is added through the activity's fragment manager rather than a child manager, so
		// its lifetime follows the activity; commit() is asynchronous, so the map attaches after
		// this method returns.
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mapFragmentFL, mMapFragmentSimple).commit();
		
		store_name = (TextView) mParentView.findViewById(R.id.store_name);
		store_description = (TextView) mParentView.findViewById(R.id.store_description);
		iv_fav = (ImageView) mParentView.findViewById(R.id.iv_fav);
		iv_web = (ImageView) mParentView.findViewById(R.id.iv_web);
		iv_call = (ImageView) mParentView.findViewById(R.id.iv_call);
		iv_fav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the favourite event first, then saves through Utility under
				// "favourite_store_id"; the icon refresh must come after the save so its check
				// sees the new value.
				Util.recordFavouriteWithCategory(mAppDelegate, "Store", mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"),  mStoreID, getActivity(), "favourite_store_id");
				Utility.saveFavouriteToSharedPreferences(getActivity(), "favourite_store_id", mStoreID, R.color.goldYorkdale, true);
				setStoreFavoriteImage();
			}
		});
		iv_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone string comes straight from the store's record map; ACTION_DIAL only
				// opens the dialler with the number filled in, it does not place the call.
				String number = (String) mAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("phone");
				mAppDelegate.mDataManager.recordEventWithCategory("Store", "Call", number, mStoreID);
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + number));
				startActivity(callIntent);
			}
		});

		// The later check treats any website containing this same string as no store site, so the
		// value passed here and the one tested below must stay identical.
		String url=mAppDelegate.mDataManager.mStoreManager.getWebsite(mStoreID, "http://mall.example");
		mStoreName = mAppDelegate.mDataManager.mStoreManager.getStoreName(mStoreID);
		// This name check is tested first, so such a store's web icon always opens the fixed
		// showtimes page, whatever website its record holds.
		if(mStoreName.contains("SilverCity")){
			iv_web.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.cineplex.com/Showtimes/any-movie/silvercity-yorkdale";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
		}else
		if(url.contains("http://mall.example")){
		
			// No listener is set on this path, and clickable false plus the disabled drawable at
			// half alpha shows the icon as inactive.
			iv_web.setClickable(false);
			iv_web.setImageResource(R.drawable.icon_web_disabled);
			iv_web.setAlpha(0.5f);
		}else{
			
			iv_web.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looked up again at click time rather than captured from the outer url.
					String url=mAppDelegate.mDataManager.mStoreManager.getWebsite(mStoreID, "http://mall.example");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
			
		}

		btn_movie_tickets = (Button) mParentView.findViewById(R.id.btn_movie_tickets);
		btn_movie_tickets.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pressMovieTickets(v);
			}
		});
		// Runs after btn_movie_tickets is found because it may make that button visible; it also
		// needs store_name, store_description and iv_fav assigned above.
		createStoreDetail();

		//Switch for store notifications
		Switch promoSwitch = (Switch) mParentView.findViewById(R.id.promoSwitch);
		promoSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_thumb_yorkdale));
		
		promoSwitch.setSwitchSize((int)getResources().getDimension(R.dimen.switch_height), (int)getResources().getDimension(R.dimen.switch_height));
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-book.otf");
		promoSwitch.setTypeface(tf);
		// The switch starts from whether a "STORE" tag for this id is saved; setChecked runs
		// before the listener is attached, so this initial set adds or removes nothing.
		if (Utility.isTagSavedForParse(getActivity(), "STORE", mStoreID)) {
			promoSwitch.setChecked(true);
		} else {
			promoSwitch.setChecked(false);
		}
		promoSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The choice comes from the saved tag rather than isChecked: no tag means add, an
				// existing tag means remove, so each flip toggles the stored state.
				if (!Utility.isTagSavedForParse(getActivity(), "STORE", mStoreID)) {
					Utility.addTagForParse(getActivity(), "STORE", mStoreID, R.color.goldYorkdale, R.layout.layout_toast, Gravity.CENTER, true, getString(R.string.message_notification_on), getString(R.string.message_notification_off));
				} else {
					Utility.removeTagForParse(getActivity(), "STORE", mStoreID, R.color.goldYorkdale, R.layout.layout_toast, Gravity.CENTER, true, getString(R.string.message_notification_off), getString(R.string.message_notification_off));
				}
			}
		});

		return mParentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a job or promotion detail screen logs the
		// screen and the details event again.
		mAppDelegate.mDataManager.recordScreen("Store Details");
		mAppDelegate.mDataManager.recordEventWithCategory("Store", "Details", mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"), mStoreID);
	}

	public void setStoreFavoriteImage() {
		// Selected state mirrors whether mStoreID is stored under "favourite_store_id";
		// mFavStoreList may still be null here or hold a list loaded under a promotion or job key.
		if (Utility.isFavStore(getActivity(), mFavStoreList, mStoreID, "favourite_store_id")) {
			iv_fav.setSelected(true);
		} else {
			iv_fav.setSelected(false);
		}
	}

	/**
	 * Opens the same fixed showtimes page as the web icon path; its button is made visible only in
	 * createStoreDetail, when the store name passes that method's substring check.
	 */
	public void pressMovieTickets(View v) {
		String url = "http://www.cineplex.com/Showtimes/any-movie/silvercity-yorkdale";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public void createStoreDetail() {
		// With no record for the id nothing below runs and the views keep their inflated state.
		// Any exception in the body is caught and dropped, so a failure part way, such as a null
		// "jobs" array, leaves the later sections untouched.
		boolean containsKey = mAppDelegate.mDataManager.mStoreManager.mStores.containsKey(mStoreID);
		try {
			if (containsKey) {
				// A shallow copy of the record; the int[] values inside are still the manager's
				// arrays.
				mStoreDetail = new HashMap<String, Object>(mAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID));
				store_name.setText(mStoreName);
				if (mStoreName.contains("Cineplex")){
					btn_movie_tickets.setVisibility(View.VISIBLE);				
				}
				// The description shows only if it is non-null and its text, lowercased with
				// spaces removed, is not "null"; for example "Null " or "N ull" both reduce to
				// "null" and give an empty field.
				if (mStoreDetail.get("description") != null && !mStoreDetail.get("description").toString().toLowerCase().replace(" ", "").equals("null")) {
					store_description.setText(mStoreDetail.get("description").toString()); 
				}else
					{
					    store_description.setText("");
					}

				setStoreFavoriteImage();
				LinearLayout jobLl = (LinearLayout) mParentView.findViewById(R.id.jobLl);
				if(((int[])mStoreDetail.get("jobs")).length>0)
				{
					// The job section's height is rows times listview_vertical_height plus one
					// button_dine_menu; with 3 jobs, 60px rows and a 40px extra this is 3*60+40 =
					// 220px, the float sum truncated to int.
					int jobLlHeight = (int) (((int[])mStoreDetail.get("jobs")).length * getResources().getDimension(R.dimen.listview_vertical_height) + getResources().getDimension(R.dimen.button_dine_menu));
					LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, jobLlHeight);
					((LinearLayout)mParentView.findViewById(R.id.jobLl)).setLayoutParams(lp);
					
					mJobListView=(ListView)mParentView.findViewById(R.id.jobListView);
	        		mJobListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The list holds the AlphaInAnimationAdapter wrapper, and
							// getItemAtPosition yields the job id Integer from the wrapped
							// adapter; the id is stored on the application object before the main
							// activity switches to the job detail tag.
							Integer jobId=(Integer)mJobListView.getItemAtPosition(position);
							mAppDelegate.setJobId(jobId);
							mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_job_detail));
						}
					});
	        		ArrayList<Integer> arrayList=new ArrayList<Integer>();
	        	    
	        	    // The unboxed int[] is copied into an ArrayList<Integer> because
	        	    // ArrayAdapter<Integer> takes a list of boxed values.
	        	    for(int val:((int[])mStoreDetail.get("jobs")))
	        	    	arrayList.add(val);
	      
	        		mJobListAdapter=new JobListAdapter(getActivity(), R.layout.promo_child_list_cell, arrayList);
	        		// The wrapper fades rows in and is told which list it animates before being
	        		// set as that list's adapter.
	        		AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mJobListAdapter);
	        		mAlphaInAnimationAdapter.setAbsListView(mJobListView);
	        		mJobListView.setAdapter(mAlphaInAnimationAdapter);
				}else{
					
					jobLl.setVisibility(View.GONE);
				}
				
				//This is case of promotion block
				LinearLayout promoLl=(LinearLayout)mParentView.findViewById(R.id.promoLl);
				if(((int[])mStoreDetail.get("promotions")).length>0)
				{
					//Fixed height so that every promotion row is shown
					int promoLlHeight = (int) (((int[])mStoreDetail.get("promotions")).length * getResources().getDimension(R.dimen.listview_vertical_height) + getResources().getDimension(R.dimen.button_dine_menu));
					LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, promoLlHeight);
					((LinearLayout)mParentView.findViewById(R.id.promoLl)).setLayoutParams(lp);
					
					mPromoListView=(ListView)mParentView.findViewById(R.id.promoListView);
					mPromoListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// As with jobs, the promotion id is stored on the application object
							// before switching to the store-specific promotion detail tag.
							Integer promoId=(Integer)mPromoListView.getItemAtPosition(position);
							mAppDelegate.setPromoId(promoId);
							mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_promo_detail_for_store));
						}
					});
	        		ArrayList<Integer> arrayList=new ArrayList<Integer>();
	        	    
	        	    for(int val:((int[])mStoreDetail.get("promotions")))
	        	    	arrayList.add(val);
	      
	        		mPromoListAdapter=new PromoListAdapter(getActivity(), R.layout.promo_child_list_cell, arrayList);
	        		AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mPromoListAdapter);
	        		mAlphaInAnimationAdapter.setAbsListView(mPromoListView);
	        		mPromoListView.setAdapter(mAlphaInAnimationAdapter);
				}else{
					promoLl.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rows hold promotion ids; each bind looks up name, start and end dates and image path in the
	 * promotion manager's map by that id.
	 */
	public class PromoListAdapter extends ArrayAdapter<Integer> {
		/**
		 * Holds only the holder of the row currently being bound; each getView call overwrites it.
		 */
		private ViewHolder viewHolder = null;
		private ArrayList<Integer> mPromoList;

		public PromoListAdapter(Context context, int updateItemLayoutId, ArrayList<Integer> items) {
			super(context, updateItemLayoutId, items);
			this.mPromoList = items;
		}

		/**
		 * A recycled convertView keeps its holder from the tag; text, icon state, click listener
		 * and picture are all rebound each call, so a reused row shows nothing from its previous
		 * promotion.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = convertView;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.promo_child_list_cell, parent, false);
				viewHolder.promo_name = (TextView) v.findViewById(R.id.promo_name);
				viewHolder.promo_date = (TextView) v.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
				viewHolder.promoPicIV = (ImageView) v.findViewById(R.id.promoPicIV);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			final int promoID = mPromoList.get(position);
			
			viewHolder.promo_name.setText(mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("name").toString());
			// Dates are stored as millisecond Long values; "MMMM dd" gives the full month name and
			// a two-digit day, for example "March 05 - April 12".
			long startDate=(Long)mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("start_date_in_long");
			long endDate=(Long)mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("end_date_in_long");
			String startDateInFormat=DateFormat.format("MMMM dd", startDate).toString();
			String endDateInFormat=DateFormat.format("MMMM dd", endDate).toString();
			viewHolder.promo_date.setText(startDateInFormat+" - "+endDateInFormat);
			if (Utility.isFavStore(getActivity(), mFavStoreList, promoID, "favourite_promo_id")) {
				viewHolder.favoriteIcon.setSelected(true);
			} else {
				viewHolder.favoriteIcon.setSelected(false);
			}
			viewHolder.favoriteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.recordFavouriteWithCategory(mAppDelegate, "Promotion", mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name")+" - "+mAppDelegate.mDataManager.mPromotionManager.getString(promoID, "name"),  promoID, getActivity(), "favourite_promo_id");
					Utility.saveFavouriteToSharedPreferences(getActivity(), "favourite_promo_id", promoID, R.color.goldYorkdale, true);
					// After saving, the list is reloaded under the promotion key and
					// notifyDataSetChanged rebinds every row so each favourite icon reflects the
					// stored state.
					mFavStoreList = Utility.loadFavouriteFromSharedPreferences(getActivity(), "favourite_promo_id", 0);
					mPromoListAdapter.notifyDataSetChanged();
				}
			});
			
			if(mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("promo_image_url")!=null)
			{
				// The stored image path is appended to the fixed host to form the download URL,
				// fetched at promo_picture size for both width and height, with a white background
				// behind it.
				String storeFrontUrl="http://mall.example"+mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("promo_image_url");
				mAppDelegate.imageDownloader.download(storeFrontUrl, viewHolder.promoPicIV, (int) StoreDetailFragment.this.getResources().getDimension(R.dimen.promo_picture),(int) StoreDetailFragment.this.getResources().getDimension(R.dimen.promo_picture));
				viewHolder.promoPicIV.setBackgroundColor(StoreDetailFragment.this.getResources().getColor(R.color.white));
			}else{
				// Without an image path the default drawable is set, replacing any picture a
				// recycled row was showing.
				viewHolder.promoPicIV.setImageResource(R.drawable.img_default);
			}

			return v;
		}

		@Override
		public int getCount() {
			return mPromoList.size();
		}

		class ViewHolder {
			TextView promo_name;
			TextView promo_date;
			ImageView favoriteIcon;
			ImageView promoPicIV;
		}
	}
	/////Cell for Job List========================================================================================
	
	public class JobListAdapter extends ArrayAdapter<Integer> {
		/**
		 * Same single shared holder field as the promotion adapter, overwritten on each bind.
		 */
		private ViewHolder viewHolder = null;
		private ArrayList<Integer> mJobList;

		public JobListAdapter(Context context, int updateItemLayoutId, ArrayList<Integer> items) {
			super(context, updateItemLayoutId, items);
			this.mJobList = items;
		}

		/**
		 * Job rows reuse the promotion cell layout; the picture frame is hidden on every bind,
		 * including recycled rows, since jobs carry no image here.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = convertView;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.promo_child_list_cell, parent, false);
				viewHolder.promo_name = (TextView) v.findViewById(R.id.promo_name);
				viewHolder.promo_date = (TextView) v.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
				viewHolder.promoPicFL = (FrameLayout) v.findViewById(R.id.promoPicFL);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.promoPicFL.setVisibility(View.GONE);
			
			final int jobID = mJobList.get(position);
			
			// Name and dates come from the job manager's map by job id, formatted the same way as
			// promotion dates.
			viewHolder.promo_name.setText(mAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("name").toString());
			long startDate=(Long)mAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("start_date_in_long");
			long endDate=(Long)mAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("end_date_in_long");
			String startDateInFormat=DateFormat.format("MMMM dd", startDate).toString();
			String endDateInFormat=DateFormat.format("MMMM dd", endDate).toString();
			viewHolder.promo_date.setText(startDateInFormat+" - "+endDateInFormat);
			// The check uses the "favourite_job_id" key, but mFavStoreList may hold whatever list
			// was last loaded by any favourite click.
			if (Utility.isFavStore(getActivity(), mFavStoreList, jobID, "favourite_job_id")) {
				viewHolder.favoriteIcon.setSelected(true);
			} else {
				viewHolder.favoriteIcon.setSelected(false);
			}
			viewHolder.favoriteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.recordFavouriteWithCategory(mAppDelegate, "Job", mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name")+" - "+mAppDelegate.mDataManager.mJobManager.getString(jobID, "name"),  jobID, getActivity(), "favourite_job_id");
					Utility.saveFavouriteToSharedPreferences(getActivity(), "favourite_job_id", jobID, R.color.goldYorkdale, true);
					// Reloads under the job key and rebinds the job rows so their icons match the
					// saved state.
					mFavStoreList = Utility.loadFavouriteFromSharedPreferences(getActivity(), "favourite_job_id", 0);
					mJobListAdapter.notifyDataSetChanged();
				}
			});

			return v;
		}

		@Override
		public int getCount() {
			return mJobList.size();
		}

		class ViewHolder {
			TextView promo_name;
			TextView promo_date;
			ImageView favoriteIcon;
			FrameLayout promoPicFL;
		}
	}
}
