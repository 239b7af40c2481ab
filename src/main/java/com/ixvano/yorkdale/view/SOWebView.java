package com.ixvano.yorkdale.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixvano.yorkdale.AppDelegate;

/**
 * Loads a URL into a WebView and drives a progress bar while pages load: the bar is shown with the
 * loading progress and hidden once the page has finished. Links stay inside the WebView.
 */
public class SOWebView {
	private final WebView mWebView;
	private final ProgressBar mProgressBar;
	private final String mUrl;
	/** Kept from the constructor; loading does not need them. */
	private final Context mContext;
	private final AppDelegate mAppDelegate;

	public SOWebView(WebView webView, ProgressBar progressBar, String url, Context context,
			AppDelegate appDelegate) {
		mWebView = webView;
		mProgressBar = progressBar;
		mUrl = url;
		mContext = context;
		mAppDelegate = appDelegate;
	}

	/** Sets up the WebView and starts loading the URL. */
	public void showUrl() {
		if (mWebView == null) {
			return;
		}
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// With a WebViewClient set, links open in this WebView rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress(0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					hideProgress();
				} else {
					showProgress(newProgress);
				}
			}
		});
		showProgress(0);
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		} else {
			hideProgress();
		}
	}

	/** Loads the page again. */
	public void reloadUrl() {
		if (mWebView == null) {
			return;
		}
		showProgress(0);
		mWebView.reload();
	}

	private void showProgress(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(progress);
		}
	}

	private void hideProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
