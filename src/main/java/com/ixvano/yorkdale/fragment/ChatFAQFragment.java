/*
 * Lets the user open a help page for the chat screens: onCreateView inflates the layout, pads its
 * top, finds the WebView and progress bar, and hands them with a fixed URL, the activity and the
 * app object to an SOWebView, which is asked to show the URL at once. refreshPage, goBack and
 * canGoBack act on the objects created there, so they must only be called after onCreateView has
 * run.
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

public class ChatFAQFragment extends Fragment {
	AppDelegate mAppDelegate;

	ActionBar mActionBar;
	View mSocialRiverWebView;

	static boolean mShowMenuButton = false;
	static boolean mAddPadding = true;
	public WebView mWebView;
	String mUrl;
	SOWebView mSOWebView;

	ImageView shadow_right_ib;
	ProgressBar pd = null;
	ImageButton tabMenu;
	ImageButton reloadButton;
	ImageButton shareIB;
	MenuItem menuItem;

	/**
	 * True from onResume until onDestroyView; onPause does not clear it, so it stays true while
	 * the fragment is paused.
	 */
	boolean mIsRunning = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		mAppDelegate = (AppDelegate)getActivity().getApplicationContext();

		mUrl = "https://mall.example/pages/chat-faq";


		mSocialRiverWebView = inflater.inflate(
				R.layout.dummy_parking, container,
				false);
		RelativeLayout socialRiverWebviewRL = (RelativeLayout) mSocialRiverWebView
				.findViewById(R.id.socialRiverWebviewRL);
		// Only the top edge is padded, by the height resource converted to pixels and truncated to
		// an int; left, right and bottom stay at 0.
		socialRiverWebviewRL.setPadding(0,
				(int) getResources().getDimension(R.dimen.activity_main_relativelayout_height), 0, 0);


		mWebView = (WebView) mSocialRiverWebView.findViewById(R.id.webView);
		pd = (ProgressBar) mSocialRiverWebView
				.findViewById(R.id.web_view_progress_bar);

		mSOWebView = new SOWebView(mWebView, pd, mUrl, getActivity(),
				mAppDelegate);
		mSOWebView.showUrl();

		return mSocialRiverWebView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsRunning = true;

	}

	/**
	 * Reloads through the SOWebView built in onCreateView, while goBack and canGoBack use the
	 * WebView directly.
	 */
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
