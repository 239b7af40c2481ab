/*
 * Shows a zoomable map image and places button pins over it for stores, for a "where am I" marker
 * and for groups of landmarks chosen from a legend grid. onCreateView wires the search box, store
 * list, legend grid and buttons, loads the map bitmap with Picasso and calls createMap, which
 * wraps the image in a PhotoViewAttacher built over the shared mPins list. Each pin-adding method
 * adds a Button to pinContainer and a matching PinDetail to mPins, then rebuilds the attacher so
 * the new pin is included. Store data is copied from the data manager into mStores and
 * mStoreIDList by createListView. Taps on the list are routed by mPinType, and a phone shake, once
 * confirmed in a dialog, clears every pin.
 */
package com.ixvano.yorkdale.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mallmanager.PropertyManager;
import com.ixvano.mfmall.utility.IndexableListView;
import com.ixvano.mfmall.utility.SensorEventListenerForMap;
import com.ixvano.mfmall.utility.ShakeDetectActivity;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.Constants;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.Util;
import com.ixvano.yorkdale.listAdapter.LegendGridAdapter;
import com.ixvano.yorkdale.tutorial.ChromeHelpPopup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MapFragment extends Fragment {

    /**
     * Pin sizes in pixels, computed once in onCreate: every pin shares mStorePinHeight, and the
     * two widths keep the aspect ratio of their pin images.
     */
    int mWhereAmIPinWidth, mLegendPinWidth, mStorePinHeight;

    ImageButton legendIB, whereAmIIB, infoIB, cancelSearchIB, tabMenu;

    public LinearLayout map_option_ll;
    RelativeLayout relative;

    public RelativeLayout listViewHeaderRL;
    public View mParentView;

    GridView mlegendGridView;
    AlphaInAnimationAdapter mLegendGridAlphaInAnimationAdapter;

    /**
     * Legend entries rebuilt by createLegendGridView each time the legend button is pressed; they
     * back the legend grid's adapter.
     */
    public ArrayList<MapLegendPin> mMapLegendPinAl;

    public StoreListAdapter mStoreListAdapter;
    AlphaInAnimationAdapter mStoreListAlphaInAnimationAdapter;
    IndexableListView mStoreListView;

    EditText et_search;
    String mSearchString;

    /**
     * The two values mSortList can take: ALL_STORES makes createListView copy the full id list,
     * SEARCH makes it filter by mSearchString.
     */
    private String ALL_STORES = "all_stores", SEARCH = "search";
    private String mSortList;

    RelativeLayout pinContainer;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;

    private Toast mCurrentToast;
    AppDelegate mAppDelegate;

    /**
     * Decides what a tap in the store list adds: WHERE_AM_I adds the location marker, anything
     * else adds a store pin. The search box's focus listener resets it to STORE, and a legend tap
     * sets it to LEGEND.
     */
    private pinType mPinType = pinType.STORE;

    /**
     * Copy of the store manager's map, keyed by store id; each inner map is read here for "name",
     * "id", "x_coordinate" and "y_coordinate". It stays null until createListView runs.
     */
    private HashMap<Integer, HashMap<String, Object>> mStores;
    /**
     * Store ids currently shown in the list, in display order; the list adapter reads this field
     * directly, so replacing it changes what the adapter shows.
     */
    private ArrayList<Integer> mStoreIDList;

    /**
     * Pins handed to every PhotoViewAttacher built in createMap. The add and remove methods keep
     * it aligned with the Button children of pinContainer.
     */
    public ArrayList<PhotoViewAttacher.PinDetail> mPins;

    int mStoreID;

    /**
     * Set in onResume and cleared in onDestroyView; triggerShakeDetected only acts while it is
     * true.
     */
    public boolean mIsRunning = false;
    private int miColumnWidth;

    private SensorManager mSensorManager;
    private ShakeDetectActivity mSensorListener;

    Vibrator vibrator;
    boolean waitingForShakeConfirmation = false;
    /**
     * Read by addPinOnResume to choose between re-adding a store pin and re-adding the location
     * marker.
     */
    boolean lastlyAddedPinWasWhereAmI = false;
    /**
     * Fixed number of legend grid columns, also used to split the screen width in
     * createLegendGridView and setColumnWidth.
     */
    int mNumbOfColumn = 3;
    int mMinBtnWidth = 180;

    float pictureButtonWidth;

    public static Fragment getInstance() {
        return new MapFragment();
    }

    /**
     * Closes whichever panel (store list or legend grid) is showing and brings back the option
     * bar. Returns true only if a panel was open, so a caller such as a back handler can tell
     * whether the press was used up here. The search box goes back to its compact weight-1 layout
     * with the plain hint.
     */
    public boolean checkIfPanelOpen() {
        boolean panelOpen = false;
        if (listViewHeaderRL.getVisibility() == View.VISIBLE || mlegendGridView.getVisibility() == View.VISIBLE) {
            // close the panel
            listViewHeaderRL.setVisibility(View.INVISIBLE);
            mlegendGridView.setVisibility(View.INVISIBLE);
            map_option_ll.setVisibility(View.VISIBLE);

            // Moving focus off the search box lets a later tap on it gain focus again, which
            // reopens the list through its focus listener.
            map_option_ll.requestFocus();

            et_search.setHint("Search");
            et_search.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, getActivity().getResources().getDimensionPixelOffset(R.dimen.edit_text_height), 1));
            et_search.setGravity(Gravity.CENTER);
            panelOpen = true;
        }
        return panelOpen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this fragment on the application object lets other code, including
        // triggerShakeDetected, reach the current map screen.
        mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
        mAppDelegate.mMapFragment = this;



        // shaking event implement
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeDetectActivity();
        // The shake listener is only created here; it receives accelerometer events only between
        // the registerListener call in onResume and the unregister in onPause.
        mSensorListener.setOnShakeListener(new ShakeDetectActivity.OnShakeListener() {

            @Override
            public void onShake() {
                triggerShakeDetected();
            }
        });

        mStorePinHeight = Utility.dpToPx(this.getActivity(), Constants.MAP_STORE_PIN_HEIGHT);
        // Width is the pin height scaled by the image's original width/height ratio; for example a
        // 60 px height and a 0.5 ratio give a 30 px wide marker.
        mWhereAmIPinWidth = (int) (mStorePinHeight * (Constants.ORIGINAL_WHERE_AM_I_PIN_WIDTH / Constants.ORIGINAL_WHERE_AM_I_PIN_HEIGHT));
        mLegendPinWidth = (int) (mStorePinHeight * (Constants.ORIGINAL_LEGEND_PIN_WIDTH / Constants.ORIGINAL_LEGEND_PIN_HEIGHT));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Pan mode keeps the layout at full size when the keyboard opens, so the map and pins are
        // not squeezed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mParentView = inflater.inflate(R.layout.map, container, false);

        map_option_ll = (LinearLayout) mParentView.findViewById(R.id.map_option_ll);
        // Keeps the option bar drawn above the map image and pins, which share the same parent
        // layout.
        map_option_ll.bringToFront();

        legendIB = (ImageButton) mParentView.findViewById(R.id.legendIB);

        // Opening the legend hides the option bar and store list and rebuilds the grid entries on
        // each press.
        legendIB.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                map_option_ll.setVisibility(View.INVISIBLE);
                listViewHeaderRL.setVisibility(View.INVISIBLE);
                mlegendGridView.setVisibility(View.VISIBLE);
                mlegendGridView.bringToFront();
                createLegendGridView();
            }
        });

        // <------------------------storeListView------------------------->
        mStoreListView = (IndexableListView) mParentView.findViewById(R.id.storeListView);

        mStoreListView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over vertical drags so the list can scroll;
                // returning false leaves normal list handling, including item clicks, in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

        });
        mStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are Integer store ids because StoreListAdapter is built from
                // mStoreIDList.toArray().
                final int storeID = (Integer) mStoreListView.getItemAtPosition(position);
                // Hide the soft keypad on click of listView so that list's content will visible
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(whereAmIIB.getWindowToken(), 0);

                // The panel is closed before the pin is added so the map is visible when the new
                // pin appears.
                checkIfPanelOpen();
                if (mPinType.equals(pinType.WHERE_AM_I)) {
                    addWhereAmI(storeID);
                } else {
                    addStorePin(storeID, true);
                }
                // Resets the sort so the next list build shows all stores rather than the last
                // search result.
                mSortList = ALL_STORES;

                // Records an analytics event with the tapped store's name and id.
                mAppDelegate.mDataManager.recordEventWithCategory("Store", "Map", mAppDelegate.mDataManager.mStoreManager.getString(storeID, "name"), storeID);
            }
        });
        // <----------------------END storeListView------------------------->

        // <--------------------------------legendGridView--------------------------------->
        mlegendGridView = (GridView) mParentView.findViewById(R.id.legendGridView);
        mlegendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAppDelegate.mDataManager.recordScreen("Map Landmark List");
                // Marks the pin type so the next list tap is not treated as a location pick.
                mPinType = pinType.LEGEND;

                // Hide the soft keypad on click of GridView so that GridView's content will visible
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                checkIfPanelOpen();
                // The item comes from the animation adapter, which wraps LegendGridAdapter and its
                // mMapLegendPinAl entries.
                MapLegendPin mapLegendPin = (MapLegendPin) mLegendGridAlphaInAnimationAdapter.getItem(position);
                addLegendPins(mapLegendPin);
            }
        });
        // <------------------------END legendGridView--------------------->

        whereAmIIB = (ImageButton) mParentView.findViewById(R.id.whereAmIIB);
        whereAmIIB.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Focus is requested first because the focus listener resets mPinType to STORE;
                // setting WHERE_AM_I afterwards keeps the location mode.
                et_search.requestFocus();
                mPinType = pinType.WHERE_AM_I;
                et_search.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelOffset(R.dimen.edit_text_height)));
                et_search.setGravity(Gravity.CENTER);
                et_search.setHint("Select store near your location");

                // Rebuilds the list adapter with the current mSortList so the full or filtered
                // store list is shown for picking a nearby store.
                createListView(true);
                listViewHeaderRL.setVisibility(View.VISIBLE);
            }
        });

        infoIB = (ImageButton) mParentView.findViewById(R.id.infoIB);
        infoIB.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Shows three tooltips at once, over the search box, the location button and the
                // legend button.
                final ChromeHelpPopup toolTipSearch = new ChromeHelpPopup(getActivity(), "Search our\nstore directory");
                toolTipSearch.show(mParentView.findViewById(R.id.et_search), false);

                final ChromeHelpPopup toolTipWhereAmI = new ChromeHelpPopup(getActivity(), "Find where you are");
                toolTipWhereAmI.show(mParentView.findViewById(R.id.whereAmIIB), true);

                final ChromeHelpPopup toolTipLegend = new ChromeHelpPopup(getActivity(), "Legend");
                toolTipLegend.show(mParentView.findViewById(R.id.legendIB), false);

                // Dismissing the legend tooltip also dismisses the other two, so they close
                // together.
                toolTipLegend.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        toolTipWhereAmI.dismiss();
                        toolTipSearch.dismiss();

                    }
                });
            }
        });

        et_search = (EditText) mParentView.findViewById(R.id.et_search);
        et_search.setHint("Search");
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus matters: it switches to store mode, widens the search box,
                // rebuilds the list and forces the keyboard open.
                if (hasFocus) {
                    mPinType = pinType.STORE;
                    et_search.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelOffset(R.dimen.edit_text_height)));
                    et_search.setGravity(Gravity.CENTER);
                    createListView(true);
                    listViewHeaderRL.setVisibility(View.VISIBLE);
                    // by default keyboard should be open when tapping to
                    // search box
                    et_search.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });


        et_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every text change rebuilds the adapter. An empty box shows all stores, and any text
            // such as "ab" switches to SEARCH filtering.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchString = s.toString();

                if (mSearchString.equals("")) {
                    mSortList = ALL_STORES;
                    createListView(true);
                } else {
                    mSortList = SEARCH;
                    createListView(true);
                }
            }
        });

        // The listeners above read this field only when they run, after onCreateView has assigned
        // it.
        listViewHeaderRL = (RelativeLayout) mParentView.findViewById(R.id.listViewHeaderRL);

        pinContainer = (RelativeLayout) mParentView.findViewById(R.id.pin_container);
        // A fresh pin list for each new view, so pins from an earlier view are not carried into
        // this one.
        mPins = new ArrayList<PhotoViewAttacher.PinDetail>();
        mImageView = (ImageView) mParentView.findViewById(R.id.iv_photo);


        // Get the photo by load it from sdcard
        mImageView = (ImageView) mParentView.findViewById(R.id.iv_photo);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // If the map width or height truncates to 0, no attacher is created and only the error
        // text is shown; onDestroyView checks for that null attacher.
        if ((int) PropertyManager.getInstance().getMapWidth(2432.0F) != 0 && (int) PropertyManager.getInstance().getMapHeight(2351.0F) != 0) {
            // A blank bitmap of the map's size serves as placeholder and error image, so layout
            // has the right proportions before the file loads.
            Bitmap bmp = Bitmap.createBitmap((int) PropertyManager.getInstance().getMapWidth(2432.0F), (int) PropertyManager.getInstance().getMapHeight(2351.0F), conf);
            Drawable placeHolderDrawable = new BitmapDrawable(getResources(), bmp);

            float mapRatio = PropertyManager.getInstance().getMapWidth(2432.0F) / PropertyManager.getInstance().getMapHeight(2351.0F);
            int maxTextureSize = Util.getMaxTextureSize();
            float originalMapWidth = PropertyManager.getInstance().getMapWidth(2432.0F);
            float originalMapHeight = PropertyManager.getInstance().getMapHeight(2351.0F);

            // When either side exceeds the largest GPU texture, the longer side is set to that
            // limit and the other follows the ratio. For a 4000 x 3000 map and a 2048 limit: ratio
            // 1.333, width 2048, height 2048 / 1.333 = 1536.
            if (maxTextureSize < originalMapWidth || maxTextureSize < originalMapHeight) {
                int mapWidth;
                int mapHeight;
                if (originalMapHeight >= originalMapWidth) {
                    mapHeight = maxTextureSize;
                    mapWidth = (int) (mapHeight * mapRatio);
                } else {
                    mapWidth = maxTextureSize;
                    mapHeight = (int) (mapWidth / mapRatio);
                }

                Picasso.with(getActivity()).load(new File(Constants.PATH_MAP)).placeholder(placeHolderDrawable).resize(mapWidth, mapHeight).error(placeHolderDrawable).into(mImageView, new Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Shows the error text when the resized load fails.
                        mParentView.findViewById(R.id.tv_map_error).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // The map fits in one texture, so it loads at its own size; the blank bitmap
                // appears only on error here.
                Picasso.with(getActivity()).load(new File(Constants.PATH_MAP)).error(placeHolderDrawable).into(mImageView);
            }
            // The attacher is built right away, before the image finishes loading, so pins can be
            // added immediately.
            createMap(false);
        } else {
            mParentView.findViewById(R.id.tv_map_error).setVisibility(View.VISIBLE);
        }

        mSortList = ALL_STORES;

        relative = (RelativeLayout) mParentView.findViewById(R.id.relative);

        // Started on the container layout here; onResume and onPause forward to it.
        mSensorEventListenerForMap = new SensorEventListenerForMap(getActivity(), relative);
        mSensorEventListenerForMap.start();

        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAppDelegate.mDataManager.recordScreen("Map");
        mIsRunning = true;

        // Register with Shake Service
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        // Re-adds a pin for any store id left on the application object, such as when arriving
        // from a store detail screen.
        addPinOnResume();

        mSensorEventListenerForMap.onResume();
    }

    /**
     * Builds a new attacher over the image and the shared mPins list, passing the same map
     * dimensions used during loading. The add methods call it after changing mPins so the new
     * attacher includes their pins; the resize flag is passed through as given.
     */
    public void createMap(boolean resize) {
        mAttacher = new PhotoViewAttacher(mImageView, mPins, 2432.0F, 2351.0F, resize);
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnViewTapListener(new ViewTabListener());
        mAttacher.setOnPageTabListener(new PageTabListener());
    }

    public void addPinOnResume() {
        mStoreID = mAppDelegate.getStoreId();
        // A store id of 0 means no store was requested, so no pin is added.
        if (mStoreID != 0) {// if add pin is from store detail where map icon tap
            if (!lastlyAddedPinWasWhereAmI) {
                addStorePin(mStoreID, true);
            } else {
                addWhereAmI(mStoreID);
            }
        }
    }

    /**
     * Adds one Button pin sized pinWidth x pinHeight at map coordinates (x, y). Only
     * location-marker pins get a click listener, which opens the store detail for storeID; legend
     * pins are given storeID 0 and no listener. The PinDetail gets an empty store name, so
     * removeThisPinIfExists only matches it against an empty name.
     */
    public void addPin(final int storeID, int pinImage, int x, int y, int leftEdgeToTipWidth, int pinWidth, int pinHeight, boolean isWhereAmIPin) {
        PhotoViewAttacher.PinDetail pinTemp = mAttacher.new PinDetail();
        Button ivTemp = new Button(getActivity());
        if (isWhereAmIPin) {// if it is where am i pin i wan to attach click event to it
            ivTemp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAppDelegate.setStoreId(storeID);
                    mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_store_detail));
                }
            });
        }
        ivTemp.setBackgroundResource(pinImage);

        pinContainer.addView(ivTemp, new LinearLayout.LayoutParams(pinWidth, pinHeight));
        pinTemp.pinImage = ivTemp;
        pinTemp.storeName = "";
        pinTemp.xCoordinate = x;
        pinTemp.yCoordinate = y;
        pinTemp.pinHeight = pinHeight;
        pinTemp.isWhereAmIPin = isWhereAmIPin;
        mPins.add(pinTemp);
    }

    /**
     * Reads the store's coordinates from mStores, so mStores must already hold storeID.
     */
    private void addWhereAmI(int storeID) {
        int x = (Integer) mStores.get(storeID).get("x_coordinate");
        int y = (Integer) mStores.get(storeID).get("y_coordinate");
        int drawable = R.drawable.pin_whereami;

        if (mPins != null) {
            // At most one location marker is removed, the first found. Removing the child at the
            // same index relies on pinContainer's children being in the same order as mPins.
            for (int i = 0; i < mPins.size(); i++) {
                if (mPins.get(i).isWhereAmIPin) {
                    // remove the existing WHERE AM I pin
                    pinContainer.removeViewAt(i);
                    mPins.remove(i);
                    break;
                }
            }
        }

        addPin(storeID, drawable, x, y, 0, mWhereAmIPinWidth, mStorePinHeight, true);

        // Rebuilds the attacher so the new marker is placed on the map.
        createMap(true);
    }

    /**
     * Adds a labelled store pin whose width fits the store name. An existing pin with the same
     * name is removed first, so tapping the same store twice leaves one pin. Ids missing from
     * mStores add nothing.
     */
    private void addStorePin(final int storeID, boolean showPinsOnMap) {
        PhotoViewAttacher.PinDetail pinTemp = mAttacher.new PinDetail();
        if (mStores == null) {
            // Fills mStores and mStoreIDList without building a list adapter when the pin is
            // requested before the list has been shown.
            createListView(false);
        }

        if (mStores.containsKey(storeID)) {
            String storeName = (String) mStores.get(storeID).get("name");
            removeThisPinIfExists(storeName);
            Button ivTemp = Util.getDefaultMapPin(getActivity());

            pinContainer.addView(ivTemp, new LinearLayout.LayoutParams(Util.getMapPinLength(getActivity(), storeName), mStorePinHeight));
            Animation myanim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            ivTemp.startAnimation(myanim);
            ivTemp.setText(storeName);
            ivTemp.setTextColor(Color.WHITE);
            Typeface tf = Typeface.createFromAsset(ivTemp.getContext().getAssets(), "fonts/perpetuaStd.otf");
            ivTemp.setTypeface(tf);

            ivTemp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAppDelegate.setStoreId(storeID);
                    mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.extra_fragment_store_detail));
                }
            });

            // Background and text
            int x = (Integer) mStores.get(storeID).get("x_coordinate");
            int y = (Integer) mStores.get(storeID).get("y_coordinate");
            ivTemp.setBackgroundResource(R.drawable.map_pin_smaller);
            // Pins whose y coordinate is below this threshold use the flipped background and are
            // marked flipped in their PinDetail.
            if (y < 195.91667f) {
                ivTemp.setBackgroundResource(R.drawable.map_pin_smaller_flipped);
                pinTemp.flipped = true;
            }
            pinTemp.pinImage = ivTemp;
            pinTemp.storeName = storeName;
            pinTemp.xCoordinate = x;
            pinTemp.yCoordinate = y;
            pinTemp.pinHeight = mStorePinHeight;

            mPins.add(pinTemp);
            // Callers can add a pin without rebuilding the attacher by passing false.
            if (showPinsOnMap) {
                createMap(true);
            }
        }
    }

    /**
     * Removes every pin whose stored name equals storeName, from both the view container and
     * mPins, keeping the two aligned.
     */
    public void removeThisPinIfExists(String storeName) {
        for (int i = 0; i < mPins.size(); i++) {
            if (mPins.get(i).storeName.equals(storeName)) {
                pinContainer.removeView(mPins.get(i).pinImage);
                mPins.remove(i);
            }
        }
    }

    /**
     * One legend entry: tag is the landmark type passed to the landmark manager, legendTitle the
     * label shown, legendTile the grid image and legendPin the drawable used for the pins it
     * places.
     */
    public class MapLegendPin {
        public String tag;
        public String legendTitle;
        public int legendTile;
        public int legendPin;

        public MapLegendPin(String tag, String legendTitle, int legendTile, int legendPin) {
            super();
            this.tag = tag;
            this.legendTitle = legendTitle;
            this.legendTile = legendTile;
            this.legendPin = legendPin;
        }
    }

    /**
     * Places one pin for each landmark of the entry's type, at the landmark's stored coordinates,
     * then rebuilds the attacher once after all are added. If the manager returns null for the
     * tag, nothing is added.
     */
    public void addLegendPins(MapLegendPin mapLegendPin) {
        ArrayList<Integer> landMarkIDList = mAppDelegate.mDataManager.mLandMarkManager.getLandMarkIDWithThisLandMarkType(mapLegendPin.tag);
        if (landMarkIDList != null) {
            for (int i = 0; i < landMarkIDList.size(); i++) {
                int x = (Integer) mAppDelegate.mDataManager.mLandMarkManager.mLandMarks.get(landMarkIDList.get(i)).get("x_coordinate");
                int y = (Integer) mAppDelegate.mDataManager.mLandMarkManager.mLandMarks.get(landMarkIDList.get(i)).get("y_coordinate");
                addPin(0, mapLegendPin.legendPin, x, y, 0, mLegendPinWidth, mStorePinHeight, false);
            }
            createMap(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Copies the store data and picks the ids to show based on mSortList. When createListView is
     * true a new adapter chain is built and set on the list; otherwise only an existing adapter is
     * notified, which works because the adapter reads mStoreIDList directly. If the store manager
     * or its map is null, nothing changes.
     */
    public void createListView(boolean createListView) {

        if (mAppDelegate.mDataManager.mStoreManager != null && mAppDelegate.mDataManager.mStoreManager.mStores != null) {
            mStores = new HashMap<Integer, HashMap<String, Object>>(mAppDelegate.mDataManager.mStoreManager.mStores);
            if (mSortList.equals(ALL_STORES)) {
                mStoreIDList = new ArrayList<Integer>(mAppDelegate.mDataManager.mStoreManager.mStoreIDList);
            } else if (mSortList.equals(SEARCH)) {
                ArrayList<Integer> mStoreIDListNew = new ArrayList<Integer>();
                // Matching is case-insensitive substring on the name; for example the search "PP"
                // matches "Apple" because "apple" contains "pp". Results follow HashMap iteration
                // order, not the manager's list order.
                Iterator it = mStores.entrySet().iterator();
                while (it.hasNext()) {
                    HashMap.Entry<Integer, HashMap<String, Object>> pairs = (HashMap.Entry<Integer, HashMap<String, Object>>) it.next();
                    String storeName = (String) pairs.getValue().get("name");
                    int storeID = (Integer) pairs.getValue().get("id");
                    if (storeName.length() >= mSearchString.length()) {
                        if (storeName.toLowerCase().contains(mSearchString.toLowerCase())) {
                            mStoreIDListNew.add(storeID);
                        }
                    }
                }
                mStoreIDList.clear();
                mStoreIDList = new ArrayList<Integer>(mStoreIDListNew);
            }

            if (createListView) {
                // The store adapter is wrapped in a fade-in adapter, which gets the list view and
                // a section callback so fast scroll can jump by letter.
                mStoreListAdapter = new StoreListAdapter();
                mStoreListAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mStoreListAdapter);
                mStoreListAlphaInAnimationAdapter.setAbsListView(mStoreListView);
                mStoreListAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
                mStoreListView.setAdapter(mStoreListAlphaInAnimationAdapter);
                mStoreListView.setFastScrollEnabled(true);
            } else {
                if (mStoreListAlphaInAnimationAdapter != null) {
                    mStoreListAlphaInAnimationAdapter.notifyDataSetChanged();
                }
            }
            mAppDelegate.mDataManager.recordScreen("Map Store List");
        }
    }

    /**
     * Forwards section lookups to whichever StoreListAdapter the field holds when called.
     */
    private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback {

        @Override
        public int getPositionForSection(int section) {
            return mStoreListAdapter.getPositionForSection(section);
        }

        @Override
        public Object[] getSection() {
            return mStoreListAdapter.getSections();
        }
    }

    public class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
        private ViewHolder viewHolder = null;
        private AlphaInAnimationAdapter.SectionIndexerCallback mSectionIndexerCallback;
        /**
         * Section 0, '#', stands for names starting with a digit; sections 1 to 26 are the letters
         * A to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public StoreListAdapter() {
            super(getActivity(), R.layout.mapfragment_store_list_cell, mStoreIDList.toArray());
        }

        /**
         * Uses the view-holder pattern: a new cell is inflated only when there is no view to
         * recycle, and its TextView is cached in the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = convertView;
            if (v == null) {
                viewHolder = new ViewHolder();
                v = inflater.inflate(R.layout.mapfragment_store_list_cell, parent, false);
                viewHolder.storeName = (TextView) v.findViewById(R.id.store_name);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            int storeId = mStoreIDList.get(position);
            // The name is set only when the id is still present in mStores.
            if (mStores.containsKey(storeId)) {
                viewHolder.storeName.setText((CharSequence) mStores.get(storeId).get("name"));
            }
            return v;
        }

        @Override
        public int getCount() {
            return mStoreIDList.size();
        }

        public void setSectionIndexerCallback(AlphaInAnimationAdapter.SectionIndexerCallback sectionIndexerCallback) {
            mSectionIndexerCallback = sectionIndexerCallback;
        }

        /**
         * Finds the first list position whose store name starts with the section's character,
         * falling back to earlier sections when none match, and returns 0 if nothing matches.
         * Example: section 3 ('C') with no C names but a first B name at position 5 returns 5.
         * Section 0 tries the digits 0 to 9 at each position.
         */
        @Override
        public int getPositionForSection(int section) {
            String alpha = "";
            for (int i = section; i >= 0; i--) {
                for (int pos = 0; pos < getCount(); pos++) {
                    if (i == 0) {// assuming 0 is for digits
                        for (int digit = 0; digit <= 9; digit++) {
                            alpha = String.valueOf(digit);
                            int storeId = mStoreIDList.get(pos);
                            if (Utility.StringMatcher.match(String.valueOf(((CharSequence) mStores.get(storeId).get("name")).charAt(0)), alpha)) {
                                return pos;
                            }
                        }
                    } else {
                        alpha = String.valueOf(mSections.charAt(i));
                        int storeId = mStoreIDList.get(pos);
                        if (Utility.StringMatcher.match(String.valueOf(((CharSequence) mStores.get(storeId).get("name")).charAt(0)), alpha)) {
                            return pos;
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * Returns 27 one-character strings, one per character in mSections, used as fast-scroll
         * labels.
         */
        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        class ViewHolder {
            TextView storeName;
            ImageView favoriteIcon, promo_icon;
            TextView storeCategory;
        }
    }

    /**
     * Rebuilds the 14 legend entries and the grid adapter on each call. The tag, not the title,
     * selects which landmarks are pinned, so for example the "Double Stroller" tile queries the
     * "Taxi" landmark type.
     */
    public void createLegendGridView() {
        mMapLegendPinAl = new ArrayList<MapLegendPin>();

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Integer division of the screen width in pixels by the column count; 1080 / 3 gives 360.
        pictureButtonWidth = (display.getWidth() / mNumbOfColumn);

        mMapLegendPinAl.add(new MapLegendPin("Customer Service", "Customer Service", R.drawable.map_legend_info, R.drawable.map_legend_pin_info));
        mMapLegendPinAl.add(new MapLegendPin("Security", "Security", R.drawable.map_legend_security, R.drawable.map_legend_pin_security));
        mMapLegendPinAl.add(new MapLegendPin("Washroom", "Washroom", R.drawable.map_legend_washroom, R.drawable.map_legend_pin_washroom));
        mMapLegendPinAl.add(new MapLegendPin("Family Washroom", "Family Washroom", R.drawable.map_legend_familyroom, R.drawable.map_legend_pin_familywashroom));
        mMapLegendPinAl.add(new MapLegendPin("ATM", "ATM", R.drawable.map_legend_bank, R.drawable.map_legend_pin_bank));
        mMapLegendPinAl.add(new MapLegendPin("Escalator", "Escalator", R.drawable.map_legend_escalator, R.drawable.map_legend_pin_escalator));
        mMapLegendPinAl.add(new MapLegendPin("Elevator", "Elevator", R.drawable.map_legend_elevator, R.drawable.map_legend_pin_elevator));
        mMapLegendPinAl.add(new MapLegendPin("Stairs", "Stairs", R.drawable.map_legend_stairs, R.drawable.map_legend_pin_stairs));
        mMapLegendPinAl.add(new MapLegendPin("Phone", "Phone", R.drawable.map_legend_phone, R.drawable.map_legend_pin_phone));
        mMapLegendPinAl.add(new MapLegendPin("Stroller", "Stroller", R.drawable.map_legend_stroller, R.drawable.map_legend_pin_stroller));
        mMapLegendPinAl.add(new MapLegendPin("Taxi", "Double Stroller", R.drawable.map_legend_doublestroller, R.drawable.map_legend_pin_doublestroller));
        mMapLegendPinAl.add(new MapLegendPin("Parking", "Valet", R.drawable.map_legend_valet, R.drawable.map_legend_pin_valet));
        mMapLegendPinAl.add(new MapLegendPin("Guest Service", "Gift Card", R.drawable.map_legend_gc, R.drawable.map_legend_pin_gc));
        mMapLegendPinAl.add(new MapLegendPin("Baby", "Nursing", R.drawable.map_legend_nursing, R.drawable.map_legend_pin_nursing));

        // Must run before the adapter is built because it sets miColumnWidth, which the adapter
        // receives.
        setColumnWidth();

        mLegendGridAlphaInAnimationAdapter = new AlphaInAnimationAdapter(new LegendGridAdapter(getActivity(), mMapLegendPinAl, miColumnWidth));
        mLegendGridAlphaInAnimationAdapter.setAbsListView(mlegendGridView);
        mlegendGridView.setAdapter(mLegendGridAlphaInAnimationAdapter);
    }

    private void setColumnWidth() {
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        boolean isMobile = false;
        // Screen width in dp: 1080 px at density 3.0 gives 360.
        int deviceWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        // find whether device is mobile or on tablet
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            isMobile = true;
        }

        float mfNumColumn;
        if (isMobile) {
            mfNumColumn = deviceWidth / 100f;
        } else {
            mfNumColumn = deviceWidth / 150f;
        }
        // round off to next to full number
        int intpart = (int) mfNumColumn;
        float decpart = mfNumColumn - intpart;
        if (decpart > .7) {
            intpart++;
        }

        // The grid always gets mNumbOfColumn columns, and each column width is the dp width
        // divided by it; 360 / 3 gives 120.
        mlegendGridView.setNumColumns(mNumbOfColumn);
        miColumnWidth = deviceWidth / mNumbOfColumn;
    }

    private class ViewTabListener implements PhotoViewAttacher.OnViewTapListener {

        @Override
        public void onViewTap(View view, float x, float y) {

        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

            // Scales the tap coordinates reported by the attacher by 100.
            x = x * 100;

            y = y * 100;

            // Cancels any toast this fragment is holding, if there is one.
            if (mCurrentToast != null) {
                mCurrentToast.cancel();
            }

        }
    }

    // <------------------------- Shake Related Thing ------------------>//
    public void triggerShakeDetected() {
        if (mAppDelegate.mMapFragment != null && mAppDelegate.mMapFragment.mIsRunning) {
            // waitingForShakeConfirmation stops repeated shakes from stacking dialogs while one is
            // open. Both buttons and cancelling the dialog reset it. The method acts only while
            // this fragment is registered and running, and only when there are pins to clear.
            if (mPins.size() > 0 && !waitingForShakeConfirmation) {
                // A one-second vibration signals that the shake was detected before the
                // confirmation dialog appears.
                vibrator.vibrate(1000);
                waitingForShakeConfirmation = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("WAIT!");
                builder.setMessage("Are you sure you want to remove all the pins from the map?");
                builder.setPositiveButton("Yes, sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the pin list and the pin views together so the two stay aligned.
                        mPins.clear();
                        pinContainer.removeAllViews();
                        waitingForShakeConfirmation = false;
                    }
                });
                builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitingForShakeConfirmation = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        waitingForShakeConfirmation = false;
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
    private SensorEventListenerForMap mSensorEventListenerForMap;

    /**
     * STORE is the default; it is set again whenever the search box gains focus.
     */
    private enum pinType {
        STORE, WHERE_AM_I, LEGEND
    }

    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {

        }

    }

    private class PageTabListener implements PhotoViewAttacher.OnPageTabListener {

        @Override
        public void onPageTab(View view, float x, float y) {
        }

    }

    @Override
    public void onPause() {
        // UnRegister with Shake Service
        mSensorManager.unregisterListener(mSensorListener);

        mSensorEventListenerForMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing this stops triggerShakeDetected from opening dialogs once the view is gone.
        mIsRunning = false;
        // no attacher exists when the map could not be loaded
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies the same rule as the watcher attached in onCreateView: empty text lists all stores
     * and any other text filters by it, rebuilding the adapter either way.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mSearchString = s.toString();

            if (mSearchString.equals("")) {
                mSortList = ALL_STORES;
                createListView(true);
            } else {
                mSortList = SEARCH;
                createListView(true);
            }
        }
    }

}
