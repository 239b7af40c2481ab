/*
 * Hosts a horizontal pager whose first page is a SettingsFragment, and other code can push further
 * pages through addWebViewFragment and addFragment using the reference it stores on AppDelegate.
 * The mFragments list is the pager's data, read directly by the adapter, and each change to it is
 * followed by notifyDataSetChanged. Returning to the first page clears every page after it, so the
 * stack resets to the settings page.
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

public class DummySettingsFragment extends Fragment {
	public static DummySettingsFragment getInstance(){
		return new DummySettingsFragment();
	}

	public ViewPager mViewPager;
	WebViewPagerAdapter mWebViewPagerAdapter;
	View view;
	/**
	 * Pages shown by the pager; the settings page stays at index 0 once onCreateView has run.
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
	    mAppDelegate.mDummySettingsFragment = this;
	    
	    mFragments = new ArrayList<Fragment>();
	    mWebViewPagerAdapter = new WebViewPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mWebViewPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				switch (position) {
				case 0:

					// Selecting page 0 with more than one page present keeps only the first and
					// refreshes the adapter.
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
		// The settings page is added after setAdapter, so the adapter is told of the change to
		// display it.
		mFragments.add(SettingsFragment.getInstance());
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
				 * Does nothing, so the base adapter's saved state is not restored.
				 */
				@Override
				public void restoreState(Parcelable state, ClassLoader loader) {

				}
				@Override
				public float getPageWidth(int position) {
					// Second and third pages are 98% of the pager width, and all others take the
					// full width.
					if (position == 1 || position == 2) {
						return (float) .98;
					}  
					return 1f;
				}
		    }
		 
			public void addWebViewFragment(String url) {

				// Caps the list at three: with fewer, the web page is appended; otherwise it
				// replaces the one at index 2, e.g. [root, X, Y] becomes [root, X, new].
				if (mFragments.size() < 3) {
					mFragments.add(WebViewFragment.newInstance(url, false));
				} else {
					mFragments.set(2, WebViewFragment.newInstance(url, false));
				}

				mWebViewPagerAdapter.notifyDataSetChanged();

				// Moves to the last page, which is the page just added or replaced.
				mViewPager.setCurrentItem(mFragments.size() - 1);
			}
			
			/**
			 * Appends with no cap, unlike addWebViewFragment, then shows the new page.
			 */
			public void addFragment(Fragment f) {
				mFragments.add(f);
				mWebViewPagerAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(mFragments.size() - 1);
			}
	
}
