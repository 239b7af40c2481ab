/*
 * Shows dining promotions as list rows keyed by promotion id, reading name, dates, description,
 * image path, store name and share fields from the PromotionManager reached through the
 * AppDelegate. Each row downloads its promotion image at screen width and, when the image path is
 * usable, opens a ZoomableImage screen on tap. The share icon builds a plain-text send intent,
 * offers it through a chooser and then records two analytics events. A single ViewHolder field
 * carries the holder of the row being bound during each getView call.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.view.ZoomableImage;

import java.util.ArrayList;

public class PromoListAdapterForDining extends ArrayAdapter<Integer> {

	/**
	 * ViewHolder is used to efficiently display items in a ListView.
	 * 
	 * 
	 */
	class ViewHolder {
		TextView promo_date, promo_description, promo_name;
		ImageView iv_promo, iv_dining_promo_share;
	}

	AppDelegate mAppDelegate;

	private ViewHolder viewHolder = null;

	private Activity mActivity;

	private ArrayList<Integer> mIDList;

	/**
	 * Constructor, keeps the activity and the list of promotion ids.
	 * 
	 * @param act
	 *            the hosting activity
	 * @param idList
	 *            the promotion ids to show
	 */
	public PromoListAdapterForDining(Activity act, ArrayList<Integer> idList) {

		super(act, R.layout.list_promo_dining, idList);

		// The application context is cast to AppDelegate, so the hosting app's Application class
		// must be AppDelegate or construction throws.
		mAppDelegate = (AppDelegate) act.getApplicationContext();
		this.mActivity = act;
		mIDList = idList;
	}

	/**
	 * Returns the number of elements in the ArrayList.
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count comes from the kept id list, the same list the base adapter was given.
		return mIDList.size();
	}

	/**
	 * Returns the individual row of Promotions list view. Use since scrolling
	 * lists with view holders are more efficient.
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mActivity.getLayoutInflater();

		View v = convertView;

		if (v == null) {
			viewHolder = new ViewHolder();

			v = inflater.inflate(R.layout.list_promo_dining, parent, false);

			viewHolder.promo_name = (TextView) v.findViewById(R.id.promo_name);
			viewHolder.promo_date = (TextView) v.findViewById(R.id.promo_date);
			viewHolder.promo_description = (TextView) v
					.findViewById(R.id.promo_description);
			viewHolder.iv_promo = (ImageView) v.findViewById(R.id.iv_promo);
			viewHolder.iv_dining_promo_share = (ImageView) v
					.findViewById(R.id.iv_dining_promo_share);

			v.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) v.getTag();
		}

		
		// All lookups below are keyed by this id; it is final so the click listeners can capture
		// it.
		final int promoID = mIDList.get(position);
		
		final String storeName = mAppDelegate.mDataManager.mPromotionManager.getStoreName(promoID);
		final String promoName = mAppDelegate.mDataManager.mPromotionManager.getString(promoID, "name");
		viewHolder.promo_name.setText(promoName);
		// The promotion map must hold both dates as Long millisecond values; the cast and unboxing
		// throw if the entry is missing or of another type.
		long start_date_long = (Long) mAppDelegate.mDataManager.mPromotionManager.mPromotions
				.get(promoID).get("start_date_in_long");
		long end_date_long = (Long) mAppDelegate.mDataManager.mPromotionManager.mPromotions
				.get(promoID).get("end_date_in_long");
		// Formats to full month name and two-digit day, upper-cased; for example a start on the
		// 5th of March and an end on the 2nd of April give "STARTING MARCH 05 - ENDS APRIL 02".
		final String startDateInFormat = DateFormat.format("MMMM dd", start_date_long)
				.toString().toUpperCase();
		final String endDateInFormat = DateFormat.format("MMMM dd", end_date_long)
				.toString().toUpperCase();
		viewHolder.promo_date.setText("STARTING " + startDateInFormat + " - "
				+ "ENDS " + endDateInFormat);
		String promo_url = mAppDelegate.mDataManager.mPromotionManager
				.getString(promoID, "promo_image_url");
		// The stored image path is relative and is appended to the site's base address.
		final String storeFrontUrl = "http://promo-site.example" + promo_url;
		if (storeFrontUrl != null && !storeFrontUrl.contains("missing")) {
			// Screen width in pixels is passed as both the width and the height for the download.
			int screenWidth = Utility
					.getDisplayWidthInPx(mActivity);
			mAppDelegate.imageDownloader.download(storeFrontUrl,
					viewHolder.iv_promo, screenWidth, screenWidth);

			// The listener is set on every bind, so a recycled row opens the image of the
			// promotion it now shows.
			viewHolder.iv_promo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent promoImageIntent = new Intent(mActivity,
							ZoomableImage.class);
					promoImageIntent.putExtra("promo_image_url",
							storeFrontUrl);
					promoImageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					mActivity.startActivity(promoImageIntent);

				}
			});
		} else {
			// A recycled row drops the image and the zoom of the promotion it showed before; the
			// downloader clears the view for an image path containing "missing".
			mAppDelegate.imageDownloader.download(storeFrontUrl,
					viewHolder.iv_promo, 0, 0);
			viewHolder.iv_promo.setOnClickListener(null);
		}
		viewHolder.iv_dining_promo_share
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String shareBody = "http://promo-site.example";
						
						// Append with slug
						String promoShareUrl = mAppDelegate.mDataManager.mPromotionManager
								.getString(promoID, "alt_url");
						String shareSlug = mAppDelegate.mDataManager.mPromotionManager
								.getString(promoID, "slug");								
						// The alternate URL wins unless it is null, the text "null" or empty;
						// otherwise the link is the base address plus "/promotions/" and the slug,
						// e.g. slug "spring-menu" gives the base followed by
						// "/promotions/spring-menu".
						if (promoShareUrl != null && !promoShareUrl.equals("null") && !promoShareUrl.equals(""))
							shareBody = promoShareUrl;
						else
							shareBody += "/promotions/" + shareSlug;

						String shareSubject = "Check out this Promotion at "
								+ storeName;
						// The shared text puts the promotion name first, then three line breaks,
						// then the link.
						shareBody = promoName + "\n\n\n" + shareBody;

						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, shareBody);
						sharingIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								shareSubject);
						mActivity.startActivity(Intent.createChooser(
								sharingIntent, "Share via"));

						// Both events carry the same "store - promotion" label and promotion id,
						// one under the Promotion category and one under Website.
						mAppDelegate.mDataManager.recordEventWithCategory(
								"Promotion",
								"Share",
								storeName
										+ " - "
										+ promoName,
								promoID);

						mAppDelegate.mDataManager.recordEventWithCategory(
								"Website",
								"Share",
								storeName
										+ " - "
										+ promoName,
								promoID);

					}
				});
		viewHolder.promo_description
				.setText(mAppDelegate.mDataManager.mPromotionManager.getString(
						promoID, "description"));

		return v;
	}

}
