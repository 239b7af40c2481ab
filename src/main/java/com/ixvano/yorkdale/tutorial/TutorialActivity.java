/*
 * Runs a five-page swipe tutorial on a parallax ViewPager. onCreate registers the activity with
 * the application delegate and hides an overlay image. Each onResume rebuilds the pager adapter
 * and binds the page indicator, which passes page events on to MyPageChangeListener. The adapter
 * inflates one layout per position, adds an asset GIF to the first and last pages, and records
 * each page view in mViewsList by position. The listener reads those views back to fade the
 * overlay while the user swipes off page 0, and to restart the animations of pages 1 to 3 when
 * they are selected.
 */
package com.ixvano.yorkdale.tutorial;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvano.mallmanager.FacebookTwitterManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.ViewPagerParallax;
import com.ixvano.yorkdale.view.GifDecoderView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TutorialActivity extends Activity {
	/**
	 * getCount reports this many pages, and instantiateItem has branches only for positions 0 to
	 * 4. A larger count would leave mView holding the previously inflated page.
	 */
	private static final int NUMBER_OF_PAGES = 5;
    private static final int MAX_PAGES = 5;
    private ImageView iv_android;
    private RelativeLayout pb;
	private Handler mSocialFeedHandler;
    
    AppDelegate mAppDelegate;
    
    private ViewPagerParallax mPager;
    private MyAdapter mPagerAdapter;

    public ArrayList<FacebookTwitterManager.FacebookTwitter> mSocialLinkArrayList;
    
    public int mCurrentViewPage = 0;
    
    private final String KEY_POSITION = "position of the view";
    
    ArrayList<RelativeLayout> mViewsOne = new ArrayList<RelativeLayout>();
    
    /**
     * Written only by instantiateItem and read only by onPageSelected. A slot stays null until
     * that page has been instantiated.
     */
    private ArrayList<View> mViewsList;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast requires the application object to be an AppDelegate. Storing this activity
		// there lets code holding the delegate reach it.
		mAppDelegate = (AppDelegate) getApplicationContext();
        mAppDelegate.mTutorialActivity = this;
        
        mViewsList = new ArrayList<View>();     
        setContentView(R.layout.activity_tutorial);

        iv_android = (ImageView)findViewById(R.id.iv_android);

        // The overlay starts fully transparent, and MyPageChangeListener.onPageScrolled is what
        // makes it visible.
        iv_android.setAlpha(0.0F);
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, not just the first, so returning to the activity creates a fresh
		// adapter and rebinds the indicator.
		setUpParallaxView();
	}
	
	/**
	 * Public with a single View parameter, the signature a layout's onClick attribute needs to
	 * call it.
	 */
	public void pressSkip(View v) {
		finish();
	}
	
	public void setUpParallaxView() {
        mPagerAdapter = new MyAdapter();

        //Get a reference to ViewPager (mPager) from layout. @see activity_tutorial
        mPager = (ViewPagerParallax) findViewById(R.id.pager);
        mPager.set_max_pages(MAX_PAGES);
        mPager.setBackgroundAsset(R.raw.img_tutorial);
        
        //Set as adapter the pageradapter that we defined above
        mPager.setAdapter(mPagerAdapter);
        
        // Bind the indicator to the pager
        CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(mPager);
        // The listener is given to the indicator rather than the pager; under the PageIndicator
        // contract, the indicator forwards the pager's page events to it.
        titleIndicator.setOnPageChangeListener(new MyPageChangeListener());        
        
        
    }
	
    @Override
    public void onStop() {
    	super.onStop();
    }
    

    /**
     * A simple pager adapter that represents 5 tutorial views, in
     * sequence.
     */
    public class MyAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        
        /**
         * Shared between instantiateItem calls and overwritten by each one, so it only ever holds
         * the most recently inflated page.
         */
        private View mView = null;
        private Object mCurrentObject;
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, so identity comparison is enough.
            return (view == object);
        }

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE tells ViewPager that no existing page keeps its place. On a data-set
            // change, every page is destroyed and instantiated again, which refreshes the
            // mViewsList slots.
            return POSITION_NONE;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	LayoutInflater inflater = getLayoutInflater();

            // Page 0 gets an arrow GIF read from assets and placed inside
            // rl_tutorial_yorkdale_logo. Sizes and margins are given in dp and converted to pixels
            // for this screen.
            if (position == 0) {
				mView = inflater.inflate(R.layout.tutorial_yorkdale_logo, container, false);				
                
				InputStream is = null;
				try {
					is = getAssets().open("arrow_right_gif.gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				GifDecoderView gf =  new GifDecoderView(TutorialActivity.this, is);
				
				RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.rl_tutorial_yorkdale_logo);
				
				RelativeLayout.LayoutParams param_gif = new RelativeLayout.LayoutParams(
			        	Utility.dpToPx(TutorialActivity.this, 116), Utility.dpToPx(TutorialActivity.this, 35));    // param_gif = layout params for layout view
				param_gif.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);		// Center layout on horizontal axis
				param_gif.addRule(RelativeLayout.BELOW, R.id.tv_tutorial_first);				// Position layout below the first text
				param_gif.setMargins(0, Utility.dpToPx(TutorialActivity.this, 30), 0, 0);
				gf.setLayoutParams(param_gif);
                
				rl.addView(gf);
            } else if (position == 1) {
			    mView = inflater.inflate(R.layout.tutorial_directions, container, false);
            } else if (position == 2) {
			    mView = inflater.inflate(R.layout.tutorial_chat, container, false);
            } else if (position == 3) {
			    mView = inflater.inflate(R.layout.tutorial_news, container, false);
            } else if (position == 4) {
			    // Page 4 gets the social GIF, 88 by 170 dp, placed above ll_transparent with a 32
			    // dp bottom gap.
			    mView = inflater.inflate(R.layout.tutorial_social, container, false);
			    
			    InputStream is = null;
				try {
					is = getAssets().open("social_gif.gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				GifDecoderView gf =  new GifDecoderView(TutorialActivity.this, is);
				
				RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.rl_tutorial_social);
				
				RelativeLayout.LayoutParams param_gif = new RelativeLayout.LayoutParams(
	        			Utility.dpToPx(TutorialActivity.this, 88), Utility.dpToPx(TutorialActivity.this, 170));    // param_gif = layout params for layout view
	        	param_gif.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);		// Center layout on horizontal axis
	        	param_gif.addRule(RelativeLayout.ABOVE, R.id.ll_transparent);					// Position layout above ll_transparent
	        	param_gif.setMargins(0, 0, 0, Utility.dpToPx(TutorialActivity.this, 32));
	        	gf.setLayoutParams(param_gif);

        		rl.addView(gf);
            }

            // mViewsList is indexed by page position. A position seen before replaces its slot and
            // a new one is appended, after empty slots for the pages not yet created, so it lands
            // at index position whatever page the pager starts on.
            if (mViewsList.size() >= position + 1) 
            {
            	mViewsList.set(position, mView);
            }
            else 
            {
            	while (mViewsList.size() < position)
            		mViewsList.add(null);
            	mViewsList.add(mView);
            }
            // The same view is added to the container and returned as the key, which is what
            // isViewFromObject and destroyItem expect.
            container.addView(mView);
            return mView;
        }

        /**
         * Older PagerAdapter overload that receives the container as a View. It casts it to
         * ViewPager and removes the page, just as the ViewGroup version does.
         */
        @Override
        public void destroyItem(View pager, int position, Object object) {
            ((ViewPager) pager).removeView((View) object);
        }

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position)
		{
		}
    }
    
    /**
     * Paints a red X by drawing two lines corner to corner across the 50-pixel square at the
     * canvas origin. Alpha and color filter requests have no effect.
     */
    private class MyDrawable extends Drawable {
    	
        @Override
        public void draw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            canvas.drawLine(0, 0, 50, 50, paint);
            canvas.drawLine(50, 0, 0, 50, paint);
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void setAlpha(int alpha) { }

        @Override
        public void setColorFilter(ColorFilter cf) { }        
        
    }
    
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener 
    {

    	@Override
    	public void onPageScrollStateChanged(int state) {
    	}

    	/**
    	 * position is the page at the left edge and positionOffset runs from 0 to 1 across a
    	 * swipe. Dragging halfway from page 0 to page 1 sets the alpha to 0.5, and every later
    	 * page shows the overlay fully.
    	 */
    	@Override
    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Fade in the overlay image while leaving the first page
			if(position == 0)
			    iv_android.setAlpha(positionOffset);
			else
			    iv_android.setAlpha(1.0F);
    	}

    	@Override
    	public void onPageSelected(int position) {
    		// Depends on instantiateItem having filled this slot; a page that has not been
    		// instantiated yet has a null slot and skips the animations.
    		View curView = mViewsList.get(position) ;
    		
    		if (curView != null)
    		{
    			if (position == 0)
    			{				// Logo
    				
    			}
    			else if (position == 1)
    			{			// Directions Map Pin
        			
    				ImageView iv_map_pin = (ImageView) curView.findViewById(R.id.iv_map_pin);
    				// A fresh Animation is loaded on each selection. reset, clearAnimation and
    				// then startAnimation make the pin start over from its first frame, even if an
    				// earlier run is still going.
    				Animation MapPinAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_map_pin);
        			MapPinAnimation.reset();					
    				iv_map_pin.clearAnimation();
    				iv_map_pin.startAnimation(MapPinAnimation);

    			}
    			else if (position == 2)
    			{			// Chat Bubbles
    				
    				// The three bubbles start together, each with its own animation resource, so
    				// any staggering comes from those resources.
    				ImageView iv_bubble_first = (ImageView) curView.findViewById(R.id.iv_bubble_first);
    				ImageView iv_bubble_second = (ImageView) curView.findViewById(R.id.iv_bubble_second);
    				ImageView iv_bubble_third = (ImageView) curView.findViewById(R.id.iv_bubble_third);
    				Animation firstBubbleAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_bubble_first);
    				Animation secondBubbleAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_bubble_second);
					Animation thirdBubbleAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_bubble_third);
					firstBubbleAnimation.reset();					
					secondBubbleAnimation.reset();					
					thirdBubbleAnimation.reset();	
    				iv_bubble_first.clearAnimation();
					iv_bubble_first.startAnimation(firstBubbleAnimation);
    				iv_bubble_second.clearAnimation();
					iv_bubble_second.startAnimation(secondBubbleAnimation);
    				iv_bubble_third.clearAnimation();
					iv_bubble_third.startAnimation(thirdBubbleAnimation);

    			}
    			else if (position == 3)
    			{			// News Alert, Cell, Dots
    				ImageView iv_news_alert = (ImageView) curView.findViewById(R.id.iv_news_alert);
    				ImageView iv_news_cells = (ImageView) curView.findViewById(R.id.iv_news_cells);
					ImageView iv_screen_dots = (ImageView) curView.findViewById(R.id.iv_news_dots);
					// Moves the dots view to the top of its parent's drawing order, so it is drawn
					// over the alert and cell images.
					iv_screen_dots.bringToFront();
    				Animation alertLogoAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_news_alert);
    				Animation newsCellsAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_news_cells);
    				Animation newsDotsAnimation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.tutorial_news_dots);
					alertLogoAnimation.reset();					
					newsCellsAnimation.reset();					
					newsDotsAnimation.reset();					
    				iv_news_alert.clearAnimation();
					iv_news_alert.startAnimation(alertLogoAnimation);
    				iv_news_cells.clearAnimation();
					iv_news_cells.startAnimation(newsCellsAnimation);
					iv_screen_dots.clearAnimation();
					iv_screen_dots.startAnimation(newsDotsAnimation);

    			}
    			else if (position == 4)
    			{			// Social Icons
        			
    			}
    		}
    		
    	}
    }

}
