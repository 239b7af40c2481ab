/*
 * Builds the detail screen for one dining store, picked by the store id that the AppDelegate holds
 * when the view is created. onCreateView inflates the layout and wires the map, call, menu,
 * promotion and share buttons to intents or to a fragment switch on the main activity. It then
 * calls createStoreDetail to fill in the name, promotion icon and front image from the store
 * manager's map. Last, it sets up a notification switch whose state is kept through Utility tag
 * calls. The fragment registers itself on the delegate, and onResume logs a screen view and a
 * store-details event each time the screen shows.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.mfmall.utility.ImageDownloader;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.PromotionDetailForDining;
import com.ixvano.yorkdale.R;

import de.ankri.views.Switch;

import java.util.HashMap;

public class DiningDetailFragment extends Fragment {

    ImageView iv_dining, iv_logo, iv_share, iv_promo, iv_map, iv_menu, iv_call;
    TextView tv_dining_name;
    AppDelegate mAppDelegate;
    /**
     * Copy of this store's entry from the store manager, made in createStoreDetail; it stays null
     * when the id is not in the store map.
     */
    private HashMap<String, Object> mStoreDetail;
    /**
     * Read once in onCreateView, and every listener and onResume use this value, so a later change
     * to the delegate's store id does not affect this view.
     */
    private int mStoreID;
    View mParentView;

    public ImageDownloader mImageDownloader = new ImageDownloader();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The delegate and store id must be set before the listeners and createStoreDetail, which
        // all read mStoreID.
        mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
        mAppDelegate.mDiningDetail = this;
        mStoreID = mAppDelegate.getStoreId();
        mParentView = inflater.inflate(R.layout.fragment_dine_detail, container, false);
        iv_dining = (ImageView) mParentView.findViewById(R.id.iv_dining);
        iv_logo = (ImageView) mParentView.findViewById(R.id.iv_logo);
        iv_share = (ImageView) mParentView.findViewById(R.id.iv_share);
        iv_promo = (ImageView) mParentView.findViewById(R.id.iv_promo);
        iv_map = (ImageView) mParentView.findViewById(R.id.iv_map);
        iv_menu = (ImageView) mParentView.findViewById(R.id.iv_menu);
        iv_call = (ImageView) mParentView.findViewById(R.id.iv_call);
        tv_dining_name = (TextView) mParentView.findViewById(R.id.tv_dining_name);

        iv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppDelegate.mMainActivity.changeFragmentByTag(getString(R.string.menu_map));
            }
        });

        iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is looked up at click time from the live store map, not from
                // mStoreDetail, and ACTION_DIAL only opens the dialer with it filled in.
                String number = (String) mAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("phone");
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + number));
                startActivity(callIntent);
            }
        });

        // With an empty menu path, the icon shows its selected image and gets no listener, so
        // tapping it does nothing; otherwise the path is appended to the server base address, e.g.
        // a path "/menus/a.pdf" opens that full address in a viewer.
        final String menu = mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "menu");
        if(menu.equals("")) {
            iv_menu.setImageResource(R.drawable.dineon3_menu_selected);
        } else {

            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://mall-server.example" + menu;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    // The analytics event is recorded after the viewer is started, using the store
                    // name as its label.
                    mAppDelegate.mDataManager.recordEventWithCategory("Store", "Menu", mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"), mStoreID);
                }
            });
        }

        iv_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PromotionDetailForDining.class));
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name");
                String sharingSubject = "Check out this store at Maple Grove Mall";
                // The shared body is the store name, a blank line, then the store's website value.
                String sharingBody = title + "\n\n" + mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "website");
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingBody );
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharingSubject);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                // One share records two events, under the Store and the Website categories.
                mAppDelegate.mDataManager.recordEventWithCategory("Store", "Share", title, mStoreID);
                mAppDelegate.mDataManager.recordEventWithCategory("Website", "Share", title, mStoreID);
            }
        });

        // Runs after the buttons are set up, so the promotion icon visibility it sets replaces the
        // layout's default.
        createStoreDetail();

        Switch promoSwitch = (Switch) mParentView.findViewById(R.id.promoSwitch);
        promoSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_thumb_yorkdale));
        // The same switch_height dimension is passed as both size arguments.
        promoSwitch.setSwitchSize((int)getResources().getDimension(R.dimen.switch_height), (int)getResources().getDimension(R.dimen.switch_height));
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-book.otf");
        promoSwitch.setTypeface(tf);

        // The initial checked state mirrors whether a STORE tag for this id is already saved.
        if(Utility.isTagSavedForParse(getActivity()  ,  "STORE" , mStoreID)){
            promoSwitch.setChecked(true);
        }
        else{
            promoSwitch.setChecked(false);
        }

        // The listener is attached after setChecked, so setting the initial state does not add or
        // remove a tag.
        promoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The branch follows the saved tag, not isChecked: with no saved tag it adds one,
                // otherwise it removes it, so each toggle flips the stored state.
                if(!Utility.isTagSavedForParse(getActivity()  ,  "STORE" , mStoreID)){
                    Utility.addTagForParse(getActivity() , "STORE" , mStoreID , R.color.goldYorkdale , R.layout.layout_toast , Gravity.CENTER , true , getString(R.string.message_notification_on) ,  getString(R.string.message_notification_off));
                }else{
                    Utility.removeTagForParse(getActivity()  ,  "STORE" , mStoreID ,  R.color.goldYorkdale , R.layout.layout_toast , Gravity.CENTER , true , getString(R.string.message_notification_off) , getString(R.string.message_notification_off));
                }

            }
        });

        return mParentView;
    }

    public void createStoreDetail(){
        // Does nothing when the id is absent from the store map, which leaves the name and images
        // as inflated.
        if(mAppDelegate.mDataManager.mStoreManager.mStores.containsKey(mStoreID)) {
        // Any exception while filling the views, such as a store with no name, is printed, and the
        // remaining steps are skipped.
        try {


            mStoreDetail = new HashMap<String, Object>(mAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID));
            tv_dining_name.setText(mStoreDetail.get("name").toString());


            //Detect promo
            if(mAppDelegate.mDataManager.mStoreManager.isPromoThere(mStoreID)) {
                iv_promo.setVisibility(View.VISIBLE);
            } else {
                iv_promo.setVisibility(View.INVISIBLE);
            }

            // The screen width in pixels is used as both target dimensions for the downloaded
            // image.
            int w = Utility.getDisplayWidthInPx(getActivity());

            // Built before the checks, so a null front URL gives a string ending in "null"; the
            // null test below still sends that case to the default image.
            String strFrontImgUrl = "http://mall-server.example" + mStoreDetail.get("store_front_url");

            // A store without a front image, or a URL containing "missing", gets the bundled
            // default image instead of a download.
            if (mStoreDetail.get("store_front_url") != null && !"".equals(mStoreDetail.get("store_front_url"))
                    && !strFrontImgUrl.contains("missing")) {
                mImageDownloader.download(strFrontImgUrl, iv_logo, w, w);

                // A white background sits behind the image while it downloads.
                iv_logo.setBackgroundColor(getResources().getColor(R.color.white));

            } else {

                iv_logo.setVisibility(View.VISIBLE);
                iv_logo.setImageResource(R.drawable.img_default);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both events are recorded on every resume, not only on the first display.
        mAppDelegate.mDataManager.recordScreen("Dining Details");
        mAppDelegate.mDataManager.recordEventWithCategory("Store", "Details", mAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"), mStoreID);
    }

}
