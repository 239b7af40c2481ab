/*
 * Shows a fixed showtimes page in an embedded WebView with a progress bar, and SOWebView does the
 * loading. onCreateView stores this fragment on the application object, inflates the layout and
 * starts the load. onResume records analytics for the screen and URL and sets mIsRunning, which
 * onDestroyView clears. refreshPage, goBack and canGoBack let other code reload or navigate the
 * page; they use the WebView and SOWebView that onCreateView creates, so it must have run first.
 */
package com.ixvano.yorkdale.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.view.SOWebView;

public class MovieFragmentNew extends Fragment {
    AppDelegate mAppDelegate;
    public WebView mWebView;
    String mUrl;
    View mSocialRiverWebView;
    SOWebView mSOWebView;
    MenuItem menuItem;
    ActionBar mActionBar;
    ProgressBar pd = null;
    static boolean mShowMenuButton = false;
    static boolean mAddPadding = true;
    ImageButton shareIB;
    ImageButton tabMenu;
    ImageButton reloadButton;
    /**
     * True from onResume until onDestroyView; it is public so code holding this fragment can check
     * whether its page is active.
     */
    public boolean mIsRunning = false;
    ImageView shadow_right_ib;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mAppDelegate = (AppDelegate) this.getActivity().getApplicationContext();
        // The application context is cast to AppDelegate, and storing this instance there lets
        // other code reach the fragment, for example to call refreshPage or goBack.
        mAppDelegate.mMovieFragmentNew = this;

        mUrl = "http://www.cineplex.com/Showtimes/any-movie/silvercity-yorkdale";

        mSocialRiverWebView = inflater.inflate(R.layout.dummy_parking, container, false);
        RelativeLayout socialRiverWebviewRL = (RelativeLayout) mSocialRiverWebView.findViewById(R.id.socialRiverWebviewRL);
        // Top padding equal to the activity_main_relativelayout_height dimension starts the web
        // content below a strip of that height.
        socialRiverWebviewRL.setPadding(0, (int) getResources().getDimension(R.dimen.activity_main_relativelayout_height), 0, 0);

        mWebView = (WebView) mSocialRiverWebView.findViewById(R.id.webView);
        pd = (ProgressBar) mSocialRiverWebView.findViewById(R.id.web_view_progress_bar);
        // SOWebView gets the WebView, progress bar and URL; showUrl starts the first load, and
        // refreshPage later reloads through the same object.
        mSOWebView = new SOWebView(mWebView, pd, mUrl, getActivity(), mAppDelegate);
        mSOWebView.showUrl();

        return mSocialRiverWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAppDelegate.mDataManager.recordScreen("Movie List");
        // The opened URL is logged on every resume, so returning to this screen logs it again.
        mAppDelegate.mDataManager.recordEventWithCategory("Website", "Open", mUrl, 0);
        mIsRunning = true;
    }
    public void refreshPage() {
        mSOWebView.reloadUrl();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void onDestroyView() {
        mIsRunning = false;
        super.onDestroyView();
    }
}
