/*
 * Hosts a horizontal pager that starts with a single NewsFragment page, and other code can push
 * further pages through addWebViewFragment and addFragment by way of the reference stored on
 * AppDelegate. The shared mFragments list is the pager's data: the adapter reads it directly, and
 * every change is followed by notifyDataSetChanged. Swiping back to the first page trims the list
 * to that page, so pages opened from the news are dropped once the user returns.
 */
package com.ixvano.yorkdale.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;

import java.util.ArrayList;

public class DummyNewsFragment extends Fragment {
	public static DummyNewsFragment getInstance(){
		return new DummyNewsFragment();
	}

	public ViewPager mViewPager;
	WebViewPagerAdapter mWebViewPagerAdapter;
	View view;
	/**
	 * Page list backing the adapter; index 0 holds the root page once onCreateView has run.
	 */
	public ArrayList<Fragment> mFragments;

	AppDelegate mAppDelegate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.dummy_my_centre, container, false);
		mViewPager = (ViewPager)view.findViewById(R.id.picture_viewer);
	    mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
	    mAppDelegate.mDummyNewsFragment = this;
	    
	    mFragments = new ArrayList<Fragment>();
	    mWebViewPagerAdapter = new WebViewPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mWebViewPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				switch (position) {
				case 0:

					// Reaching page 0 while extra pages exist drops every page but the first.
					if (mFragments.size() > 1) {

						Fragment temp = mFragments.get(0);
						mFragments.clear();
						mFragments.add(temp);
						mWebViewPagerAdapter.notifyDataSetChanged();
					}

					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setCurrentItem(0);
		// The root page is added after the adapter is attached, so notifyDataSetChanged is needed
		// for the pager to show it.
		mFragments.add(NewsFragment.getInstance());
		mWebViewPagerAdapter.notifyDataSetChanged();
		return view;
	}
	  public class WebViewPagerAdapter extends FragmentStatePagerAdapter {

	        public WebViewPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getCount() {
	            return mFragments.size();
	        }

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
				
			}
			
	        @Override
	        public int getItemPosition(Object object) {
	           // refresh all fragments when data set changed
	           
	            if (object.equals(mFragments.get(0))) {
	                return 0;
	            }
	            return POSITION_NONE;
	        }

			/**
			 * Left empty, so no state saved by the base adapter is restored.
			 */
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}
			@Override
			public float getPageWidth(int position) {
				// Pages at positions 1 and 2 take 98% of the pager width, and every other page
				// takes the full width.
				if (position == 1 || position == 2) {
					return (float) .98;
				}  
				return 1f;
			}
	    }
	 
		public void addWebViewFragment(String url) {

			// Keeps at most three pages: below three, a new web page is appended; otherwise the
			// third is replaced, e.g. with [root, A, B], a new URL replaces B.
			if (mFragments.size() < 3) {
				mFragments.add(WebViewFragment.newInstance(url, false));
			} else {
				mFragments.set(2, WebViewFragment.newInstance(url, false));
			}

			mWebViewPagerAdapter.notifyDataSetChanged();

			// After either case, the pager jumps to the last page, which is the one just added or
			// replaced.
			mViewPager.setCurrentItem(mFragments.size() - 1);
		}
		
		/**
		 * Unlike addWebViewFragment, this appends with no size limit and shows the new page.
		 */
		public void addFragment(Fragment f) {
			mFragments.add(f);
			mWebViewPagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mFragments.size() - 1);
		}
	

}
