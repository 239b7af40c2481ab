/*
 * Lists the promotions of the store whose ID the application object holds, and records analytics
 * for them. onCreate registers the activity on the application object, reads the store ID and
 * calls createPromoList, which gets the store's promotion IDs, hands them to
 * PromoListAdapterForDining and records one event per promotion. onResume records a screen view.
 */
package com.ixvano.yorkdale;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ixvano.yorkdale.listAdapter.PromoListAdapterForDining;

import java.util.ArrayList;

public class PromotionDetailForDining extends Activity {
	AppDelegate mAppDelegate;
	private int mStoreID; // StoreID for the selected promotion
	private ArrayList<Integer> mPromoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppDelegate = ((AppDelegate) getApplicationContext());
		mAppDelegate.mPromoDetailForDining = this;
		setContentView(R.layout.activity_promotion_detail_for_dining);
		
		mStoreID = mAppDelegate.getStoreId();

		createPromoList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAppDelegate.mDataManager.recordScreen("Promotion Details");
	}

	public void createPromoList() {
		try {	
			if (mAppDelegate.mDataManager.mStoreManager == null
					|| mAppDelegate.mDataManager.mStoreManager.mStores == null)
				return;

			int[] promoListArray = mAppDelegate.mDataManager.mStoreManager.getIntArray(mStoreID, "promotions");

			// An empty promotion array leaves mPromoList as it was before this call.
			if (promoListArray.length > 0) {
				mPromoList = new ArrayList<Integer>();
				for (int i = 0; i < promoListArray.length; i++) {
					mPromoList.add(promoListArray[i]);
				}
			}

			PromoListAdapterForDining promotionListAdapter = new PromoListAdapterForDining(
					this, mPromoList);
			ListView promosList = (ListView) findViewById(R.id.lv_promo);
			promosList.setAdapter(promotionListAdapter);
			
			// Each promotion's event is labelled "store name - promotion name" and carries the
			// promotion ID; no event is recorded when the promotion manager is absent.
			for (int promotionId: promoListArray){
				if (mAppDelegate.mDataManager.mPromotionManager != null) {
	    			mAppDelegate.mDataManager.recordEventWithCategory("Promotion",
	    					"Details", 
	    					 mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name") + " - " + mAppDelegate.mDataManager.mPromotionManager.getString(promotionId, "name"), promotionId);
				}
			}

		} catch (Exception e) {
			// Any exception stops the remaining steps and is only printed.
			e.printStackTrace();
		}
	}
}
