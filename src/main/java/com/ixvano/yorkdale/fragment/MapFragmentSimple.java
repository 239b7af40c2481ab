/*
 * Shows the mall map image in an ImageView wrapped by a PhotoViewAttacher and overlays store pins
 * as Button views in pinContainer, with each pin's map coordinates recorded in mPins before
 * mAttacher.update() is called. onCreate computes the pin sizes, onCreateView loads the map image
 * scaled to the device texture limit and wires up the attacher, and onResume adds a pin for the
 * store id held by the AppDelegate. Store data is copied from the DataManager's store manager into
 * mStores on first use. A shake clears all pins after confirmation, and tearing down the view
 * resets the delegate's store id unless the user expanded to the full map.
 */
package com.ixvano.yorkdale.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.mallmanager.PropertyManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.Constants;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPageTabListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.PinDetail;

public class MapFragmentSimple extends Fragment {

	/**
	 * Handles zoom and pan of the map image and the pins listed in mPins; it is created in
	 * onCreateView, so methods that use it must run after the view exists.
	 */
	public PhotoViewAttacher mAttacher;

	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";

	private ImageView mImageView;
	private TextView mCurrMatrixTv;
	private Toast mCurrentToast;


	Drawable sqOneDrawable;    
	Bitmap sqOneBitmap;
	Vibrator vibrator;    


	View mMapView;

	RelativeLayout pinContainer;
	RelativeLayout relative;

	int mStorePinHeight;
	int mLegendPinWidth;
	AppDelegate mAppDelegate;
 	/**
 	 * Id of the store whose pin is shown; 0 means no store pin has been added yet.
 	 */
 	int mStoreID;
	RelativeLayout storeHeaderRL;
	LinearLayout storeHeaderSearchRL;

	ImageButton expandMapIB;
	/**
	 * Set when the expand button opens the full map, so that onDestroyView keeps the selected
	 * store id.
	 */
	boolean mapExpanded   = false;
	/**
	 * Sort mode compared against ALL_STORES in createListView; it is set in onCreateView and must
	 * be set before createListView runs.
	 */
	private String mSortList;

	/**
	 * Copy of the store manager's stores keyed by store id, each entry a map of fields such as
	 * name, x_coordinate and z_coordinate; null until createListView finds data.
	 */
	private HashMap<Integer, HashMap<String, Object>> mStores;
	/**
	 * Passed to the PhotoViewAttacher constructor and appended to before calling
	 * mAttacher.update().
	 */
	public ArrayList<PinDetail> mPins;
	private ArrayList<Integer> mStoreIDList;
	public boolean mIsRunning = false;	

	private String ALL_STORES = "all_stores";
	private String SEARCH = "search";




	public static MapFragmentSimple getInstance() {
		MapFragmentSimple fragment = new MapFragmentSimple();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		mAppDelegate.mMapFragmentSimple = this;

		mStorePinHeight = Utility.dpToPx(getActivity(), Constants.MAP_STORE_PIN_HEIGHT);
		// The legend pin width is 58% of the store pin height: a 100 px pin gives 100 / (100/58) =
		// 58 px.
		mLegendPinWidth = (int) (mStorePinHeight /(100.0/58.0));
	}

