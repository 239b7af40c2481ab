package com.ixvano.yorkdale.fragment;

import android.content.Intent;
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
import com.ixvano.yorkdale.view.Shadow;

public class WebViewFragment extends Fragment{

	/* Appdelegate */
	AppDelegate mAppDelegate;
	
	/* ActionBar */
	ActionBar mActionBar;
	
	/* Involved in creating this view */
	SOWebView mSOWebView;
	View mSocialRiverWebView;
	public WebView mWebView;
	ProgressBar pd = null;
	String mUrl;
	
	/* Controller */
	static boolean mShowMenuButton = false;
	boolean mAddPadding = true;
	
	/* Fragment stuff */
	boolean mIsRunning = false;
	
	/* OtherStuff */
	ImageButton reloadButton, shareIB, tabMenu;
	ImageView shadow_right_ib;
	
	/* MennuItemStuff */
	MenuItem menuItem;
	
	/**
	 * mShowMenuButton is static, so the value set here applies to every WebViewFragment, including
	 * ones created earlier. mAddPadding is this instance's; the url travels in the arguments
	 * bundle.
	 */
	public static Fragment newInstance(String url, boolean addPadding){
		
		mShowMenuButton = false; 
		
		WebViewFragment f = new WebViewFragment();
	    Bundle args = new Bundle();
	    
	    args.putString("url", url);  
	    f.setArguments(args);
	      
	    f.mAddPadding = addPadding;
	    
	    return f;
	    
	  }
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Assumes the application context is an AppDelegate; any other Application class fails
		// this cast.
		mAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		
		//Grab the url if argument is specified
		//If not, use the default url from the appdelegate
		if(getArguments() != null)
			mUrl = getArguments().getString("url");     
		else
			mUrl = mAppDelegate.mUrl;
		
		//set the fragment to Appdelegate
		mAppDelegate.mWebViewFragment = this;
		
		//Load the new view for the social river webview
		mSocialRiverWebView = inflater.inflate(R.layout.social_river_webview, container, false);

		// Pushes the content down by the activity_main_relativelayout_height dimension.
		if(mAddPadding)
		{
			RelativeLayout socialRiverWebviewRL = (RelativeLayout)mSocialRiverWebView.findViewById(R.id.socialRiverWebviewRL);
			socialRiverWebviewRL.setPadding(0, (int)this.getResources().getDimension(R.dimen.activity_main_relativelayout_height), 0, 0);
		}
		
		mWebView = (WebView)mSocialRiverWebView.findViewById(R.id.webView);
		pd = (ProgressBar)mSocialRiverWebView.findViewById(R.id.web_view_progress_bar);
		// SOWebView drives loading of mUrl into mWebView and uses pd for progress.
		mSOWebView = new SOWebView(mWebView, pd, mUrl, this.getActivity(), mAppDelegate);
		mSOWebView.showUrl();
		
		return mSocialRiverWebView;
	}
	
	public void onResume(){
		super.onResume();
		
		mIsRunning = true;		
		
		// This runs on every resume. Each pass adds another full-size Shadow child to the root
		// view, which must be a ViewGroup for the cast to hold.
		if(!mShowMenuButton){
			//Make the shadow drawable
			Shadow shadow = new Shadow(this.getActivity());
			shadow.mShadowWidth = (int)this.getResources().getDimension(R.dimen.shadow_width);
			shadow.mSecondaryShadowDrawable = this.getActivity().getResources().getDrawable(R.drawable.shadowright);
	
			//Set the content 
			shadow.mContent = mSocialRiverWebView;
			
			//Set the LayoutParams
			ViewGroup.LayoutParams aboveParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			((ViewGroup)mSocialRiverWebView).addView(shadow, aboveParams);
		}

		/* Send Google Event */
		mAppDelegate.mDataManager.recordEventWithCategory("Website", 
				"Open", 
				mUrl, 
				0);
	}
	
	public void refreshPage(){
		mSOWebView.reloadUrl();
	}
	
	public void share(){
		/* Send Google Event */
		mAppDelegate.mDataManager.recordEventWithCategory("Website", 
				"Share", 
				mUrl, 
				0);
		
        // Sends the url as plain text through the system chooser, so the user picks the target
        // app.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = mUrl;
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	public void goBack(){
		
		mWebView.goBack();
		
	}
	
	public boolean canGoBack(){
		return mWebView.canGoBack();
	}
	
	@Override
	public void onDestroyView() {
		// mIsRunning is true from onResume until the view is destroyed.
		mIsRunning = false;
	    super.onDestroyView();
	}
	
}
