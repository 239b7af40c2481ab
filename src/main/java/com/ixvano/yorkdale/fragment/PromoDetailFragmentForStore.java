/*
 * Shows one promotion chosen through the shared application object. onCreateView reads the promo
 * id from AppDelegate, registers this fragment there, inflates the layout and wires the share,
 * back and favourite buttons. It then fills the views from the promotion manager's record for that
 * id. createStoreDetail sets mStoreName and mPromoName, which both the share handler and
 * onResume's analytics event read. The favourite icon's selected state is recomputed from stored
 * preferences after each toggle.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;
import com.ixvano.yorkdale.view.ZoomableImage;

import java.util.HashMap;

public class PromoDetailFragmentForStore extends Fragment {
	
	
	AppDelegate mAppDelegate;
	ImageView iv_back_to_store;
	/**
	 * Store Name
	 */
	TextView store_name;
	
	/**
	 * Promo Name
	 */
	TextView promo_name;
	
	/**
	 * promo_date
	 */
	TextView promo_date;
	
	/**
	 * promo_description
	 */
	TextView promo_description;
	
	/**
	 * iv_promo
	 */
	ImageView iv_promo;
	View mParentView;
	ImageView iv_share;
	ImageView iv_fav;
	/**
	 * Passed to Utility.isFavStore as is; nothing in this class assigns it.
	 */
	int mFavStoreList[];
	/**
	 * mPromoID
	 */
	private int mPromoID;
	
	
	/**
	 *  hashMap of store Details;
	 *  
	 */
	private HashMap<String, Object> mStoreDetail;
	/**
	 * Stays null when the promo id has no record, which keeps the share button inert.
	 */
	String mStoreName = null;
	String mPromoName = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The application context is cast to AppDelegate, so this fragment works only when that
		// application class is in use.
		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		mAppDelegate.mPromoDetailForStore = this;
		// Read once per view creation; a later change to the delegate's promo id shows only after
		// the view is rebuilt.
		mPromoID  = mAppDelegate.getPromoId();
		mParentView = inflater.inflate(R.layout.fragment_promo_detail_for_store, container, false);
		store_name=(TextView) mParentView.findViewById(R.id.store_name);
		promo_name=(TextView) mParentView.findViewById(R.id.promo_name);
		promo_date=(TextView) mParentView.findViewById(R.id.promo_date);
		promo_description=(TextView) mParentView.findViewById(R.id.promo_description);
		iv_promo=(ImageView) mParentView.findViewById(R.id.iv_promo);
		iv_share=(ImageView) mParentView.findViewById(R.id.iv_share);
		iv_back_to_store=(ImageView) mParentView.findViewById(R.id.iv_back_to_store);
		iv_fav=(ImageView) mParentView.findViewById(R.id.iv_fav);
		
		iv_share.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both names come from createStoreDetail; if it skipped or threw before setting
                // them, the click is ignored.
                if(mStoreName != null && mPromoName != null) {
                    String shareBody;
                    shareBody = "http://mall.example";

                    String promoShareUrl = mAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "alt_url");
                    String shareSlug = mAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "slug");

                    // The literal text "null" is treated like a missing value. Example: alt_url
                    // "null" with slug "summer-sale" gives the base address plus
                    // "/promotions/summer-sale".
                    if (promoShareUrl != null && !promoShareUrl.equals("null") && !promoShareUrl.equals("")) {
                        shareBody = promoShareUrl;
                    } else {
                        shareBody += "/promotions/" + shareSlug;
                    }
                    String shareSubject = "Check out this Promotion at " + mStoreName;
                    // The promo name goes above the link, separated by blank lines, so the shared
                    // text reads as a title and then a URL.
                    shareBody = mPromoName + "\n\n\n" + shareBody;
                    
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                    getActivity().startActivity(Intent
                            .createChooser(sharingIntent, "Share via"));
                    
                    // Each share logs two events, under the Promotion and Website categories, with
                    // the same "store - promo" label.
                    mAppDelegate.mDataManager.recordEventWithCategory("Promotion", "Share", mStoreName + " - " + mPromoName, mPromoID);
                    mAppDelegate.mDataManager.recordEventWithCategory("Website", "Share", mStoreName + " - " + mPromoName, mPromoID);

                }
            }
    });
		
		
		
		iv_back_to_store.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mAppDelegate.mMainActivity.
				changeFragmentByTag(getString(R.string.extra_fragment_store_detail));
			}
		});
		iv_fav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
			// Util.recordFavouriteWithCategory runs before the preference write, and
			// setStoreFavoriteImage then reads the stored favourites again to update the icon.
			Util.recordFavouriteWithCategory(
					mAppDelegate, "Promotion",mStoreName+" - "+
					mAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "name")
					, mPromoID,getActivity(),"favourite_promo_id" );
			
			Utility.saveFavouriteToSharedPreferences(
					getActivity (),"favourite_promo_id", 
					mPromoID,R.color.goldYorkdale,true);
			setStoreFavoriteImage();
			
			}
		});
		createStoreDetail();
		setStoreFavoriteImage();
		return mParentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mAppDelegate.mDataManager.recordScreen("Promotion Details");
		// These names are null here only when createStoreDetail found no record for the id.
		mAppDelegate.mDataManager.recordEventWithCategory("Promotion", "Details", mStoreName + " - " + mPromoName, mPromoID);
	}
	public void setStoreFavoriteImage() {
		
		// The selected state drives the favourite icon's look and uses the same preference key as
		// the click handler.
		if (Utility.isFavStore(getActivity(), mFavStoreList, mPromoID,
				"favourite_promo_id")) {
			iv_fav.setSelected(true);
		} else {
			iv_fav.setSelected(false);
		}
	}
	
	public void createStoreDetail( ) {
		
		// If the id has no record, every view keeps its layout default and both names stay null.
		boolean containsKey = mAppDelegate.mDataManager.mPromotionManager.mPromotions
				.containsKey(mPromoID);
		try {
			if (containsKey) {

				mStoreName = mAppDelegate.mDataManager.mPromotionManager.getStoreName(mPromoID);
				mPromoName =mAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "name");

				store_name.setText(mStoreName);
				promo_name.setText(mPromoName);

				// The date fields are cast to Long. A missing or differently typed entry throws,
				// the catch below swallows it, and the image and description steps are skipped,
				// while the names already set are kept.
				long startDate=(Long) mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("start_date_in_long");
				long EndDate=(Long) mAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("end_date_in_long");
				
				// Example: a start date of 5 March formats as "MARCH 05", because "dd" pads to two
				// digits.
				String sDate = DateFormat.format("MMMM dd", startDate).toString().toUpperCase();
				String eDate = DateFormat.format("MMMM dd", EndDate).toString().toUpperCase();
				
				promo_date.setText("STARTING "+sDate+" - ENDS " + eDate);
				
				String promoImageUrl =mAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "promo_image_url");
				
				// The image path is appended to the fixed base address, so promo_image_url must be
				// a site-relative path.
				final String storeFrontUrl = "http://mall.example" + promoImageUrl;
				
				// A URL containing "missing" hides the image view instead of starting a download.
				if (storeFrontUrl != null && !storeFrontUrl.contains("missing")) {
					int displayWidth = Utility.getDisplayWidthInPx(getActivity());
					mAppDelegate.imageDownloader.download(storeFrontUrl, iv_promo, displayWidth, displayWidth);
				    
					// The tap listener is set only when an image is requested; it opens
					// ZoomableImage with the full URL.
					iv_promo.setOnClickListener(new OnClickListener() {
				      
				      @Override
				      public void onClick(View v) {
				        Intent promoImageIntent = new Intent(getActivity(), ZoomableImage.class);
				        promoImageIntent.putExtra("promo_image_url", storeFrontUrl );
				        promoImageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				        getActivity().startActivity(promoImageIntent);
				      }
				    });
				  } else {
				    iv_promo.setVisibility(View.GONE);
				  }

				promo_description.setText(mAppDelegate.mDataManager.mPromotionManager.getString(mPromoID,"description"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
