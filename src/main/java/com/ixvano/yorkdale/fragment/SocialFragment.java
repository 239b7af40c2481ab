/*
 * Shows up to five social feed posts on five stacked parallax pagers that share one adapter and
 * scroll together. setUpParallaxView gives each pager its own background and layer index, and the
 * topmost pager passes its touches to the other four. On resume the feed is either fetched on a
 * background thread, whose handler calls createSocialFeed on the main thread, or taken straight
 * from the data manager when it is already loaded. createSocialFeed then sets the adapter again so
 * every page is rebuilt with its post. Each page's content frame is recorded in per-page lists, so
 * selecting a page can animate it and dragging can clear its tint.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.ViewPagerParallaxForSocial;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialFragment extends Fragment {

    /**
     * Page last selected on the bottom pager. instantiateItem only animates the page whose
     * position matches it, and onResume resets it to 0 before rebuilding from loaded data.
     */
    public int mCurrentViewPage = 0;
    View mParentView;
    private static final int NUMBER_OF_PAGES = 5;
    AppDelegate mAppDelegate;
    /**
     * Prefix of each page view's tag, so page 3 gets the tag "position of the view3".
     */
    private final String KEY_POSITION = "position of the view";
    /**
     * When set, the selected page's frame gets a translucent gray background, which is cleared
     * again as soon as a drag starts.
     */
    private boolean mAddDarkTransparencyToBackground = false;
    private static final int MAX_PAGES = 5;

    /**
     * One list per page position, from One for page 0 to Five for page 4. Each list holds that
     * page's content frame from every layer, indexed by layer 0 to 4.
     */
    ArrayList<RelativeLayout> mViewsOne = new ArrayList<RelativeLayout>();
    ArrayList<RelativeLayout> mViewsTwo = new ArrayList<RelativeLayout>();
    ArrayList<RelativeLayout> mViewsThree = new ArrayList<RelativeLayout>();
    ArrayList<RelativeLayout> mViewsFour = new ArrayList<RelativeLayout>();
    ArrayList<RelativeLayout> mViewsFive = new ArrayList<RelativeLayout>();

    private MyAdapter mPagerAdapter;
    private Handler mSocialFeedHandler;
    /**
     * Feed entries indexed by page position, read by instantiateItem through the keys type, text,
     * created_time_in_format and link. It stays null until createSocialFeed runs.
     */
    public ArrayList<HashMap<String,Object>> mSocialLinkArrayList;
    /**
     * Progress layout of the most recently instantiated page; each call to instantiateItem
     * overwrites it.
     */
    private RelativeLayout pb;

    private com.ixvano.yorkdale.ViewPagerParallaxForSocial mPager;
    private com.ixvano.yorkdale.ViewPagerParallaxForSocial mPagerTwo;
    private com.ixvano.yorkdale.ViewPagerParallaxForSocial mPagerThree;
    private ViewPagerParallaxForSocial mPagerFour;
    private ViewPagerParallaxForSocial mPagerFive;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
        mAppDelegate.mSocialFragment = this;
        mParentView =  inflater.inflate(R.layout.activity_social, container, false);
        // Pagers are configured here only on first creation. onResume configures them again in
        // every case and replaces the adapter.
        if(mPagerAdapter == null){
            setUpParallaxView();
        }
        return mParentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Running setup again gives all five pagers a fresh adapter each time the fragment
        // resumes.
        setUpParallaxView();
        
        // Without loaded data, the feed is fetched asynchronously and createSocialFeed runs from
        // the handler. With loaded data, the pages are rebuilt at once, starting from page 0.
        if(!mAppDelegate.mDataManager.mSocialDataLoaded){
            downloadSocialFeed();
        } else {
            mCurrentViewPage = 0;
            createSocialFeed();
        }
        
        mAppDelegate.mDataManager
                .recordScreen("Home");
        mAppDelegate.mDataManager
                .recordScreen("Social River");
    }

    public void setUpParallaxView(){
        mPagerAdapter = new MyAdapter();
        mPager = (com.ixvano.yorkdale.ViewPagerParallaxForSocial)mParentView.findViewById(R.id.pager);
        // setPosition gives each pager its layer index, 0 to 4, in the stack. All five share the
        // same page counts and the same adapter, so each page position exists once per layer.
        mPager.setPosition(0);
        mPager.set_max_pages(MAX_PAGES);
        mPager.setNumberOfPages(NUMBER_OF_PAGES);
        mPager.setBackgroundAssetBlurred(R.raw.img_home1_blurred);
        mPager.setBackgroundAsset(R.raw.img_home1);
        mPager.setAdapter(mPagerAdapter);

        mPagerTwo = (com.ixvano.yorkdale.ViewPagerParallaxForSocial)mParentView.findViewById(R.id.pager_two);
        mPagerTwo.setPosition(1);
        mPagerTwo.set_max_pages(MAX_PAGES);
        mPagerTwo.setNumberOfPages(NUMBER_OF_PAGES);
        mPagerTwo.setBackgroundAssetBlurred(R.raw.img_home2_blurred);
        mPagerTwo.setBackgroundAsset(R.raw.img_home2);
        mPagerTwo.setAdapter(mPagerAdapter);

        mPagerThree = (com.ixvano.yorkdale.ViewPagerParallaxForSocial)mParentView.findViewById(R.id.pager_three);
        mPagerThree.setPosition(2);
        mPagerThree.set_max_pages(MAX_PAGES);
        mPagerThree.setNumberOfPages(NUMBER_OF_PAGES);
        mPagerThree.setBackgroundAssetBlurred(R.raw.img_home3_blurred);
        mPagerThree.setBackgroundAsset(R.raw.img_home3);
        mPagerThree.setAdapter(mPagerAdapter);

        mPagerFour = (ViewPagerParallaxForSocial)mParentView.findViewById(R.id.pager_four);
        mPagerFour.setPosition(3);
        mPagerFour.set_max_pages(MAX_PAGES);
        mPagerFour.setNumberOfPages(NUMBER_OF_PAGES);
        mPagerFour.setBackgroundAssetBlurred(R.raw.img_home4_1080_blurred);
        mPagerFour.setBackgroundAsset(R.raw.img_home4_1080);
        mPagerFour.setAdapter(mPagerAdapter);

        mPagerFive = (ViewPagerParallaxForSocial)mParentView.findViewById(R.id.pager_five);
        mPagerFive.setPosition(4);
        mPagerFive.set_max_pages(MAX_PAGES);
        mPagerFive.setNumberOfPages(NUMBER_OF_PAGES);
        mPagerFive.setBackgroundAssetBlurred(R.raw.img_home5_1080_blurred);
        mPagerFive.setBackgroundAsset(R.raw.img_home5_1080);
        mPagerFive.setAdapter(mPagerAdapter);

        // The top pager receives the touches and passes them to the layers below so all scroll together
        mPagerFive.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPager != null)
                    mPager.onTouchEvent(event);
                if(mPagerTwo != null)
                    mPagerTwo.onTouchEvent(event);
                if(mPagerThree != null)
                    mPagerThree.onTouchEvent(event);
                if(mPagerFour != null)
                    mPagerFour.onTouchEvent(event);
                // Returning false lets mPagerFive handle the event too, so the top layer scrolls
                // along with the four layers it drives.
                return false;
            }
        });

        // Only the bottom pager reports page changes. Because touches drive all layers together,
        // its position stands for the whole stack.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentViewPage = position;
                ArrayList<RelativeLayout> views = null;
                if(position == 0){
                    views = mViewsOne;
                } else if(position == 1){
                    views = mViewsTwo;
                } else if(position == 2){
                    views = mViewsThree;
                } else if(position == 3){
                    views = mViewsFour;
                } else if(position == 4){
                    views = mViewsFive;
                }

                // Takes the frame at index position in that page's list, which is the layer whose
                // index equals the page, and only once that many layers have registered a frame.
                // Selecting page 2 animates mViewsThree.get(2), the frame from mPagerThree.
                if(views.size() >= position+1){
                    RelativeLayout contents = views.get(position);
                    if(mAddDarkTransparencyToBackground){
                        contents.setBackgroundColor(getResources().getColor(R.color.translucent_heavyGray));
                    }
                    final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.social_news);
                    anim.reset();
                    contents.startAnimation(anim);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(mAddDarkTransparencyToBackground){
                    // A drag clears the tint on every recorded frame of every page; the next
                    // selection applies it again.
                    if(state == ViewPager.SCROLL_STATE_DRAGGING){
                        setBackgroundToTransparent(mViewsOne);
                        setBackgroundToTransparent(mViewsTwo);
                        setBackgroundToTransparent(mViewsThree);
                        setBackgroundToTransparent(mViewsFour);
                        setBackgroundToTransparent(mViewsFive);
                    }
                }
            }
        });
    }

    /**
     * Serves the same five page positions to all five layers. Each call to instantiateItem builds
     * a new page view for the given container.
     */
    public class MyAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private View mView = null;
        private Object mCurrentObject;

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)  {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a pager drop and rebuild every page when the adapter reports a
            // data change, instead of keeping its existing pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            mView = inflater.inflate(R.layout.social_page, container, false);
            final ImageView iv_arrow_left = (ImageView)mView.findViewById(R.id.iv_arrow_left);
            final ImageView iv_arrow_right = (ImageView)mView.findViewById(R.id.iv_arrow_right);

            // Edge pages hide the arrow that points past the ends: page 0 has no left arrow and
            // page 4 has no right arrow.
            if(position == 0){
                iv_arrow_left.setVisibility(View.INVISIBLE);
                iv_arrow_right.setVisibility(View.VISIBLE);
            } else if(position == 4){
                iv_arrow_right.setVisibility(View.INVISIBLE);
                iv_arrow_left.setVisibility(View.VISIBLE);
            } else {
                iv_arrow_right.setVisibility(View.VISIBLE);
                iv_arrow_left.setVisibility(View.VISIBLE);
            }

            ((ViewPager) container).addView(mView,0);
            mView.setTag(KEY_POSITION + position);
            final RelativeLayout contents = (RelativeLayout) mView.findViewById(R.id.backgroundFrame);
            final TextView tv_social_description = (TextView) mView.findViewById(R.id.tv_social_description);
            final TextView view = (TextView)mView.findViewById(R.id.tv_social_name);
            final TextView tv_social_date = (TextView) mView.findViewById(R.id.tv_social_date);
            final ImageView iv_share_btn = (ImageView) mView.findViewById(R.id.iv_share_btn);
            final LinearLayout ll_share = (LinearLayout)mView.findViewById(R.id.ll_share);
            // Each page starts with its progress layout shown and its share row hidden until a
            // feed entry is bound below.
            pb = (RelativeLayout)mView.findViewById(R.id.pb);
            pb.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.INVISIBLE);

            ArrayList<RelativeLayout> views = null;
            if(position == 0){
                views = mViewsOne;
            } else if(position == 1){
                views = mViewsTwo;
            } else if(position == 2){
                views = mViewsThree;
            } else if(position == 3){
                views = mViewsFour;
            } else if(position == 4){
                views = mViewsFive;
            }

            // Which parallax layer this page belongs to
            int index = 0;
            // The layer is found by which pager instance is the container; any other container
            // keeps index 0.
            if(container.equals(mPager)){
                index = 0;
            } else if(container.equals(mPagerTwo)){
                index = 1;
            } else if(container.equals(mPagerThree)){
                index = 2;
            } else if(container.equals(mPagerFour)){
                index = 3;
            } else if(container.equals(mPagerFive)){
                index = 4;
            }

            // Replaces the layer's slot when the list already reaches it, and appends otherwise.
            // An append lands on index size, which matches the layer only when the lower layers of
            // that page were instantiated first. For page 1 on mPagerThree with two frames
            // recorded, size 2 is not at least 3, so the frame is appended as index 2.
            if(views.size() >= index+1){
                views.set(index, contents);
            } else {
                views.add(contents);
            }

            // A page is filled only when the feed has an entry at its position. With three
            // entries, pages 3 and 4 keep showing the progress layout.
            if(mSocialLinkArrayList != null && mSocialLinkArrayList.size() > position &&
                    mSocialLinkArrayList.get(position) != null){
                pb.setVisibility(View.GONE);
                ll_share.setVisibility(View.VISIBLE);
                final HashMap<String,Object> socialFeedHM = mSocialLinkArrayList.get(position);
                final String networkName;
                    // Any type other than "facebook" is shown with the Twitter button and name.
                    if(socialFeedHM.get("type").toString().equals("facebook")){
                        iv_share_btn.setImageResource(R.drawable.button_facebook);
                        networkName = "Facebook";
                    } else {
                        iv_share_btn.setImageResource(R.drawable.button_twitter);
                        networkName = "Twitter";
                    }

                // The post text is parsed as HTML, so markup in the feed renders as styled spans.
                tv_social_description.setText(Html.fromHtml(socialFeedHM.get("text").toString()), TextView.BufferType.SPANNABLE);
                tv_social_date.setText(socialFeedHM.get("created_time_in_format").toString());

                // Shares the post's link as plain text through the system chooser, then records
                // the share under two event categories with the network name.
                ll_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareSubject = "Check out this News from Sample Mall";
                        String shareBody = socialFeedHM.get("link").toString();

                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                        getActivity().startActivity(Intent.createChooser(sharingIntent, "Share via"));

                        mAppDelegate.mDataManager.recordEventWithCategory("Social River", "Share",
                                networkName, 0);
                        mAppDelegate.mDataManager.recordEventWithCategory("Website", "Share",
                                networkName, 0);
                    }
                });
                // Only the page matching the last selected position is revealed and animated when
                // it is built. Other pages are left as inflated and are animated later through the
                // bottom pager's onPageSelected.
                if(mCurrentViewPage == position){
                    contents.setVisibility(View.VISIBLE);
                    if (mAddDarkTransparencyToBackground) {
                        contents.setBackgroundColor(getResources().getColor(R.color.translucent_heavyGray));
                    }
                    final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.social_news);
                    anim.reset();
                    contents.startAnimation(anim);
                }
            } else {
                pb.setVisibility(View.VISIBLE);
            }
            return mView;
        }

        @Override
        public void destroyItem(View container, int position, Object object)  {
            ((ViewPager)container).removeView((View)object);
        }

        /**
         * The adapter's own page-change callbacks are empty; selection is handled by the listener
         * set on mPager in setUpParallaxView.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }

    /**
     * Clears the background of each frame in the list. A missing color resource is printed and
     * ends the loop for that list.
     */
    public void setBackgroundToTransparent(ArrayList<RelativeLayout> views){
        try {
            for(int i=0; i<views.size(); i++){
                RelativeLayout contents = views.get(i);
                contents.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        } catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    public void downloadSocialFeed(){
        try{
            // The handler is created on the UI thread, so its messages, and the createSocialFeed
            // call they trigger, run on the main thread where the pagers can be changed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSocialFeedHandler = new Handler(){
                        public void handleMessage(Message msg) {
                            try{
                                if(msg.arg1 != 0){

                                }
                                // The feed is rebuilt for every message, whatever arg1 carries.
                                createSocialFeed();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        };
                    };

                    // The handler is assigned before this thread starts, so the data manager
                    // receives it already set. The manager gets the feed address, an offline file
                    // name and the handler, and is called off the main thread.
                    new Thread("createBlurBackground"){
                        @Override
                        public void run() {
                            mAppDelegate.mDataManager.initSocialLinkManagers("https://feeds.example/api/v2/site/social.json",
                                    "OfflineModeSocialFeed.txt",
                                    mSocialFeedHandler);
                        }
                    }.start();
                }
            });
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    public void createSocialFeed(){
        // A running splash screen is woken as soon as this method runs, whether or not the feed
        // list turns out empty.
        if(mAppDelegate.mSplashScreen != null && mAppDelegate.mSplashScreen.mIsRunning){
            mAppDelegate.mSplashScreen.notifySplashThread();
        }
        try {
            if(mAppDelegate.mDataManager.mSocialFeedManager != null && mAppDelegate.mDataManager.mSocialFeedManager.mSocialFeeds != null){
                mSocialLinkArrayList = mAppDelegate.mDataManager.mSocialFeedManager.mSocialFeeds;
                // Setting the same adapter again on all five pagers makes each one rebuild its
                // pages, now binding the entries just read. An empty list leaves the pages showing
                // their progress layouts.
                if(mSocialLinkArrayList.size() > 0){
                    mPager.setAdapter(mPagerAdapter);
                    mPagerTwo.setAdapter(mPagerAdapter);
                    mPagerThree.setAdapter(mPagerAdapter);
                    mPagerFour.setAdapter(mPagerAdapter);
                    mPagerFive.setAdapter(mPagerAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