	@Override
	public void onResume() {
			super.onResume();
			mIsRunning = true;

			// Adds a pin only when none has been placed yet and the delegate holds a different,
			// non-zero store id, so repeated resumes do not stack duplicate pins.
			if (mStoreID == 0 && mStoreID != mAppDelegate.getStoreId())
			{
				mStoreID = mAppDelegate.getStoreId();
				addStorePin(mStoreID, true);
			}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = inflater.inflate(R.layout.map_simple, container, false);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		expandMapIB = (ImageButton) mMapView.findViewById(R.id.expandMapIB);
		expandMapIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marked before switching fragments so the later onDestroyView keeps the store id.
				mapExpanded = true;
				mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.menu_map));
				// Logs the expansion as a Store event with the store's name and id.
				mAppDelegate.mDataManager.recordEventWithCategory("Store",
						"Map", 
						mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"), 
						mStoreID);
			}
		});
		relative = (RelativeLayout) mMapView.findViewById(R.id.relative);
		pinContainer = (RelativeLayout) mMapView.findViewById(R.id.pin_container);
		mPins = new ArrayList<PhotoViewAttacher.PinDetail>();
		mImageView = (ImageView) mMapView.findViewById(R.id.iv_photo);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types

		// A zero width or height means there is no usable map size, so the error text is shown
		// instead of loading an image.
		if ((int)PropertyManager.getInstance().getMapWidth(2432.0F) != 0 && (int)PropertyManager.getInstance().getMapHeight(2351.0F) != 0)
		{
			// A blank bitmap at the map's full size serves as placeholder and error image, so the
			// view keeps the map dimensions while loading or after a failure.
			Bitmap bmp = Bitmap.createBitmap((int)PropertyManager.getInstance().getMapWidth(2432.0F), (int)PropertyManager.getInstance().getMapHeight(2351.0F), conf); // this creates a MUTABLE bitmap
			Drawable placeHolderDrawable = new BitmapDrawable(getResources(), bmp); 

			float mapRatio = PropertyManager.getInstance().getMapWidth(2432.0F) / PropertyManager.getInstance().getMapHeight(2351.0F);
			int maxTextureSize = Util.getMaxTextureSize();

			float originalMapWidth = PropertyManager.getInstance().getMapWidth(2432.0F);
			float originalMapHeight = PropertyManager.getInstance().getMapHeight(2351.0F);

			// Scales down only when either side exceeds the GPU texture limit; the longer side is
			// clamped to the limit and the other side follows the ratio. Example: a 4000x3000 map
			// with a 2048 limit gives mapWidth 2048 and mapHeight 2048 / (4000/3000) = 1536.
			if (maxTextureSize < originalMapWidth || maxTextureSize < originalMapHeight)
			{
				int mapWidth;
				int mapHeight;

				if (originalMapHeight >= originalMapWidth)
				{
					mapHeight = maxTextureSize;
					mapWidth = (int) (mapHeight * mapRatio);
					
				}
				else
				{
					mapWidth = maxTextureSize;
					mapHeight = (int) (mapWidth / mapRatio);
				}
				
				//The resize provided would maintain ratio
				Picasso.with(getActivity()).load(new File(Constants.PATH_MAP)).placeholder(placeHolderDrawable).resize(mapWidth, mapHeight).error(placeHolderDrawable).into(mImageView, new Callback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						// Only the resized path shows the error text on a failed load; the
						// unresized load below falls back to the placeholder without it.
						TextView tv_map_error = (TextView) mMapView.findViewById(R.id.tv_map_error);
						tv_map_error.setVisibility(View.VISIBLE);
					}
				});				
			}
			else
				Picasso.with(getActivity()).load(new File(Constants.PATH_MAP)).error(placeHolderDrawable).into(mImageView);
		}
		else
		{
			// Show error that the map image has not been detected.
			TextView tv_map_error = (TextView) mMapView.findViewById(R.id.tv_map_error);
			tv_map_error.setVisibility(View.VISIBLE);
		}

		// The attacher wraps the image view together with the shared, still empty mPins list, and
		// the matrix and tap listeners are attached right after.
		mAttacher = new PhotoViewAttacher(mImageView, mPins, 2432.0F, 2351.0F, true);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mAttacher.setOnViewTapListener(new ViewTabListener());
		mAttacher.setOnPageTabListener(new PageTabListener());

		mSortList = ALL_STORES;

		return mMapView;
	}

	/**
	 * Adds a pin with a caller-supplied image and size at map coordinates x,y. The view is built
	 * on the calling thread but attached through runOnUiThread, so if this is called off the UI
	 * thread the pin appears in mPins only after the posted runnable runs.
	 */
	public void addPin(final int storeID, final int pinImage, int x, int y, int leftEdgeToTipWidth, final int pinWidth, final int pinHeight, boolean isWhereAmIPin){   
		final PinDetail pinTemp = mAttacher.new PinDetail();
		final Button ivTemp = new Button(getActivity());
		ivTemp.setBackgroundResource(pinImage);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Attaching the view, filling the PinDetail and calling update() in one runnable
				// keeps the pin list and the view hierarchy changing together on the UI thread.
				pinContainer.addView(ivTemp, new LinearLayout.LayoutParams(pinWidth, pinHeight));

				pinTemp.pinImage = ivTemp;
				pinTemp.storeName = "";
				pinTemp.xCoordinate = x;
				pinTemp.yCoordinate = y;
				pinTemp.pinHeight = pinHeight;
				pinTemp.isWhereAmIPin = isWhereAmIPin;
				mPins.add(pinTemp);
				mAttacher.update();
			}
		});
	}    

	/**
	 * Builds a labelled pin for one store from mStores and appends it to mPins; a storeID missing
	 * from mStores adds nothing, and the attacher is refreshed only when showPinsOnMap is true.
	 */
	private void addStorePin(final int storeID, boolean showPinsOnMap) {
		PinDetail pinTemp = mAttacher.new PinDetail();

		// Loads store data lazily on first use; createListView leaves mStores null if the store
		// manager has no data yet.
		if(mStores == null)
			createListView(false);
		
		if(mStores.containsKey(storeID)){
			final String storeName = (String) mStores.get(storeID).get("name");
			String storeLevel = "Level " + mStores.get(storeID).get("z_coordinate");

			int textWidth = storeName.length();
			int levelWidth = storeLevel.length();
			final Button ivTemp = new Button(getActivity());
			
			Animation myanim=AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			ivTemp.startAnimation(myanim);
			
			// Wrap-content width with the fixed pin height lets the pin grow with the store name;
			// the marquee settings below scroll text that still does not fit.
			pinContainer.addView(ivTemp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mStorePinHeight));
			ivTemp.setText(storeName);
			ivTemp.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			ivTemp.setMarqueeRepeatLimit(10);
			ivTemp.setTextColor(Color.WHITE);
			ivTemp.setSelected(true);
			ivTemp.setSingleLine();
			ivTemp.setGravity(Gravity.CENTER);
			ivTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.MAP_STORE_PIN_TEXT_SIZE);
			Typeface tf = Typeface.createFromAsset(ivTemp.getContext().getAssets(),  "fonts/perpetuaStd.otf" );
			ivTemp.setTypeface(tf);
			ivTemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
			
			int x = (Integer) mStores.get(storeID).get("x_coordinate");
			int y = (Integer) mStores.get(storeID).get("y_coordinate");
			ivTemp.setBackgroundResource(R.drawable.map_pin_smaller);
			
			// Stores with a y coordinate below this value use the flipped pin image, and their
			// PinDetail is marked flipped.
			if( y < 195.91667F) {
				ivTemp.setBackgroundResource(R.drawable.map_pin_smaller_flipped);
				pinTemp.flipped = true;
			}

			pinTemp.pinImage = ivTemp;
			pinTemp.storeName = storeName;
			pinTemp.xCoordinate = x;
			pinTemp.yCoordinate = y;
			pinTemp.pinHeight = mStorePinHeight;
			mPins.add(pinTemp);


			if(showPinsOnMap)
				mAttacher.update();
		}
	}


	public void createListView(boolean createListView) {
 		if(mAppDelegate.mDataManager.mStoreManager.mStores != null) {
			// Takes its own top-level copy of the store map; the id list is refreshed only in
			// ALL_STORES sort mode.
			mStores = new HashMap<Integer, HashMap<String, Object>>(mAppDelegate.mDataManager.mStoreManager.mStores);
			if(mSortList.equals(ALL_STORES))
				mStoreIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mStoreManager.mStoreIDList);



		}	
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	 

	private class MatrixChangeListener implements OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	private class PhotoTapListener implements OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;

			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}

		}
	}

	private class ViewTabListener implements OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {

		}
	}

	private class PageTabListener implements OnPageTabListener {

		@Override
		public void onPageTab(View view, float x, float y) {

			
		}
	}    
 

	/**
	 * With no pins this does nothing; otherwise it vibrates for one second and asks for
	 * confirmation before clearing.
	 */
	public void triggerShakeDetected(){ 
		if (mPins.size() > 0)
		{
			vibrator.vibrate(1000);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("WAIT!");
			builder.setMessage("Are you sure you want to remove all the pins from the map?");
			builder.setPositiveButton("Yes, sure", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clears both the pin records and their views so that the two stay consistent.
					mPins.clear();
					pinContainer.removeAllViews();
				}
			});
			builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {       
					// User cancelled the dialog       
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onDestroyView() {

		try
		{
			// Detaching the drawable's callback and clearing the image lets the map bitmap be
			// released with the view.
			Drawable drawable = mImageView.getDrawable();
			if(drawable != null)
				drawable.setCallback(null);
			mImageView.setImageDrawable(null);
			sqOneDrawable = null;
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
		// Unless the user expanded to the full map, the selected store is forgotten so the next
		// map view starts without a store pin.
		if (!mapExpanded)
		{
			mAppDelegate.setStoreId(0);
		}


		mIsRunning = false;
		// Releases the attacher's hold on the image view; a new one is created in the next
		// onCreateView.
		mAttacher.cleanup();
		super.onDestroyView();	
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
