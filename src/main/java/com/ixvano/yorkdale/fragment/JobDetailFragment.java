/*
 * Shows one job posting (store name, job name, start and end dates, description) in the promotion
 * detail layout, with share, back and favourite buttons. onCreateView registers the fragment with
 * the application object, takes the job ID from it, wires the buttons and then fills the text from
 * the job manager. The share and analytics calls reuse the names that this fill step stores in
 * fields. onResume records a screen view and a details event for the job.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;

import java.util.HashMap;

public class JobDetailFragment extends Fragment {
	View mParentView;
	TextView store_name, promo_name, promo_date, promo_description;
	ImageView iv_promo, iv_share, iv_back_to_store, iv_fav;
	AppDelegate mAppDelegate;
	int[] mFavStoreList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();

		// Registers this instance on the application object; the job ID read next decides which
		// job every later step shows.
		mAppDelegate.mJobDetailFragment = this;
		mJobID = mAppDelegate.getJobId();

		mParentView = inflater.inflate(
				R.layout.fragment_promo_detail_for_store, container, false);

		// Finding view by id
		store_name = (TextView) mParentView.findViewById(R.id.store_name);
		promo_name = (TextView) mParentView.findViewById(R.id.promo_name);
		promo_date = (TextView) mParentView.findViewById(R.id.promo_date);
		promo_description = (TextView) mParentView
				.findViewById(R.id.promo_description);
		iv_promo = (ImageView) mParentView.findViewById(R.id.iv_promo);
		iv_promo.setVisibility(View.GONE);
		iv_share = (ImageView) mParentView.findViewById(R.id.iv_share);
		iv_back_to_store = (ImageView) mParentView
				.findViewById(R.id.iv_back_to_store);
		iv_fav = (ImageView) mParentView.findViewById(R.id.iv_fav);

		// setting share button
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both names are set only by createStoreDetail, so sharing does nothing until that
				// step has found the job.
				if (null != mStoreName && null != mJobName) {
					String text = mJobDetail;

					String altUrl = mAppDelegate.mDataManager.mJobManager
							.getString(mJobID, "alt_url");
					String slug = mAppDelegate.mDataManager.mJobManager
							.getString(mJobID, "slug");
					String subject = "Check out this Job" + " at " + mStoreName;

					// The shared body is the job name, three line breaks, then the description.
					text = mJobName + "\n\n\n" + text;

					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(
							android.content.Intent.EXTRA_TEXT, text);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					getActivity().startActivity(
							Intent.createChooser(sharingIntent, "Share via"));

					// google analytics
					mAppDelegate.mDataManager.recordEventWithCategory(
							"Job",
							"Share",
							mStoreName + " " + mJobName, mJobID);
				}
			}
		});

		// back to store detail
		iv_back_to_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAppDelegate.mMainActivity
						.changeFragmentByTag(getString(R.string.extra_fragment_store_detail));
			}
		});

		iv_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// saving favorite to sharedpreference
				Utility.saveFavouriteToSharedPreferences(
						getActivity(),
						"favourite_job_id",
						mJobID, R.color.goldYorkdale, true);
				Util.recordFavouriteWithCategory(
						mAppDelegate,
						"Job",
						mStoreName + " - " + mJobName,
						mJobID,
						getActivity(),
						"favourite_job_id");
				// Re-reads the stored favourites so the button's selected state matches what was
				// just saved.
				setStoreFavoriteImage();
			}
		});

		// Setting Details
		createStoreDetail();
		// Runs after createStoreDetail and uses the same job ID to set the button's initial
		// selected state.
		setStoreFavoriteImage();

		return mParentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAppDelegate.mDataManager.recordScreen("Job Details");
		// google analytics
		mAppDelegate.mDataManager.recordEventWithCategory(
				"Job",
				"Details",
				mStoreName + " - " + mJobName, mJobID);

	}

	private HashMap<String, Object> mStoreDetail;
	private int mJobID;

	/**
	 * Selects the favourite button when Utility reports the job ID stored under favourite_job_id,
	 * and clears it otherwise.
	 */
	public void setStoreFavoriteImage() {
		if (Utility.isFavStore(getActivity(), mFavStoreList, mJobID,
				"favourite_job_id")) {
			iv_fav.setSelected(true);
		} else {
			iv_fav.setSelected(false);
		}
	}

	String mStoreName = null;
	String mJobName = null;
	String mJobDetail = null;

	public void createStoreDetail() {
		// Nothing is filled when the job ID is absent from the job map, so the names stay null and
		// sharing stays inactive.
		if (mAppDelegate.mDataManager.mJobManager.mJobs
				.containsKey(mJobID)) {
			try {
				mStoreName = mAppDelegate.mDataManager.mJobManager
						.getStoreName(mJobID);

				mJobName = mAppDelegate.mDataManager.mJobManager
						.getString(mJobID, "name");
				store_name.setText(mStoreName);
				promo_name.setText(mJobName);

				// The casts to Long unbox into primitives, so a missing date throws; the catch
				// below then ends the fill early, keeping the names already set but leaving the
				// dates and description unset.
				long startDate = (Long) mAppDelegate.mDataManager.mJobManager.mJobs
						.get(mJobID).get("start_date_in_long");
				long endDate = (Long) mAppDelegate.mDataManager.mJobManager.mJobs
						.get(mJobID).get("end_date_in_long");
				// Dates appear as the full month and a two-digit day in capitals, e.g. STARTING
				// JANUARY 05 - ENDS FEBRUARY 10.
				String startDateFormat = DateFormat.format("MMMM dd", startDate)
						.toString().toUpperCase();
				String endDateFormat = DateFormat.format("MMMM dd", endDate)
						.toString().toUpperCase();
				promo_date.setText("STARTING " + startDateFormat + " - ENDS "
						+ endDateFormat);

				mJobDetail = mAppDelegate.mDataManager.mJobManager
						.getString(mJobID, "description");
				promo_description.setText(mJobDetail);

			} catch (Exception e) {
			}
		}
	}
}
