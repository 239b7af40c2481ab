package com.ixvano.mfmall.utility;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images from URLs into ImageViews in the background through Picasso, which caches them and
 * drops an earlier load still pending for an ImageView that is given a new URL (as happens with
 * recycled list rows). Images are scaled down to fit the requested size, keeping their aspect
 * ratio. A URL containing "missing" is not loaded: the view only gets the placeholder, if any.
 */
public class ImageDownloader {

	public ImageDownloader() {
	}

	public void download(String url, ImageView imageView, int width, int height) {
		download(url, imageView, width, height, 0);
	}

	/**
	 * @param placeholderResId drawable shown while loading and when the load fails; 0 for none
	 */
	public void download(String url, ImageView imageView, int width, int height, int placeholderResId) {
		if (imageView == null) {
			return;
		}
		Picasso picasso = Picasso.with(imageView.getContext());
		if (url == null || url.length() == 0 || url.contains("missing")) {
			// Stop any earlier load so it does not overwrite the placeholder.
			picasso.cancelRequest(imageView);
			if (placeholderResId != 0) {
				imageView.setImageResource(placeholderResId);
			} else {
				imageView.setImageDrawable(null);
			}
			return;
		}
		RequestCreator request = picasso.load(url);
		if (width > 0 && height > 0) {
			request.resize(width, height).centerInside().onlyScaleDown();
		}
		if (placeholderResId != 0) {
			request.placeholder(placeholderResId).error(placeholderResId);
		}
		request.into(imageView);
	}
}
